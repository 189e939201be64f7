/*
 * Lets the user post a purchase demand: six image slots, six text fields, and a category label
 * taken from the selection held in AppGlobalData. Tapping a slot records its index and image type
 * and opens the system content picker. The picked image is shown in that slot and compressed to
 * bytes, and then an upload token is requested. When the token reply reaches onParseSuccess, the
 * bytes go to the Qiniu UploadManager, and the returned key becomes a URL stored at the recorded
 * slot. Publishing validates the fields, gathers the filled URLs and builds an AddDemandRequest.
 * The fields currentImageIndex, currentImageType, imageBytes, uploadToken and fileHost carry state
 * between these asynchronous steps.
 */
package com.misarel.ui.main.purchase;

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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torrelin.unitedonline.R;
import com.misarel.app.AppGlobalData;
import com.misarel.app.LocalService;
import com.misarel.cache.ImageCacheLoader;
import com.misarel.item.UploadTokenInfo;
import com.misarel.request.AddDemandRequest;
import com.misarel.request.GetUploadTokenRequest;
import com.misarel.ui.main.OnUniteClickListener;
import com.misarel.ui.main.UniteFragment;
import com.misarel.ui.start.MainActivity;
import com.misarel.ui.widget.dialog.LoadDialog;
import com.misarel.util.Graphic;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchasePublishFragment extends UniteFragment implements View.OnClickListener, ImageCacheLoader.NativeImageCallBack {
	
	private Context mContext = null;
	private OnUniteClickListener mListener = null;
	private LocalService mLocalService = null;
	private AppGlobalData mAppData = null;
	/**
	 * Set to true in onCreateView; initFragment and uninitFragment check it because they touch
	 * views that exist only after inflation.
	 */
	private boolean mInitView = false;

	/**
	 * Index i holds the uploaded URL for imageViews[i]. A null or empty entry means that slot has
	 * no upload, and publishing skips it.
	 */
	private String[] imageUrls = new String[6];
	private ImageView[] imageViews = new ImageView[6];
	
	private EditText etSizeReq, etNumReq, etDeliveryTime, etDeliveryPlace, etExpectAmount, etMemo;
	private TextView tvCategory;
	
	/**
	 * Written by onStartAlbum and read later by onImageLoader, getUploadToken and the upload
	 * completion handler.
	 */
	private int currentImageType, currentImageIndex;
	
	public PurchasePublishFragment(Context context, 
			OnUniteClickListener listener, LocalService localService) {
		this.mContext = context;
		this.mListener = listener;
		this.mLocalService = localService;
		mAppData = AppGlobalData.getInstance();
	}
	
	@Override
	public void initFragment() {
		if(mInitView) {
		// Copies the name of the category chosen on another screen into the label; if nothing is
		// selected, the label keeps its text.
		if(mAppData.mSelectProductCategoryInfo != null) {
			tvCategory.setText(mAppData.mSelectProductCategoryInfo.name);
		}
		}
	}
	
	@Override
	public void uninitFragment() {
		if(mInitView) {
		// Restores each slot's plus icon and background and drops all uploaded URLs. The category
		// label is not cleared.
		for(ImageView imageView: imageViews){
			if(imageView != null){
				imageView.setImageResource(R.drawable.icon_plus);
				imageView.setBackgroundResource(R.drawable.image_plus_write_bg);
			}
		}
		imageUrls = new String[6];
		etSizeReq.setText("");
		etNumReq.setText("");
		etDeliveryTime.setText("");
		etDeliveryPlace.setText("");
		etExpectAmount.setText("");
		etMemo.setText("");
		}
	}
	
	@Override
	public void doCallbackEvent(int nEventID) {
		if(!mInitView) {
			return;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_purchase_publish, container, false);
		// Set before initFragment so the category label is filled on first creation too.
		mInitView = true;
		initView(view);
		initFragment();
		return view;
	}
	
	private void initView(View layoutView) {
		((TextView)layoutView.findViewById(R.id.tvTitle)).setText("求购需求");
		layoutView.findViewById(R.id.btnBack).setOnClickListener(this);
		layoutView.findViewById(R.id.btnBack).setVisibility(View.VISIBLE);
		layoutView.findViewById(R.id.btnPublish).setOnClickListener(this);
		layoutView.findViewById(R.id.btnChoose).setVisibility(View.GONE);
		initSubviews(layoutView);
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnPublish:
			onPublishEvent();
			break;
		// Each image view maps to the slot index it occupies in imageViews (see initSubviews),
		// always with the same image type.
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
		case R.id.btnBack:
			onBackEvent();
			break;
		default:
			break;
		}
	}
	
	private void onBackEvent() {
		if(mListener != null) {
			mListener.onUniteClickEvent(MainActivity.EVENT_BACK, null, null);
		}
	}
	
	private void initSubviews(View layoutView) {
		etSizeReq = (EditText)layoutView.findViewById(R.id.etSizeReq);
		etNumReq = (EditText)layoutView.findViewById(R.id.etNumReq);
		etDeliveryTime = (EditText)layoutView.findViewById(R.id.etDeliveryTime);
		etDeliveryPlace = (EditText)layoutView.findViewById(R.id.etDeliveryPlace);
		etExpectAmount = (EditText)layoutView.findViewById(R.id.etExpectAmount);
		etMemo = (EditText)layoutView.findViewById(R.id.etMemo);
		tvCategory = (TextView)layoutView.findViewById(R.id.tvCategory);
		imageViews[0] = (ImageView)layoutView.findViewById(R.id.ivImage1);
		imageViews[1] = (ImageView)layoutView.findViewById(R.id.ivImage2);
		imageViews[2] = (ImageView)layoutView.findViewById(R.id.ivImage3);
		imageViews[3] = (ImageView)layoutView.findViewById(R.id.ivImage4);
		imageViews[4] = (ImageView)layoutView.findViewById(R.id.ivImage5);
		imageViews[5] = (ImageView)layoutView.findViewById(R.id.ivImage6);
		for(int i = 0; i < imageViews.length; i++){
			imageViews[i].setOnClickListener(this);
		}
	}
	
	/**
	 * The checks run in order, and the first failing one shows its prompt and stops. The request
	 * is built only when every check passes.
	 */
	private void onPublishEvent() {
		String sizeReq = etSizeReq.getText().toString();
		String numReq = etNumReq.getText().toString();
		String deliveryTime = etDeliveryTime.getText().toString();
		String deliveryPlace = etDeliveryPlace.getText().toString();
		String expectAmount = etExpectAmount.getText().toString();
		String memo = etMemo.getText().toString();
		List<String> urls = new ArrayList<String>();
		// Text that is no number (a count past the int range, a lone "." price) counts as 0, which
		// the checks below refuse with that field's prompt.
		int iNumReq = 0;
		float fExpectAmount = 0;
		try {
			iNumReq = Integer.parseInt(numReq);
		} catch (NumberFormatException e) {
		}
		try {
			fExpectAmount = Float.valueOf(expectAmount);
		} catch (NumberFormatException e) {
		}
		
		// Keeps filled slots in slot order, so uploads in slots 0 and 3 give a two-element list.
		for(int i = 0; i < imageUrls.length; i++){
			if(!TextUtils.isEmpty(imageUrls[i])){
				urls.add(imageUrls[i]);
			}
		}
		
		if(urls.size() == 0){
			displayToast("请至少上传一张求购版型图片");			
		}else if(TextUtils.isEmpty(sizeReq)){
			displayToast("请输入尺寸要求");
		}else if(TextUtils.isEmpty(numReq)){
			displayToast("请输入数量要求");
		}else if(iNumReq == 0){
			displayToast("请输入数量要求");
		}else if(TextUtils.isEmpty(deliveryTime)){
			displayToast("请输入交货时间");
		}else if(TextUtils.isEmpty(deliveryPlace)){
			displayToast("请输入交货地点");
		}else if(TextUtils.isEmpty(expectAmount)){
			displayToast("请输入期望价格");
		}else if(fExpectAmount == 0){
			displayToast("请输入期望价格");
		}else{
			// The memo is the only optional field.
			if(TextUtils.isEmpty(memo)){
				memo = "";
			}
			AddDemandRequest.Builder builder = new AddDemandRequest.Builder();
			// The price is sent as an integer in hundredths, rounded, so 12.5 becomes 1250 and
			// 2.35 becomes 235. The outcome comes back through the callbacks below, matched by
			// HASH_CODE.
			builder.setObserverListener(this, this, this)
					   .setSessionId(mAppData.mSessionId)
					   .setProductCategoryId(mAppData.mSelectProductCategoryInfo.id)
					   .setImageUrls(urls).setSizeReq(sizeReq).setNumReq(iNumReq)
					   .setDeliveryTime(deliveryTime).setDeliveryPlace(deliveryPlace)
					   .setExpectedPrice(Math.round(100 * fExpectAmount))
					   .setMemo(memo)
					   .build();
		}
	}
	
	@Override
	public void onParseSuccess(Object t, int id, Object callBackData) {
		// The id tells which request is answering: the publish request or the token request.
		if(id == AddDemandRequest.HASH_CODE){
			Toast.makeText(mContext, "发布求购成功", Toast.LENGTH_SHORT).show();
			if(mListener != null) {
				mListener.onUniteClickEvent(MainActivity.EVENT_GOTO_USER_DEMAND_GROUP, null, null);
			}
		}else if(id == GetUploadTokenRequest.HASH_CODE){
			// Stores the token and host, then uploads the bytes that onImageLoader prepared.
			if(t != null){
				UploadTokenInfo uploadTokenInfo = (UploadTokenInfo) t;
				uploadToken = uploadTokenInfo.uploadToken;
				fileHost = uploadTokenInfo.fileHost;
				uploadImage();
			}
		}
	}

	@Override
	public void onFailSession(String errorInfo, int failCode, int id, Object callBackData) {
		// Only publish failures show the server's error text.
		if(id == AddDemandRequest.HASH_CODE){
			Toast.makeText(mContext, errorInfo, Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onLoadFinishObserver(int id, Object callbackData) {
	}

	@Override
	public void onPreLoadObserver(int id) {
		
	}
	
	/**
	 * 显示Toast提示
	 * @param pText  提示的内容
	 */
	private void displayToast(String pText) {
		if(!TextUtils.isEmpty(pText)) {
			Toast.makeText(mContext, pText, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Request code 0 is not checked in onActivityResult, which treats any OK result as a picked
	 * image.
	 */
	private void onStartAlbum(int imageType, int imageIndex) {
		currentImageType = imageType;
		currentImageIndex = imageIndex;
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, 0);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick does nothing. Any exception while resolving or loading the image is
		// printed, and the slot stays unchanged.
		if(Activity.RESULT_OK == resultCode){
			try {
				Uri originalUri = data.getData();
				String path = Graphic.getPath(mContext, originalUri);
				// A bitmap returned at once is handled here through onImageLoader; a null return
				// shows a prompt instead.
				Bitmap bm = ImageCacheLoader.getInstance().loadNativeImage(path, this, true);
				if (bm != null) {
					onImageLoader(bm, path);
				} else {
					displayToast("加载图片");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onImageLoader(Bitmap bitmap, String path) {
		if (bitmap != null) {
			try {
				Drawable dw = new BitmapDrawable(bitmap);
				// The index comes from onClick and is always 0 to 5.
				if (currentImageIndex < 6 && imageViews[currentImageIndex] != null) {
					// Clears the plus icon and shows the picked image as the background;
					// uninitFragment later restores both.
					imageViews[currentImageIndex].setImageBitmap(null);
					imageViews[currentImageIndex].setBackgroundDrawable(dw);
					// The bytes wait in a field until the token reply arrives in onParseSuccess.
					imageBytes = Graphic.compressImageToBytes(bitmap);
					getUploadToken();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void getUploadToken(){
		GetUploadTokenRequest.Builder builder = new GetUploadTokenRequest.Builder();
		builder.setObserverListener(this, this, this);
		builder.setSessionId(mAppData.mSessionId)
			   .setFileType(currentImageType)
			   .build();
	}
	
	private String uploadToken;
	private String fileHost;

	private byte[] imageBytes;
	
	private void uploadImage(){
		// Without prepared bytes, nothing is uploaded and no dialog is shown.
		if(imageBytes != null){
			UploadManager uploadManager = new UploadManager();
			LoadDialog.showDialog(mContext, "正在上传...");
			// A null key lets the server choose the stored name. The URL is built from fileHost
			// and the returned key, so host H and key K give "H/K". The dialog is dismissed on
			// every completion, successful or not.
			uploadManager.put(imageBytes, null, uploadToken, new UpCompletionHandler() {
				@Override
				public void complete(String key, ResponseInfo info, JSONObject response) {
					LoadDialog.dismissDialog();
					// A failed upload returns no response; the slot's URL is left as it was.
					if (response == null) {
						return;
					}
					try {
						imageUrls[currentImageIndex] = fileHost + "/" + response.getString("key");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, null);
		}
	}
	
}
