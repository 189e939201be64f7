/*
 * Collects a merchant's profile (business type, text fields and four pictures) and submits it with
 * a SaveMemberInfoRequest once every field and picture is present. Tapping a picture slot records
 * its index and file type and opens a content picker. The result is shown in that slot, compressed
 * into imageBytes, and followed by an upload-token request. When the token arrives in
 * onParseSuccess the upload starts, and its completion writes the slot's URL into imageUrls.
 * Index, type, bytes, token and host are shared fields, so each pick overwrites the previous
 * pick's state. A successful save asks the listener to move to the card registration step.
 */
package com.misarel.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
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
import com.misarel.item.UploadTokenInfo;
import com.misarel.request.GetUploadTokenRequest;
import com.misarel.request.SaveMemberInfoRequest;
import com.misarel.ui.main.OnUniteClickListener;
import com.misarel.ui.main.UniteFragment;
import com.misarel.ui.start.WelcomeActivity;
import com.misarel.ui.widget.dialog.LoadDialog;
import com.misarel.util.Graphic;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 完善资料Fragment
*/
public class RegisterMoreFragment extends UniteFragment implements View.OnClickListener {
	//调用该Activity的上下文
	private Context 					mContext				= null;
	//全局监听器
	private OnUniteClickListener 		mListener				= null;
	//服务对象
	private LocalService 				mLocalService 			= null;
	//全局数据对象
	private AppGlobalData 				mAppData 				= null;
	//是否初始化完成
	private boolean 					mInitView 				= false;
	
	/**
	 * Kept so the request start and finish callbacks can disable and re-enable submission.
	 */
	private Button  					m_btnSubmit			 	= null;
	
	/**
	 * These two buttons form a mutually exclusive choice; their selected state decides
	 * businessType in onSubmitEvent (seller 1, logistics 2, neither 0).
	 */
	private Button 						btSeller				= null;
	private Button						btSellerLogistics		= null;
	private EditText 					etSellerName 			= null;
	private EditText 					etAddress				= null;
	private EditText 					etPhoneNumber			= null;
	private EditText 					etBusinessHour			= null;
	private EditText    				etBusinessScope			= null;
	private EditText					etUserName 				= null;
	private EditText					etIdCard				= null;
	private ImageView 					ivCardPositive			= null;
	private ImageView 					ivCardBack				= null;
	private ImageView 					ivImage					= null;
	private ImageView 					ivShopCard				= null;
	
	/**
	 * Slot 0 to 3 chosen by the last tap; it indexes both imageViews and imageUrls and is read
	 * again when an upload completes, so the URL lands in whatever slot was tapped most recently.
	 */
	private int 						currentImageIndex;
	/**
	 * File type sent with the token request: 2 for the shop picture slot, 1 for the other three.
	 */
	private int 						currentImageType;
	
	/**
	 * Compressed bytes of the last picked picture; uploadImage sends nothing while this is null.
	 */
	private byte[] 						imageBytes 				= null;
	/**
	 * Filled from the token response just before uploadImage runs; fileHost becomes the prefix of
	 * each stored URL.
	 */
	private String 						uploadToken;
	private String 						fileHost;
	/**
	 * Uploaded URLs by slot: 0 ID front, 1 ID back, 2 business picture, 3 licence; any empty entry
	 * blocks submission.
	 */
	private String[] 					imageUrls				= new String[4];
	private ImageView[] 				imageViews				= new ImageView[4];
	
	@SuppressWarnings("deprecation")
	public RegisterMoreFragment(Context context, OnUniteClickListener listener, LocalService service) {
		
		// Only stores references; the views are bound later in onCreateView.
		mContext = context;
		mListener = listener;
		mLocalService = service;
		mAppData = AppGlobalData.getInstance();
	}

	/**
	 * 初始化Fragment数据
	 */
	@Override
	public void initFragment(){
		
	}

	/**
	 * 释放Fragment资源
	*/
	@Override
	public void uninitFragment() {
		// The views exist only after onCreateView, so the loop runs only then; it restores the
		// placeholder icon and background but leaves imageUrls unchanged.
		if(mInitView){
			for(ImageView iv : imageViews){
				if(iv != null){
					iv.setImageResource(R.drawable.icon_plus);
					iv.setBackgroundResource(R.drawable.image_plus_write_bg);
				}
			}
		}
	}


	/**
	 * Service回调通知事件
	*/
	@Override
	public void doCallbackEvent(int nEventID) {
		if(!mInitView){
			return;
		}
	}
	
	@Override
	public void onParseSuccess(Object t, int id, Object callBackData) {
		// A successful save hands navigation to the listener; the response object is not read.
		if(id == SaveMemberInfoRequest.HASH_CODE) {  // 完善资料请求
			if(null != mListener) {
				mListener.onUniteClickEvent(WelcomeActivity.EVENT_GOTO_REGISTER_CARD_GROUP, null, null);
			}
		} else if(id == GetUploadTokenRequest.HASH_CODE){
			UploadTokenInfo info;
			// A null result keeps the old token and skips the upload.
			if(t != null){
				info = (UploadTokenInfo)t;
				uploadToken = info.uploadToken;
				fileHost = info.fileHost;
				
				// Upload begins only here, so every picked picture waits for a fresh token before
				// it is sent.
				uploadImage();
			}
		}
	}

	@Override
	public void onFailSession(String errorInfo, int failCode, int id, Object callBackData) {
		// Only save failures are shown; if a token request fails, the picture stays displayed but
		// is not uploaded, so its slot stays empty or keeps its earlier URL.
		if(id == SaveMemberInfoRequest.HASH_CODE) { // 完善资料失败
			displayToast(errorInfo);
		}
	}

	@Override
	public void onLoadFinishObserver(int id, Object callbackData) {
		// Any request finishing re-enables submission, whatever its id, including token requests.
		onSetEnabledEvent(true);
	}

	@Override
	public void onPreLoadObserver(int id) {
		// Any request starting disables submission, so a save cannot be sent twice while one is in
		// flight.
		onSetEnabledEvent(false);
	}
	
	/**
	 * 创建View视图
	*/
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_register_more, container, false);
		initView(view);
		initFragment();
		// Set last, after initView has bound every view, so callbacks that test it never touch
		// unbound fields.
		mInitView = true;	
		return view;
	}
	
	
	/**
	 * 初始化界面
	*/
	private void initView(View layout){
		((TextView)layout.findViewById(R.id.tvTitle)).setText("我的资料");
		m_btnSubmit 						= (Button)layout.findViewById(R.id.btnSubmit);
		Button btnBack 						= (Button)layout.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(RegisterMoreFragment.this);
		Button btnSubmit 					= (Button)layout.findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);
		
		btSeller							= (Button)layout.findViewById(R.id.btSeller);
		btSellerLogistics					= (Button)layout.findViewById(R.id.btSellerLogistics);
		etSellerName						= (EditText)layout.findViewById(R.id.etSellerName);
		etAddress							= (EditText)layout.findViewById(R.id.etAddress);
		etPhoneNumber						= (EditText)layout.findViewById(R.id.etPhoneNumber);
		etBusinessHour						= (EditText)layout.findViewById(R.id.etBusinessHour);
		etBusinessScope						= (EditText)layout.findViewById(R.id.etBusinessScope);
		etUserName							= (EditText)layout.findViewById(R.id.etUserName);
		etIdCard							= (EditText)layout.findViewById(R.id.etIdCard);
		ivCardPositive						= (ImageView)layout.findViewById(R.id.ivCardPositive);
		ivCardBack							= (ImageView)layout.findViewById(R.id.ivCardBack);
		ivImage								= (ImageView)layout.findViewById(R.id.ivImage);
		ivShopCard							= (ImageView)layout.findViewById(R.id.ivShopCard);
		
		btSeller.setOnClickListener(this);
		btSellerLogistics.setOnClickListener(this);
		ivCardPositive.setOnClickListener(this);
		ivCardBack.setOnClickListener(this);
		ivImage.setOnClickListener(this);
		ivShopCard.setOnClickListener(this);
		
		// Array order fixes the slot numbers used by onClick, onActivityResult, uploadImage and
		// onSubmitEvent.
		imageViews[0]						= ivCardPositive;
		imageViews[1]						= ivCardBack;
		imageViews[2]						= ivImage;
		imageViews[3]						= ivShopCard;
	}
	
	/**
	 * 设置Button是否可用
	*/
	private void onSetEnabledEvent(boolean enabled){
		m_btnSubmit.setEnabled(enabled);
	}

	/**
	 * 全局View点击监听函数
	*/
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.btnSubmit:
				onSubmitEvent();
				break;
			case R.id.ivShopCard:
				// Arguments are (file type, slot): the ID and licence slots use type 1, the shop
				// picture uses type 2.
				onStartAlbum(1, 3);
				break;
			case R.id.ivImage:
				onStartAlbum(2, 2);
				break;
			case R.id.ivCardPositive:
				onStartAlbum(1, 0);
				break;
			case R.id.ivCardBack:
				onStartAlbum(1, 1);
				break;
			case R.id.btnBack:
				onBackEvent();
				break;
			case R.id.btSeller:
			case R.id.btSellerLogistics:
				// Comparing each button with the tapped view selects the tapped one and clears the
				// other; tapping the selected one again keeps it selected.
				btSeller.setSelected(v == btSeller);
				btSellerLogistics.setSelected(v == btSellerLogistics);
				break;
	 
			default:
				break;
		}
	}
	
	/**
	 * 显示提示信息
	*/
	private void displayToast(String text) {
		// Null or empty messages are dropped silently.
		if(!TextUtils.isEmpty(text)) {
			Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 返回事件
	*/
	private void onBackEvent(){
		if(null != mListener) {
			mListener.onUniteClickEvent(WelcomeActivity.EVENT_BACK, null, null);
		}
	}
	
	/**
	 * 注册提交事件
	*/
	private void onSubmitEvent(){
		
		int businessType = 0;
		
		// Seller takes priority if both are selected; with neither selected, type 0 is sent.
		if (btSeller.isSelected()) {
			businessType = 1;
		}else if (btSellerLogistics.isSelected()) {
			businessType = 2;
		}else {
			businessType = 0;
		} 
		
		String businessName = etSellerName.getText().toString();
		String businessAddress = etAddress.getText().toString();
		String businessPhone = etPhoneNumber.getText().toString();
		String businessScope = etBusinessScope.getText().toString();
		String businessHour = etBusinessHour.getText().toString();
		String corporateName = etUserName.getText().toString();
		String corporateIdCard = etIdCard.getText().toString();
		String corporateIdCardPositive = imageUrls[0];
		String corporateIdCardBack = imageUrls[1];
		String businessLogo = imageUrls[2];
		String businessLicensePositive = imageUrls[3];
		
		// Checks run in form order and stop at the first empty value, so only one prompt shows per
		// tap; picture checks read imageUrls, so a picture that is displayed but not yet uploaded
		// still counts as missing.
		if(TextUtils.isEmpty(businessName)){
			displayToast("请输入商家名称");
		}else if (TextUtils.isEmpty(businessAddress)) {
			displayToast("请输入地址");
		}else if (TextUtils.isEmpty(businessPhone)) {
			displayToast("请输入电话");
		}else if (TextUtils.isEmpty(businessScope)) {
			displayToast("请输入经营范围");
		}else if (TextUtils.isEmpty(businessHour)) {
			displayToast("请输入营业时间");
		}else if (TextUtils.isEmpty(corporateName)) {
			displayToast("请输入负责人姓名");
		}else if (TextUtils.isEmpty(corporateIdCard)) {
			displayToast("请输入负责人身份证号码");
		}else if (TextUtils.isEmpty(corporateIdCardPositive)) {
			displayToast("请上传负责人身份证正面图片");
		}else if (TextUtils.isEmpty(corporateIdCardBack)) {
			displayToast("请上传负责人身份证反面图片");
		}else if (TextUtils.isEmpty(businessLogo)) {
			displayToast("请上传商家图片");
		}else if (TextUtils.isEmpty(businessLicensePositive)) {
			displayToast("请上传营业执照正面图片");
		}else {
			// The request is sent through build(), and its results return through the observer
			// callbacks registered on this fragment.
			SaveMemberInfoRequest.Builder builder = new SaveMemberInfoRequest.Builder();
			builder.setObserverListener(this, this, this)
			.setSessionId(mAppData.mSessionId)
			.setBusinessType(businessType)
			.setBusinessInfo(businessName, businessAddress, businessPhone, businessScope,businessHour)
			.setBusinessLicensePositive(businessLicensePositive)
			.setBusinessLogo(businessLogo)
			.setCorporateInfo(corporateName, corporateIdCard)
			.setCorporateIdCardPositive(corporateIdCardPositive)
			.setCorporateIdCardBack(corporateIdCardBack).build();
			
		}
	}
	
	/**
	 * 打开手机相册
	 * @param imageType：图片类型
	 * @param index：要显示的imageView 索引
	 */
	private void onStartAlbum(int imageType, int index) {
		
		// Stored because the picker result arrives later in onActivityResult without these values.
		currentImageType = imageType;
		currentImageIndex = index;
		
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*"); 
		// Request code 0 is not checked on return; only the result code is.
		startActivityForResult(intent, 0);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			try {
				Uri originalUri = data.getData();
				// Any exception in this block, such as a missing data intent or an unreadable URI,
				// is caught and logged, and the later steps are skipped.
				Bitmap bm = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), originalUri);
				Drawable drawable = new BitmapDrawable(Graphic.compressImage(bm));
				// Clearing the foreground image removes the plus icon so the picture, set as the
				// background, is visible.
				imageViews[currentImageIndex].setImageBitmap(null);
				imageViews[currentImageIndex].setBackgroundDrawable(drawable);
				// A separate compression of the same bitmap provides the upload bytes.
				imageBytes = Graphic.compressImageToBytes(bm);
				
				// The token request starts the upload chain that continues in onParseSuccess.
				getUploadToken(); 
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * 获取图片上传凭证
	 */
	private void getUploadToken() {
		// Sends the file type chosen by the last tap together with the session id.
		GetUploadTokenRequest.Builder builder = new GetUploadTokenRequest.Builder();
		builder.setObserverListener(this, this, this);
		builder.setSessionId(mAppData.mSessionId).setFileType(currentImageType).build();
	}
	
	private void uploadImage() {
		if(imageBytes != null) {
			// A null key leaves naming to the upload service; the resulting key comes back in the
			// response.
			UploadManager uploadManager = new UploadManager();
			// The completion handler dismisses this dialog whether or not the upload succeeded.
			LoadDialog.showDialog(mContext, "正在上传...");
			uploadManager.put(imageBytes, null, uploadToken, new UpCompletionHandler() {
			    @Override
			    public void complete(String key, ResponseInfo info, JSONObject response) {
			    	// response包含key, 即文件名
			    	LoadDialog.dismissDialog();
			    	// A failed upload returns no response, and the slot keeps its earlier URL.
			    	if (response == null) {
			    		return;
			    	}
			    	try {
			    		// For example, fileHost "h" and key "k" store "h/k" in the current slot; a
			    		// missing key throws JSONException, which is logged, and the slot is left
			    		// unchanged.
			    		imageUrls[currentImageIndex] = fileHost + "/" + response.getString("key");
					} catch (JSONException e) {
						e.printStackTrace();
					}
			    }
			}, null);
		}
	}
}
