/*
 * Runs the screen for adding a new supply product or for viewing, editing and deleting an existing
 * one, with the mode chosen by whether the shared AppGlobalData holds a selected supply item. Six
 * image slots are kept as two parallel six-entry lists, one of views and one of remote URLs, and a
 * slot's URL is only set once its upload completes. Picking an image goes from onClick to
 * onStartAlbum, onActivityResult, onImageLoader, getUploadToken, then onParseSuccess and
 * uploadImage, with the slot carried across these steps in currentImageIndex. The two bottom
 * buttons act according to mOperateType. Add, modify and delete results come back through
 * onParseSuccess, which flags the supply list for reload and asks the listener to show it, while
 * request start and finish callbacks disable and re-enable the buttons.
 */
package com.misarel.ui.main.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torrelin.unitedonline.R;
import com.misarel.app.AppGlobalData;
import com.misarel.app.LocalService;
import com.misarel.cache.ImageCacheLoader;
import com.misarel.item.UploadTokenInfo;
import com.misarel.request.AddProductRequest;
import com.misarel.request.DeleteProductRequest;
import com.misarel.request.GetUploadTokenRequest;
import com.misarel.request.ModifyProductRequest;
import com.misarel.ui.main.OnUniteClickListener;
import com.misarel.ui.main.UniteFragment;
import com.misarel.ui.start.MainActivity;
import com.misarel.ui.widget.dialog.LoadDialog;
import com.misarel.util.Graphic;
import com.misarel.util.T;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//用户发布或者编辑商品界面
public class UserSupplyGoodFragment extends UniteFragment implements View.OnClickListener, ImageCacheLoader.NativeImageCallBack{
    /**
     * Used for toasts, Picasso loading and resolving picked image paths.
     */
    private Context mContext = null;
    private OnUniteClickListener mListener = null;
    private LocalService mLocalService = null;
    private AppGlobalData mAppData = null;
    /**
     * Set true only in onCreateView; until then the view fields are null, so initFragment and the
     * other public hooks return early.
     */
    private boolean mInitView = false;
    /**
     * Slot views in order, index i holding ivImage(i+1); the constructor pre-fills six nulls so
     * initView can use set(index).
     */
    private List<ImageView> mImageViewList = null;
    /**
     * Remote URL for each slot, or null when the slot is empty; the order matches mImageViewList.
     */
    private List<String> mImagePathList = null;
    private Button m_btnLeft = null;
    private Button m_btnRight = null;
    private View mSetColorLayout = null;
    private TextView tvTitle = null;

    /**
     * Viewing an existing product read-only; in this state the left button switches to editing and
     * the right one deletes.
     */
    public static final int OPERATE_TYPE_NULL = 0;
    public static final int OPERATE_TYPE_ADD = 1;//发布状态
    public static final int OPERATE_TYPE_MODIFY = 2;//修改状态
    public static final int OPERATE_TYPE_DELETE = 3;//删除状态
    private int mOperateType = OPERATE_TYPE_NULL;

    private TextView tvType;
    private EditText etName;
    private EditText etNum;
    private EditText etPrice;
    private EditText etMemo;
    /**
     * Slot currently being picked and uploaded; only one is held, and the asynchronous loader and
     * upload callbacks read whatever value it has when they fire.
     */
    private int currentImageIndex;
    /**
     * Passed as the file type of the upload token request.
     */
    private int currentImageType;
    private String uploadToken;
    /**
     * Host prefix joined with the uploaded key to form the URL stored for the slot.
     */
    private String fileHost;
    /**
     * Compressed bytes of the last picked image, held between the token request and the upload.
     */
    private byte[] imageBytes;

    /**
     * Collaborators come in through the constructor; both slot lists start at exactly six null
     * entries so that later get/set by index stays in range.
     */
    public UserSupplyGoodFragment(Context context, OnUniteClickListener listener, LocalService localService) {
        mContext = context;
        mListener = listener;
        mLocalService = localService;
        mAppData = AppGlobalData.getInstance();
        mImageViewList = new ArrayList<ImageView>(6);
        mImagePathList = new ArrayList<String>(6);
        for(int index = 0; index < 6; index++){
            mImageViewList.add(null);
            mImagePathList.add(null);
        }
    }

    /**
     * Does nothing until onCreateView has inflated the layout. Otherwise every slot is reset to
     * the plus icon and emptied first, and then the fields are filled for either add or view mode.
     */
    public void initFragment() {
        if(!mInitView) {
            return;
        }

        for(ImageView imageView : mImageViewList){
            imageView.setImageResource(R.drawable.icon_plus);
            imageView.setBackgroundResource(R.drawable.image_plus_write_bg);
        }
        Collections.fill(mImagePathList, null);

        updateView();
    }

    /**
     * Only checks mInitView; it has no other effect.
     */
    public void uninitFragment() {
        if(!mInitView) {
            return;
        }
    }

    /**
     * Ignores the event id and only checks mInitView.
     */
    public void doCallbackEvent(int nEventID) {
        if(!mInitView){
            return;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_supply_good, container, false);
        // Must be set before initFragment, which otherwise returns without filling anything;
        // initView must also run first because initFragment walks the slot views it stores.
        mInitView = true;
        initView(view);
        initFragment();
        return view;
    }

    private void initView(View layout){
        tvTitle = (TextView) layout.findViewById(R.id.tvTitle);

        layout.findViewById(R.id.btnBack).setVisibility(View.VISIBLE);
        layout.findViewById(R.id.btnBack).setOnClickListener(this);

        layout.findViewById(R.id.layout_set_color).setOnClickListener(this);
        m_btnLeft = (Button) layout.findViewById(R.id.btnLeft);
        m_btnRight = (Button) layout.findViewById(R.id.btnRight);
        m_btnLeft.setOnClickListener(this);
        m_btnRight.setOnClickListener(this);
        mSetColorLayout = layout.findViewById(R.id.layout_set_color);

        // Slot index here is the same index that onClick passes to onStartAlbum and that
        // mImagePathList uses.
        mImageViewList.set(0, ((ImageView)layout.findViewById(R.id.ivImage1)));
        mImageViewList.set(1, ((ImageView)layout.findViewById(R.id.ivImage2)));
        mImageViewList.set(2, ((ImageView)layout.findViewById(R.id.ivImage3)));
        mImageViewList.set(3, ((ImageView)layout.findViewById(R.id.ivImage4)));
        mImageViewList.set(4, ((ImageView)layout.findViewById(R.id.ivImage5)));
        mImageViewList.set(5, ((ImageView)layout.findViewById(R.id.ivImage6)));
        for(ImageView imageView : mImageViewList){
            if(imageView != null){
                imageView.setOnClickListener(this);
            }
        }

        tvType = (TextView) layout.findViewById(R.id.tvType);
        etName = (EditText) layout.findViewById(R.id.etName);
        etNum = (EditText) layout.findViewById(R.id.etNum);
        etPrice = (EditText) layout.findViewById(R.id.etPrice);
        etMemo = (EditText) layout.findViewById(R.id.etMemo);
    }

    /**
     * Fills the fields from the selected product; the price is stored in hundredths, so a stored
     * 1250 shows as 12.5.
     */
    private void updateSupplyInfo(){
        if(mAppData.mSelectUserSupplyInfo != null){
            etName.setText(mAppData.mSelectUserSupplyInfo.name);
            etNum.setText(String.format("%d", mAppData.mSelectUserSupplyInfo.minNum));
            etPrice.setText("" + mAppData.mSelectUserSupplyInfo.price / 100.0);
            etMemo.setText(mAppData.mSelectUserSupplyInfo.description);
            if(mAppData.mSelectUserSupplyInfo.productCategoryData != null){
                tvType.setText(mAppData.mSelectUserSupplyInfo.productCategoryData.name);
            }

            // Bounded by both lists, so URLs past the sixth are ignored; each URL is also put into
            // the path list, so unchanged images are resent when the product is modified.
            for(int index = 0; index < mAppData.mSelectUserSupplyInfo.mImageUrlInfos.size() && index < mImageViewList.size(); index++){
                String strUrl = mAppData.mSelectUserSupplyInfo.mImageUrlInfos.get(index);
                mImagePathList.set(index, strUrl);
                if(mImageViewList.get(index) != null) {
                    Picasso.with(mContext.getApplicationContext()).load(strUrl).resize(400, 400).centerCrop().into(mImageViewList.get(index));
                }
            }
        }
    }

    /**
     * Clears the fields for a new product; the category shown is the globally selected category,
     * which onAddEvent also sends as the product's category.
     */
    private void updateEmptyInfo(){
        if(mAppData.mSelectUserSupplyInfo == null){
            etName.setText("");
            etNum.setText("");
            etPrice.setText("");
            etMemo.setText("");
            if(mAppData.mSelectProductCategoryInfo != null) {
                tvType.setText(mAppData.mSelectProductCategoryInfo.name);
            }
        }
    }

    /**
     * A selected product means view mode; its absence means add mode. The buttons are relabelled
     * after the fields are filled.
     */
    private void updateView(){
        if(mAppData.mSelectUserSupplyInfo == null){//不存在商品 说明是添加状态
            mOperateType = OPERATE_TYPE_ADD;
            updateEmptyInfo();
        }else{//存在商品信息 初始为查看状态 中间可切换为编辑可删除状态
            mOperateType = OPERATE_TYPE_NULL;
            updateSupplyInfo();
        }
        updateButtonEvent();
    }

    /**
     * Sets the title, the button labels and whether fields are editable; OPERATE_TYPE_DELETE has
     * no branch and leaves the screen unchanged.
     */
    private void updateButtonEvent(){
        switch (mOperateType) {
            case OPERATE_TYPE_ADD://添加状态不能删除
                tvTitle.setText("添加商品");
                m_btnLeft.setText("确定");
                m_btnRight.setText("取消");
                setEnableViews(true);
                break;
            case OPERATE_TYPE_MODIFY:
                tvTitle.setText("修改商品");
                m_btnLeft.setText("完成");
                m_btnRight.setText("取消");
                setEnableViews(true);
                break;
            case OPERATE_TYPE_NULL:{//无状态
                tvTitle.setText("商品");
                m_btnLeft.setText("编辑");//编辑
                m_btnRight.setText("删除");//删除
                setEnableViews(false);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Disabled slot views and the colour row stop firing onClick, so in view mode no picker or
     * colour screen opens.
     */
    private void setEnableViews(boolean isEnable){
        for(ImageView imageView : mImageViewList){
            imageView.setEnabled(isEnable);
        }
        mSetColorLayout.setEnabled(isEnable);
        tvType.setEnabled(isEnable);
        etName.setEnabled(isEnable);
        etNum.setEnabled(isEnable);
        etPrice.setEnabled(isEnable);
        etMemo.setEnabled(isEnable);
    }

    @Override
    public void onClick(View view) {
        // Each slot view opens the picker for its zero-based index with the generic image type.
        switch (view.getId()){
            case R.id.ivImage1:{
                //选择照片
                onStartAlbum(GetUploadTokenRequest.IMAGE_TYPE_OTHER, 0);
                break;
            }
            case R.id.ivImage2:{
                //选择照片
                onStartAlbum(GetUploadTokenRequest.IMAGE_TYPE_OTHER, 1);
                break;
            }
            case R.id.ivImage3:{
                //选择照片
                onStartAlbum(GetUploadTokenRequest.IMAGE_TYPE_OTHER, 2);
                break;
            }
            case R.id.ivImage4:{
                //选择照片
                onStartAlbum(GetUploadTokenRequest.IMAGE_TYPE_OTHER, 3);
                break;
            }
            case R.id.ivImage5:{
                //选择照片
                onStartAlbum(GetUploadTokenRequest.IMAGE_TYPE_OTHER, 4);
                break;
            }
            case R.id.ivImage6:{
                //选择照片
                onStartAlbum(GetUploadTokenRequest.IMAGE_TYPE_OTHER, 5);
                break;
            }
            case R.id.layout_set_color:
                onSetColorEvent();
                break;
            case R.id.btnLeft:
                onBtnLeftEvent();
                break;
            case R.id.btnRight:
                onBtnRightEvent();
                break;
            case R.id.btnBack://返回
                onBackEvent();
                break;
        }
    }

    private void onBackEvent(){
        if(mListener != null){
            mListener.onUniteClickEvent(MainActivity.EVENT_BACK, null, null);
        }
    }

    private void onSetColorEvent(){
        if(mListener != null){
            mListener.onUniteClickEvent(MainActivity.EVENT_GOTO_USER_SUPPLY_SET_COLOR, null, null);
        }
    }

    /**
     * Add submits a new product, modify submits changes, and view mode only switches to editing
     * without sending anything.
     */
    private void onBtnLeftEvent(){
        if(mOperateType == OPERATE_TYPE_ADD){
            onAddEvent();
        }else if(mOperateType == OPERATE_TYPE_MODIFY){
            onModifyEvent();
        }else if(mOperateType == OPERATE_TYPE_NULL){
            mOperateType = OPERATE_TYPE_MODIFY;
            updateButtonEvent();
        }
    }

    /**
     * Add leaves the screen, modify goes back to view mode, and view mode deletes the product.
     */
    private void onBtnRightEvent(){
        if(mOperateType == OPERATE_TYPE_ADD){
            onCancelAddEvent();
        }else if(mOperateType == OPERATE_TYPE_MODIFY){
            mOperateType = OPERATE_TYPE_NULL;
            updateButtonEvent();
            // Pictures picked during the edit are dropped with it.
            for(ImageView imageView : mImageViewList){
                imageView.setImageResource(R.drawable.icon_plus);
                imageView.setBackgroundResource(R.drawable.image_plus_write_bg);
            }
            Collections.fill(mImagePathList, null);
            // Refills the text fields and images from the stored product, which also discards text
            // typed during the edit.
            updateSupplyInfo();
        }else if(mOperateType == OPERATE_TYPE_NULL){
            onDeleteEvent();
        }
    }

    /**
     * Only slots with an uploaded URL count, compacted in slot order, so filled slots 0 and 3 give
     * a two-entry list.
     */
    private void onAddEvent(){
        String strName = etName.getText().toString();
        String strNum = etNum.getText().toString();
        String strPrice = etPrice.getText().toString();
        String strMemo = etMemo.getText().toString();
        List<String> mImageList = new ArrayList<String>();
        for(int index = 0; index < 6; index++){
            String strPath = mImagePathList.get(index);
            if(!TextUtils.isEmpty(strPath)){
                mImageList.add(strPath);
            }
        }
        // Stays 0 when parsing fails, so the zero-price check below also rejects unparsable text.
        float fPrice = 0;
        try {
            fPrice = Float.valueOf(strPrice);
        } catch(NumberFormatException e) {
            // no number, such as a lone ".": refused below as no price
        }

        // The checks run in order, and the first one that fails shows a single toast and sends no
        // request.
        if(mImageList.size() == 0){
            T.showShort(mContext, "请至少上传一张图片");
        }else if(TextUtils.isEmpty(strName)){
            T.showShort(mContext, "请输入商品名称");
        }else if(TextUtils.isEmpty(strNum)){
            T.showShort(mContext, "请输入起步数量");
        }else if(Integer.valueOf(strNum) <= 0){
            T.showShort(mContext, "请输入起步数量");
        }else if(TextUtils.isEmpty(strPrice)){
            T.showShort(mContext, "请输入单价");
        }else if(fPrice == 0.0f){
            displayToast("请输入单价");
        }else{
            if(TextUtils.isEmpty(strMemo)){
                strMemo = "";
            }

            // The result comes back to onParseSuccess under AddProductRequest.HASH_CODE.
            AddProductRequest.Builder builder = new AddProductRequest.Builder();
            builder.setObserverListener(this, this, this)
                    .setSessionId(mAppData.mSessionId)
                    .setProductCategoryId(mAppData.mSelectProductCategoryInfo.id)
                    .setImageUrls(mImageList)
                    .setName(strName)
                    .setMinNum(Integer.valueOf(strNum))
                    .setPrice(Math.round(fPrice * 100))
                    .setDescription(strMemo)
                    .setSize(mAppData.mSizeTypeList).setColor(mAppData.mColorTypeList)
                    .build();
        }
    }

    private void onCancelAddEvent(){
        if(mListener != null){
            mListener.onUniteClickEvent(MainActivity.EVENT_BACK, null, null);
        }
    }

    /**
     * Issued straight from the right button in view mode, and only while a product is selected;
     * the list refresh follows in onParseSuccess.
     */
    private void onDeleteEvent(){
        if(mAppData.mSelectUserSupplyInfo != null){
            DeleteProductRequest.Builder builder = new DeleteProductRequest.Builder();
            builder.setObserverListener(this, this, this)
                    .setSessionId(mAppData.mSessionId)
                    .setProductId(mAppData.mSelectUserSupplyInfo.id)
                    .build();
        }
    }

    /**
     * Uses the same validation and price conversion as onAddEvent, but targets the selected
     * product's id instead of a category.
     */
    private void onModifyEvent(){
        String strName = etName.getText().toString();
        String strNum = etNum.getText().toString();
        String strPrice = etPrice.getText().toString();
        String strMemo = etMemo.getText().toString();
        List<String> mImageList = new ArrayList<String>();
        for(int index = 0; index < 6; index++){
            String strPath = mImagePathList.get(index);
            if(!TextUtils.isEmpty(strPath)){
                mImageList.add(strPath);
            }
        }
        float fPrice = 0;
        try {
            fPrice = Float.valueOf(strPrice);
        } catch(NumberFormatException e) {
            // no number, such as a lone ".": refused below as no price
        }

        if(mImageList.size() == 0){
            T.showShort(mContext, "请至少上传一张图片");
        }else if(TextUtils.isEmpty(strName)){
            T.showShort(mContext, "请输入商品名称");
        }else if(TextUtils.isEmpty(strNum)){
            T.showShort(mContext, "请输入起步数量");
        }else if(Integer.parseInt(strNum) <= 0){
            T.showShort(mContext, "请输入起步数量");
        }else if(TextUtils.isEmpty(strPrice)){
            T.showShort(mContext, "请输入单价");
        }else if(fPrice == 0.0f){
            displayToast("请输入单价");
        }else{
            if(TextUtils.isEmpty(strMemo)){
                strMemo = "";
            }

            ModifyProductRequest.Builder builder = new ModifyProductRequest.Builder();
            builder.setObserverListener(this, this, this)
                    .setSessionId(mAppData.mSessionId)
                    .setProductId(mAppData.mSelectUserSupplyInfo.id)
                    .setImageUrls(mImageList)
                    .setName(strName)
                    .setMinNum(Integer.parseInt(strNum))
                    .setPrice(Math.round(fPrice * 100))
                    .setDescription(strMemo)
                    .setSize(mAppData.mSizeTypeList).setColor(mAppData.mColorTypeList)
                    .build();
        }
    }

    /**
     * Type and slot are stored before launching the picker because the result arrives later in
     * onActivityResult, which does not check the request code 0 passed here.
     */
    private void onStartAlbum(int nType, int nIndex){
        currentImageType = nType;
        currentImageIndex = nIndex;

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, 0);
    }

    /**
     * Anything other than RESULT_OK, such as a cancelled picker, leaves the slot unchanged;
     * exceptions from a missing intent or path are printed and the pick is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == Activity.RESULT_OK)
        {
            try{
                Uri uri = data.getData();
                String path = Graphic.getPath(mContext, uri);

                ImageCacheLoader loader = ImageCacheLoader.getInstance();
                // Passing this as callback means a bitmap not yet cached is delivered later
                // through onImageLoader; a cached one is returned and handled at once.
                Bitmap image = loader.loadNativeImage(path, this, true);
                if(image != null){//图片已加载 直接回调
                    onImageLoader(image, path);
                }else{
                    displayToast("加载图片");
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the picked bitmap as the slot background with the plus icon cleared, then compresses
     * it and requests an upload token; the slot URL changes only when the upload finishes.
     */
    @Override
    public void onImageLoader(Bitmap res, String url) {
        if(res == null){
            return;
        }

        try{
            Drawable drawable = new BitmapDrawable(res);

            // Uses currentImageIndex as it is now, which is the slot of the most recent pick.
            if(mImageViewList.get(currentImageIndex) != null){
                mImageViewList.get(currentImageIndex).setImageBitmap(null);
                mImageViewList.get(currentImageIndex).setBackgroundDrawable(drawable);

                imageBytes = Graphic.compressImageToBytes(res);
                getUploadToken();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Routes each result by request id: a token starts the upload, while add, modify and delete
     * all flag the supply list for reload and navigate to it.
     */
    @Override
    public void onParseSuccess(Object resultObject, int id, Object callbackData) {
        if(id == GetUploadTokenRequest.HASH_CODE){
            if(resultObject != null){
                UploadTokenInfo uploadTokenInfo = (UploadTokenInfo)resultObject;
                uploadToken = uploadTokenInfo.uploadToken;
                fileHost = uploadTokenInfo.fileHost;
                uploadImage();
            }
        }else if(id == AddProductRequest.HASH_CODE){
            if(mListener != null){
                // The reload flag is set only when a listener exists to navigate.
                mAppData.mUpdateUserSupplyInfo = true;
                mListener.onUniteClickEvent(MainActivity.EVENT_GOTO_USER_SUPPLY_GROUP, null, null);
            }
        }else if(id == ModifyProductRequest.HASH_CODE){
            //修改产品信息成功 更新用户产品列表
            if(mListener != null){
                mAppData.mUpdateUserSupplyInfo = true;
                mListener.onUniteClickEvent(MainActivity.EVENT_GOTO_USER_SUPPLY_GROUP, null, null);
            }
        }else if(id == DeleteProductRequest.HASH_CODE){
            if(mListener != null){
                mAppData.mUpdateUserSupplyInfo = true;
                mListener.onUniteClickEvent(MainActivity.EVENT_GOTO_USER_SUPPLY_GROUP, null, null);
            }
        }
    }

    /**
     * An empty description shows nothing, because displayToast skips empty text.
     */
    @Override
    public void onFailSession(String description, int httpCode, int id, Object callbackData) {
        displayToast(description);
    }

    @Override
    public void onLoadFinishObserver(int id, Object callbackData) {
        onSetEnabledEvent(true);
    }

    @Override
    public void onPreLoadObserver(int id) {
        onSetEnabledEvent(false);
    }

    private void onSetEnabledEvent(boolean isEnabled){
        m_btnLeft.setEnabled(isEnabled);
        m_btnRight.setEnabled(isEnabled);
    }

    private void displayToast(String text) {
        if(!TextUtils.isEmpty(text))
        {
            Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The file type sent is the one stored by onStartAlbum for the current pick.
     */
    private void getUploadToken(){
        GetUploadTokenRequest.Builder builder = new GetUploadTokenRequest.Builder();
        builder.setObserverListener(this, this, this);
        builder.setSessionId(mAppData.mSessionId)
                    .setFileType(currentImageType)
                    .build();
    }

    /**
     * Uploads the held bytes with a null key and shows a progress dialog until the completion
     * handler runs, whether the upload succeeded or not.
     */
    private void uploadImage(){
        if(imageBytes != null) {
            UploadManager uploadManager = new UploadManager();
            LoadDialog.showDialog(mContext, "正在上传...");
            uploadManager.put(imageBytes, null, uploadToken,
                    new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo info, JSONObject res) {
                            LoadDialog.dismissDialog();
                            //上传失败时没有返回内容
                            if(res == null){
                                return;
                            }
                            //res包含hash、key等信息，具体字段取决于上传策略的设置
                            try {
                                // With fileHost "H" and returned key "k1" the stored URL is
                                // "H/k1"; until this line runs the slot has no URL and is left out
                                // of any submit.
                                String imageUrl = fileHost + "/" + res.getString("key");
                                mImagePathList.set(currentImageIndex, imageUrl);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, null);
        }
    }
}
