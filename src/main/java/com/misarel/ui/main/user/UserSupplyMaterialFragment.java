/*
 * Shows one supply material item from AppGlobalData.mSelectUserSupplyInfo and lets the user view,
 * add, edit or delete it, with up to six pictures. mOperateType holds the current mode; updateView
 * sets it from whether an item is selected, and it decides the title, the button labels, which
 * inputs are enabled and what the left and right buttons do. A picked picture goes through the
 * cache loader, gets compressed and waits while an upload token is requested; it is then uploaded,
 * and the resulting URL is stored in the slot it was picked for. Add and modify read those URLs
 * and the form fields, check them in a fixed order and send a request. A successful add, modify or
 * delete marks the global supply data for refresh and moves to the group screen.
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

public class UserSupplyMaterialFragment extends UniteFragment
										implements View.OnClickListener,
												   ImageCacheLoader.NativeImageCallBack{
	
	/**
	 * Values of mOperateType: NULL is read-only viewing of the selected item, ADD a blank form for
	 * a new one, MODIFY editing the selected one. DELETE sets no texts in updateButtonEvent and is
	 * not assigned in this class.
	 */
	public static final int OPERATE_TYPE_NULL = 0;
	public static final int OPERATE_TYPE_ADD = 1;
	public static final int OPERATE_TYPE_MODIFY = 2;
	public static final int OPERATE_TYPE_DELETE = 3;
	
	private Context mContext = null;
	private OnUniteClickListener mListener = null;
	private LocalService mLocalService = null;
	private AppGlobalData mAppData = null;
	private boolean mInitView = false;
	
	/**
	 * Parallel slots: index i of both lists describes the same picture. A null path means the slot
	 * has no uploaded picture, and add or modify skips it.
	 */
	private List<ImageView> mImageViewList = null;
	private List<String> mImagePathList = null; 
	
	private TextView tvTitle;
	private Button m_btnLeft = null;
	private Button m_btnRight = null;
	private View mSetColorLayout = null;
	
	private TextView tvType;
	private EditText etName;
	private EditText etSpecification;
	private EditText etPrice;
	private EditText etMemo;
	
	/**
	 * uploadToken and fileHost come from the token response. imageBytes holds the last picked
	 * picture, compressed and waiting for that token.
	 */
	private String uploadToken;
	private String fileHost;
	private byte[] imageBytes;
	
	/**
	 * The slot the picker was opened for. It is read when the bitmap arrives and again when its
	 * upload completes.
	 */
	private int currentImageType;
	private int currentImageIndex;
	
	private int mOperateType = OPERATE_TYPE_NULL;

	public UserSupplyMaterialFragment(Context context, OnUniteClickListener listener, LocalService service) {
		mContext = context;
		mListener = listener;
		mLocalService = service;
		mAppData = AppGlobalData.getInstance();
		
		// Both lists get six null entries so that set(index) in initView and uploadImage has an
		// element to replace; capacity alone would leave them empty and set would throw.
		mImageViewList = new ArrayList<ImageView>(6);
		mImagePathList = new ArrayList<String>(6);
		for(int ii=0; ii<6; ii++){
			mImageViewList.add(null);
			mImagePathList.add(null);
		}
		
	}
	
	@Override
	public void initFragment() {
		// Runs only after onCreateView has bound the views; before that every slot is null. All
		// six slots are reset to the plus icon and emptied before the selected item refills them.
		if(mInitView){
			for(ImageView iv : mImageViewList){
				iv.setImageResource(R.drawable.icon_plus);
				iv.setBackgroundResource(R.drawable.image_plus_write_bg);
				}
			Collections.fill(mImagePathList, null);
			updateView();
		}
	}
	
	@Override
	public void uninitFragment() {
		
	}
	
	@Override
	public void doCallbackEvent(int nEventID) {
		if(!mInitView){
			
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.fragment_user_supply_material, container, false);
		// Must be set before initFragment runs below, or its guard skips filling the form.
		mInitView = true;
		
		initView(v);
		
		initFragment();
		
		return v;
		
	}
	
	private void initView(View v){
		//Title
		 tvTitle = (TextView)v.findViewById(R.id.tvTitle);
		
		v.findViewById(R.id.btnBack).setVisibility(View.VISIBLE);
		v.findViewById(R.id.btnBack).setOnClickListener(this);
		
		v.findViewById(R.id.layout_set_color).setOnClickListener(this);
		
		//btn_left
		m_btnLeft = (Button)v.findViewById(R.id.btnLeft);
		m_btnRight = (Button)v.findViewById(R.id.btnRight);
		
		m_btnLeft.setOnClickListener(this);
		m_btnRight.setOnClickListener(this);
		
		mSetColorLayout = v.findViewById(R.id.layout_set_color);
		
		// ivImage1..ivImage6 go to indexes 0..5, the same indexes onClick passes to onStartAlbum.
		mImageViewList.set(0, (ImageView)v.findViewById(R.id.ivImage1));
		mImageViewList.set(1, (ImageView)v.findViewById(R.id.ivImage2));
		mImageViewList.set(2, (ImageView)v.findViewById(R.id.ivImage3));
		mImageViewList.set(3, (ImageView)v.findViewById(R.id.ivImage4));
		mImageViewList.set(4, (ImageView)v.findViewById(R.id.ivImage5));
		mImageViewList.set(5, (ImageView)v.findViewById(R.id.ivImage6));
		
		for(ImageView iv : mImageViewList){
			if(iv != null)
				iv.setOnClickListener(this);
		}
		
		tvType = (TextView)v.findViewById(R.id.tvType);
		etName = (EditText)v.findViewById(R.id.etName);
		etSpecification = (EditText)v.findViewById(R.id.etSpecification);
		etPrice = (EditText)v.findViewById(R.id.etPrice);
		etMemo = (EditText)v.findViewById(R.id.etMemo);

	}
	
	private void updateSupplyInfo(){
		
		// Price is kept in cents and shown as a decimal: 1250 becomes "12.5". The loop copies at
		// most six URLs, and Picasso fits each one to 400x400 with a centre crop.
		if(mAppData.mSelectUserSupplyInfo == null) return;
		
		etName.setText(mAppData.mSelectUserSupplyInfo.name);
		etSpecification.setText(mAppData.mSelectUserSupplyInfo.specification);
		etPrice.setText(""+mAppData.mSelectUserSupplyInfo.price / 100.0);
		etMemo.setText(mAppData.mSelectUserSupplyInfo.description);
		if(mAppData.mSelectUserSupplyInfo.productCategoryData != null)
			tvType.setText(mAppData.mSelectUserSupplyInfo.productCategoryData.name);
		
		for(int ii=0; ii<mAppData.mSelectUserSupplyInfo.mImageUrlInfos.size() && ii<mImageViewList.size(); ii++){
			String filePath = mAppData.mSelectUserSupplyInfo.mImageUrlInfos.get(ii);
			mImagePathList.set(ii, filePath);
			if(mImageViewList.get(ii) != null){
				Picasso.with(mContext.getApplicationContext())
	            .load(filePath)
	            .resize(400, 400)
	            .centerCrop()
	            .into(mImageViewList.get(ii));
			}
		}
	}
	
	private void updateEmptyInfo(){
		
		// Clears the form only when no item is selected. The type label then shows the selected
		// category, which onAddEvent also uses as the new item's category.
		if(mAppData.mSelectUserSupplyInfo == null){
			etName.setText("");
			etSpecification.setText("");
			etPrice.setText("");
			etMemo.setText("");
			if(mAppData.mSelectProductCategoryInfo != null)
				tvType.setText(mAppData.mSelectProductCategoryInfo.name);
		}
	}
	
	private void updateView(){
		// No selected item means a new one is being added. Otherwise the screen opens read-only
		// until the left button switches it to edit mode.
		if(mAppData.mSelectUserSupplyInfo == null){
			mOperateType = OPERATE_TYPE_ADD;
			updateEmptyInfo();
		}
		else{
			mOperateType = OPERATE_TYPE_NULL;
			updateSupplyInfo();
		}
		updateButtonEvent();
	}
	
	private void updateButtonEvent(){
		// Inputs and picture slots are enabled only in ADD and MODIFY. In NULL mode the left
		// button reads as edit and the right as delete.
		switch(mOperateType){
		case OPERATE_TYPE_NULL:
			tvTitle.setText("材料");
			m_btnLeft.setText("编辑");
			m_btnRight.setText("删除");
			setEnableViews(false);
			break;
		case OPERATE_TYPE_ADD:
			tvTitle.setText("添加材料");
			m_btnLeft.setText("确定");
			m_btnRight.setText("取消");
			setEnableViews(true);
			break;
		case OPERATE_TYPE_MODIFY:
			tvTitle.setText("修改材料");
			m_btnLeft.setText("完成");
			m_btnRight.setText("取消");
			setEnableViews(true);
			break;
		case OPERATE_TYPE_DELETE:
			break;
		}
	}
	
	private void setEnableViews(boolean enabled){
		for(ImageView iv : mImageViewList){
			iv.setEnabled(enabled);
		}
		mSetColorLayout.setEnabled(enabled);
		tvType.setEnabled(enabled);
		etName.setEnabled(enabled);
		etSpecification.setEnabled(enabled);
		etPrice.setEnabled(enabled);
		etMemo.setEnabled(enabled);
	}
	
	@Override
	public void onClick(View v) {
		// All six picture slots upload with IMAGE_TYPE_OTHER; only the slot index differs.
		switch(v.getId()){
		case R.id.ivImage1:
			onStartAlbum(GetUploadTokenRequest.IMAGE_TYPE_OTHER, 0);
			break;
		case R.id.ivImage2:
			onStartAlbum(GetUploadTokenRequest.IMAGE_TYPE_OTHER, 1);
			break;
		case R.id.ivImage3:
			onStartAlbum(GetUploadTokenRequest.IMAGE_TYPE_OTHER, 2);
			break;
		case R.id.ivImage4:
			onStartAlbum(GetUploadTokenRequest.IMAGE_TYPE_OTHER, 3);
			break;
		case R.id.ivImage5:
			onStartAlbum(GetUploadTokenRequest.IMAGE_TYPE_OTHER, 4);
			break;
		case R.id.ivImage6:
			onStartAlbum(GetUploadTokenRequest.IMAGE_TYPE_OTHER, 5);
			break;
		case R.id.layout_set_color:
			onSetColorEvent();
			break;
		case R.id.btnLeft:
			onBtnLeftEvent();
			break;
		case R.id.btnRight:
			onBtnRightEvent();
			break;
		case R.id.btnBack:
			onBackEvent();
			break;
		}
	}
	
	private void onBackEvent(){
		if(mListener != null)
			mListener.onUniteClickEvent(MainActivity.EVENT_BACK, null, null);
	}
	
	private void onSetColorEvent(){
		if(mListener != null)
			mListener.onUniteClickEvent(MainActivity.EVENT_GOTO_USER_SUPPLY_SET_COLOR, null, null);
	}
	
	private void onBtnLeftEvent(){
		// In ADD and MODIFY the left button submits. In NULL mode it only switches to edit mode,
		// with no network call.
		if(mOperateType == OPERATE_TYPE_ADD){
			onAddEvent();
		}
		else if(mOperateType == OPERATE_TYPE_MODIFY){
			onModifyEvent();
		}
		else if(mOperateType == OPERATE_TYPE_NULL){
			mOperateType = OPERATE_TYPE_MODIFY;
			updateButtonEvent();
		}
	}
	
	private void onBtnRightEvent(){
		// In ADD the right button leaves the screen. In NULL mode it deletes the item at once.
		if(mOperateType == OPERATE_TYPE_ADD){
			onCancelAddEvent();
		}
		else if(mOperateType == OPERATE_TYPE_MODIFY){
			// Cancelling an edit reloads the fields and pictures from the selected item, dropping
			// typed changes and picked pictures.
			mOperateType = OPERATE_TYPE_NULL;
			updateButtonEvent();
			for(ImageView iv : mImageViewList){
				iv.setImageResource(R.drawable.icon_plus);
				iv.setBackgroundResource(R.drawable.image_plus_write_bg);
			}
			Collections.fill(mImagePathList, null);
			updateSupplyInfo();
		}
		else if(mOperateType == OPERATE_TYPE_NULL){
			onDeleteEvent();
		}
	}
	
	private void onAddEvent(){
		String name = etName.getText().toString();
		String specification = etSpecification.getText().toString();
		String price = etPrice.getText().toString();
		String memo = etMemo.getText().toString();
		// Non-empty URLs are gathered in slot order, so gaps close up: pictures in slots 0 and 3
		// give a list of two.
		List<String> urls = new ArrayList<String>();
		for(int ii=0; ii<6; ii++){
			String url = mImagePathList.get(ii);
			if(!TextUtils.isEmpty(url)){
				urls.add(url);
			}
		}
		// A price that doesn't parse leaves 0, so it fails the fPrice == 0 check below, as does a
		// typed "0".
		float fPrice = 0;
		try {
			fPrice = Float.valueOf(price);
		} catch(NumberFormatException e) {
			// no number, such as a lone ".": refused below as no price
		}
		
		// Checks run in order (pictures, name, specification, price text, price value), and only
		// the first failure shows a message.
		if(urls.size() == 0){
			T.showShort(mContext, "请至少上传一张图片");
		}
		else if(TextUtils.isEmpty(name)){
			T.showShort(mContext, "请输入商品名称");
		}
		else if(TextUtils.isEmpty(specification)){
			T.showShort(mContext, "请输入材料规格");
		}
		else if(TextUtils.isEmpty(price)){
			T.showShort(mContext, "请输入单价");
		}
		else if(fPrice == 0){
			T.showShort(mContext, "请输入单价");
		}
		else{
			if(TextUtils.isEmpty(memo))
				memo = "";
			// Rounding to cents: "12.5" gives 1250, and "0.019" gives 1.9, which rounds to 2. The
			// new item takes the id of the selected category, and sizes and colours come from the
			// global lists edited on the set-colour screen.
			AddProductRequest.Builder builder = new AddProductRequest.Builder();
			// price is sent in cents
			builder.setObserverListener(this, this, this)
				   .setSessionId(mAppData.mSessionId)
				   .setProductCategoryId(mAppData.mSelectProductCategoryInfo.id)
				   .setImageUrls(urls)
				   .setName(name)
				   .setMinNum(0)
				   .setPrice(Math.round(fPrice*100))
				   .setSpecification(specification)
				   .setDescription(memo)
				   .setSize(mAppData.mSizeTypeList).setColor(mAppData.mColorTypeList)
				   .build();
		}
	}
	
	/**
	 * Same checks as onAddEvent but with early returns. It sends the selected item's id instead of
	 * a category id, and its outcome arrives in onParseSuccess under
	 * ModifyProductRequest.HASH_CODE.
	 */
	private void onModifyEvent(){
		
		if(mAppData.mSelectUserSupplyInfo == null)
			return;
		
		String name = etName.getText().toString();
		String specification = etSpecification.getText().toString();
		String price = etPrice.getText().toString();
		String memo = etMemo.getText().toString();
		List<String> urls = new ArrayList<String>();
		for(int ii=0; ii<6; ii++){
			String url = mImagePathList.get(ii);
			if(!TextUtils.isEmpty(url)){
				urls.add(url);
			}
		}
		float fPrice = 0;
		try {
			fPrice = Float.valueOf(price);
		} catch(NumberFormatException e) {
			// no number, such as a lone ".": refused below as no price
		}
		
		if(urls.size() == 0){
			T.showShort(mContext, "请至少上传一张图片");
			return ;
		}
		
		if(TextUtils.isEmpty(name)){
			T.showShort(mContext, "请输入商品名称");
			return ;
		}
		
		if(TextUtils.isEmpty(specification)){
			T.showShort(mContext, "请输入材料规格");
			return ;
		}
		
		if(TextUtils.isEmpty(price)){
			T.showShort(mContext, "请输入单价");
			return ;
		}
			
		if(fPrice == 0){
			T.showShort(mContext, "请输入单价");
			return ;
		}
			
		if(TextUtils.isEmpty(memo))
			memo = "";
		
		ModifyProductRequest.Builder builder = new ModifyProductRequest.Builder();
		builder.setObserverListener(this, this, this)
			   .setSessionId(mAppData.mSessionId)
			   .setProductId(mAppData.mSelectUserSupplyInfo.id)
			   .setImageUrls(urls)
			   .setName(name)
			   .setMinNum(0)
			   .setPrice(Math.round(fPrice*100))
			   .setSpecification(specification)
			   .setDescription(memo)
			   .setSize(mAppData.mSizeTypeList).setColor(mAppData.mColorTypeList)
			   .build();
	}
	
	private void onCancelAddEvent(){
		if(mListener != null)
			mListener.onUniteClickEvent(MainActivity.EVENT_BACK, null, null);
	}
	
	private void onDeleteEvent(){
		// Runs from one tap on the right button in NULL mode; the result is handled in
		// onParseSuccess.
		if(mAppData.mSelectUserSupplyInfo != null){
			DeleteProductRequest.Builder builder = new DeleteProductRequest.Builder();
			builder.setObserverListener(this, this, this)
				   .setSessionId(mAppData.mSessionId)
				   .setProductId(mAppData.mSelectUserSupplyInfo.id)
				   .build();
		}
	}
	
	private void onStartAlbum(int type, int index) {
		// The slot is remembered before the picker opens, because the result comes back
		// asynchronously. This is the only activity result this fragment asks for, so
		// onActivityResult does not check request code 0.
		currentImageType = type;
		currentImageIndex = index;
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, 0);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			try {
				// The content Uri is turned into a file path for the cache loader. If that yields
				// a bitmap, it is handled here at once; otherwise a short message is shown. Any
				// exception is printed and the pick is dropped.
				Uri originalUri = data.getData();
				String imagePath = Graphic.getPath(mContext, originalUri);
				Bitmap bitmap = ImageCacheLoader.getInstance().loadNativeImage(imagePath, this, true);
				if (bitmap != null) {
					onImageLoader(bitmap, imagePath);
				} else {
					T.showShort(mContext, "加载图片");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onImageLoader(final Bitmap bitmap, final String path) {
		if (bitmap != null) {
			try {
				// The picture becomes the slot's background and the plus icon is cleared. The
				// slot's path changes only when the upload completes, so a submit before then
				// sends the old URL or none.
				Drawable drawable = new BitmapDrawable(bitmap);
				if (mImageViewList.get(currentImageIndex) != null) {
					mImageViewList.get(currentImageIndex).setImageBitmap(null);
					mImageViewList.get(currentImageIndex).setBackgroundDrawable(drawable);
					// The compressed bytes wait in imageBytes until the token arrives; the upload
					// starts only after the token request succeeds.
					imageBytes = Graphic.compressImageToBytes(bitmap);
					
					getUploadToken();
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	
	@Override
	public void onParseSuccess(Object t, int id, Object callBackData) {
		// Dispatches on the request's HASH_CODE. A token result starts the waiting upload; add,
		// modify and delete set the refresh flag and navigate, but only when a listener exists.
		if(id == GetUploadTokenRequest.HASH_CODE){
			if(t != null){
				UploadTokenInfo uploadTokenInfo = (UploadTokenInfo)t;
				uploadToken = uploadTokenInfo.uploadToken;
				fileHost = uploadTokenInfo.fileHost;
				uploadImage();
			}
		}
		else if(id == AddProductRequest.HASH_CODE){
			if(mListener != null){
				mAppData.mUpdateUserSupplyInfo = true;
				mListener.onUniteClickEvent(MainActivity.EVENT_GOTO_USER_SUPPLY_GROUP, null, null);
			}
		}
		else if(id == ModifyProductRequest.HASH_CODE){
			if(mListener != null){
				mAppData.mUpdateUserSupplyInfo = true;
				mListener.onUniteClickEvent(MainActivity.EVENT_GOTO_USER_SUPPLY_GROUP, null, null);
			}
		}
		else if(id == DeleteProductRequest.HASH_CODE){
			if(mListener != null){
				mAppData.mUpdateUserSupplyInfo = true;
				mListener.onUniteClickEvent(MainActivity.EVENT_GOTO_USER_SUPPLY_GROUP, null, null);
			}
		}
	}
	
	@Override
	public void onFailSession(String error_info, int error_code,
			int id, Object callBackData) {
		// Every failed request only shows the server's error text; the mode and form stay as they
		// are.
		T.showShort(mContext, error_info);
	}
	
	@Override
	public void onLoadFinishObserver(int id, Object callbackData) {
		// Paired with onPreLoadObserver: the left and right buttons are disabled while a request
		// runs, which blocks a second submit.
		onSetEnabledEvent(true);
	}

	@Override
	public void onPreLoadObserver(int id) {
		onSetEnabledEvent(false);
	}
	
	private void onSetEnabledEvent(boolean enabled){
		m_btnLeft.setEnabled(enabled);
		m_btnRight.setEnabled(enabled);
	}
	
	private void getUploadToken() {
		GetUploadTokenRequest.Builder builder = new GetUploadTokenRequest.Builder();
		builder.setObserverListener(this, this, this);
		builder.setSessionId(mAppData.mSessionId)
			   .setFileType(currentImageType)
			   .build();
	}
	
	private void uploadImage() {
		// Uploads with a null key and shows a dialog until completion. On success the slot stores
		// fileHost + "//" + key, so host "h" and key "k" give "h//k". A null response or a missing
		// key leaves the slot's old path.
		if (imageBytes != null) {
			UploadManager uploadManager = new UploadManager();
			LoadDialog.showDialog(mContext, "正在上传...");
			uploadManager.put(imageBytes, null, uploadToken, new UpCompletionHandler() {
				@Override
				public void complete(String key, ResponseInfo info, JSONObject response) {
					LoadDialog.dismissDialog();
					//上传失败时没有返回内容
					if(response == null){
						return;
					}
					try {
						mImagePathList.set(currentImageIndex, "" + fileHost + "//" + response.getString("key"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}, null);
		}
	}
	
}
