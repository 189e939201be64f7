/*
 * Shows one logistics supply entry from AppGlobalData.mSelectUserSupplyInfo, or a blank form when
 * none is selected, and lets the user add, edit or delete it through server requests. mOperateType
 * drives a small state machine: updateView picks ADD or NULL (view only), and the bottom buttons
 * move between NULL and MODIFY or submit requests. Picking an image runs a chain: onActivityResult
 * loads the bitmap, onImageLoader compresses it and asks for an upload token, onParseSuccess
 * stores the token and calls uploadImage, and the upload callback finally writes the remote path
 * into mImagePathList. Submit validation reads that list, so an image only counts once its upload
 * has completed.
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

public class UserSupplyLogisticsFragment extends UniteFragment implements View.OnClickListener, ImageCacheLoader.NativeImageCallBack {
	/**
	 * These values are the states held in mOperateType. updateButtonEvent sets titles, labels and
	 * editability from them.
	 */
	public static final int OPERATE_TYPE_NULL = 0;			//无操作
	public static final int OPERATE_TYPE_ADD = 1;			//添加
	public static final int OPERATE_TYPE_MODIFY = 2;		//修改
	public static final int OPERATE_TYPE_DELETE = 3;			//删除
	
	private Context mContext = null;
	private OnUniteClickListener mListener = null;
	private LocalService mLocalService = null;		
	private AppGlobalData mAppData = null;				
	
	private boolean mInitView = false;				//是否已经初始化界面
	private Button m_btnLeft = null;						//左边按钮
	private Button m_btnRight = null;						//右边按钮
	
	private List<ImageView> mImageViewList = null;		//本地图片
	private List<String> mImagePathList = null;				//图片路径
	
	private TextView tvTitle = null;						//标题
	private EditText etFrom = null;							//发货地点
	private EditText etTo = null;								//收货地点
	private EditText etPrice = null;							//单价
	private EditText etMemo = null;						//备注
	
	private int currentImageType;						//当前图片类型
	private int currentImageIndex;					//当前图片索引
	private String uploadToken;							//上传图片码
	private String fileHost;									//图片地址
	/**
	 * Compressed bytes of the last picked image, kept because the upload only starts after the
	 * token request returns.
	 */
	private byte[] imageBytes;
	
	private int mOperateType = OPERATE_TYPE_NULL;			//当前操作类型
	
	public UserSupplyLogisticsFragment(Context context, OnUniteClickListener listener, LocalService service) {
		mContext = context;
		mListener = listener;
		mLocalService = service;
		mAppData = AppGlobalData.getInstance();
		
		// Both lists are pre-filled with one null each so that set(0, ...) in initView and
		// uploadImage works; set on an empty ArrayList throws IndexOutOfBoundsException. Index 0
		// is the only image slot.
		mImageViewList = new ArrayList<ImageView>(1);
		mImagePathList = new ArrayList<String>(1);
		for(int index = 0; index < 1; index++) {
			mImageViewList.add(null);
			mImagePathList.add(null);
		}
	}
	
	@Override
	public void initFragment() {
		// The image views exist only after onCreateView. Each one is reset to the plus icon and emptied before
		// updateView reloads the form.
		if(mInitView) {
			for(ImageView view : mImageViewList) {
				view.setImageResource(R.drawable.icon_plus);
				view.setBackgroundResource(R.drawable.image_plus_write_bg);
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
		if(!mInitView) {
			
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_user_supply_logistics, container, false);
		// The flag is raised before initFragment so that the reset and updateView inside it run
		// now that the views exist.
		mInitView = true;
		initView(view);
		initFragment();
		return view;
	}
	
	private void initView(View layout) {
		tvTitle = (TextView) layout.findViewById(R.id.tvTitle);
		((TextView) layout.findViewById(R.id.tvTitle)).setText("物流服务");
		layout.findViewById(R.id.btnBack).setVisibility(View.VISIBLE);
		layout.findViewById(R.id.btnBack).setOnClickListener(this);
		
		m_btnLeft = (Button) layout.findViewById(R.id.btnLeft);
		m_btnRight = (Button) layout.findViewById(R.id.btnRight);
		m_btnLeft.setOnClickListener(this);
		m_btnRight.setOnClickListener(this);
		
		// Registered as slot 0; the list size of one fixes the form at a single image.
		mImageViewList.set(0, (ImageView) layout.findViewById(R.id.ivImage1));
		mImageViewList.get(0).setOnClickListener(this);
		
		etFrom = (EditText) layout.findViewById(R.id.etFrom);
		etTo = (EditText) layout.findViewById(R.id.etTo);
		etPrice = (EditText) layout.findViewById(R.id.etPrice);
		etMemo = (EditText) layout.findViewById(R.id.etMemo);
	}
	
	private void updateSupplyInfo() {
		if(mAppData.mSelectUserSupplyInfo != null) {
			etFrom.setText(mAppData.mSelectUserSupplyInfo.deliveryPlace);
			etTo.setText(mAppData.mSelectUserSupplyInfo.receivingPlace);
			// Prices are held in cents, so a stored 1250 is shown as 12.5.
			etPrice.setText("" + (mAppData.mSelectUserSupplyInfo.price / 100.00));
			etMemo.setText(mAppData.mSelectUserSupplyInfo.description);
			
			// The loop is bounded by both sizes, so only as many URLs as there are image slots
			// (one) are used and extra URLs are ignored.
			for(int index = 0; index < mAppData.mSelectUserSupplyInfo.mImageUrlInfos.size() && index < mImageViewList.size(); index++) {
				String imageUrl = mAppData.mSelectUserSupplyInfo.mImageUrlInfos.get(index);
				// The remote URL is recorded as the current path, so a view-then-edit flow can
				// resubmit without uploading a new image.
				mImagePathList.set(index, imageUrl);
				if(mImageViewList.get(index) != null) {
					Picasso.with(mContext.getApplicationContext())
							.load(imageUrl)
							.resize(800, 800)
							.centerCrop()
							.into(mImageViewList.get(index));
				}
			}
		}
	}
	
	private void updateEmptyInfo() {
		// Fields are cleared only when there is no selection; otherwise they keep what is on
		// screen.
		if(mAppData.mSelectUserSupplyInfo == null) {
			etFrom.setText("");
			etTo.setText("");
			etPrice.setText("");
			etMemo.setText("");
		}
	}
	
	private void updateView() {
		// No selected entry means the form is for a new item; an existing entry opens read-only
		// until the user taps edit.
		if(mAppData.mSelectUserSupplyInfo == null) {
			mOperateType = OPERATE_TYPE_ADD;
			updateEmptyInfo();
		} else {
			mOperateType = OPERATE_TYPE_NULL;
			updateSupplyInfo();
		}
		updateButtonEvent();
	}
	
	//根据mOperateType更新按钮事件
	private void updateButtonEvent() {
		switch(mOperateType) {
			case OPERATE_TYPE_ADD:
				tvTitle.setText("添加物流");
				m_btnLeft.setText("确定");
				m_btnRight.setText("取消");
				// Setting editability needs every slot in mImageViewList to be filled, which
				// initView does.
				setEnableViews(true);
				break;
			case OPERATE_TYPE_MODIFY:
				tvTitle.setText("修改物流");
				m_btnLeft.setText("完成");
				m_btnRight.setText("取消");
				setEnableViews(true);
				break;
			case OPERATE_TYPE_NULL:
				tvTitle.setText("物流服务");
				m_btnLeft.setText("编辑");
				m_btnRight.setText("删除");
				setEnableViews(false);
				break;
			case OPERATE_TYPE_DELETE:
				break;
		}
	}

	//设置个Views是否可以点击
	private void setEnableViews(boolean bEnable) {
		for(ImageView view : mImageViewList) {
			view.setEnabled(bEnable);
		}
		
		etFrom.setEnabled(bEnable);
		etTo.setEnabled(bEnable);
		etPrice.setEnabled(bEnable);
		etMemo.setEnabled(bEnable);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.ivImage1:
				// The image type and slot index are stored by onStartAlbum and used later, when
				// the picker result and the token request come back.
				onStartAlbum(GetUploadTokenRequest.IMAGE_TYPE_OTHER, 0);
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
	
	//返回事件
	private void onBackEvent() {
		if(mListener != null) {
			mListener.onUniteClickEvent(MainActivity.EVENT_BACK, null, null);
		}
	}
	
	//点击左下角事件
	private void onBtnLeftEvent() {
		// Left button: in ADD or MODIFY mode it submits the form, and in view mode it only
		// switches to MODIFY without contacting the server.
		if(mOperateType == OPERATE_TYPE_ADD) {
			onAddEvent();
		} else if(mOperateType == OPERATE_TYPE_MODIFY) {
			onModifyEvent();
		} else if(mOperateType == OPERATE_TYPE_NULL) {
			mOperateType = OPERATE_TYPE_MODIFY;
			updateButtonEvent();
		}
	}
	
	//点击右下角事件
	private void onBtnRightEvent() {
		if(mOperateType == OPERATE_TYPE_ADD) {
			onCancelAddEvent();
		} else if(mOperateType == OPERATE_TYPE_MODIFY) {
			// Cancelling an edit returns to view mode and reloads the fields from the selected
			// entry, discarding typed changes.
			mOperateType = OPERATE_TYPE_NULL;
			updateButtonEvent();
			updateSupplyInfo();
		} else if(mOperateType == OPERATE_TYPE_NULL) {
			// In view mode the right button deletes immediately; no confirmation is shown here.
			onDeleteEvent();
		}
	}
	
	//添加
	private void onAddEvent() {
		String strFrom = etFrom.getText().toString();
		String strTo = etTo.getText().toString();
		String strPrice = etPrice.getText().toString();
		String strMemo = etMemo.getText().toString();
		
		List<String> imageUrls = new ArrayList<String>();
		// Only slot 0 is read; an empty or null path leaves imageUrls empty, which fails the first
		// check.
		String imageUrl = mImagePathList.get(0);
		if(!TextUtils.isEmpty(imageUrl)) {
			imageUrls.add(imageUrl);
		}
		
		// Checks run in this order and stop at the first failure: image uploaded, origin,
		// destination, price present, price parsable, price non-zero.
		if(imageUrls.size() == 0) {
			T.showShort(mContext, "请上传图片");
		} else if(TextUtils.isEmpty(strFrom)) {
			T.showShort(mContext, "请输入发货地点");
		} else if(TextUtils.isEmpty(strTo)) {
			T.showShort(mContext, "请输入收货地点");
		} else if(TextUtils.isEmpty(strPrice)) {
			T.showShort(mContext, "请输入单价");
		} else {
			float fPrice;
			try {
				fPrice = Float.valueOf(strPrice);
			} catch(NumberFormatException e) {
				displayToast("请输入单价");
				return;
			}
			// A parse of "0" or "0.00" yields 0 and is rejected.
			if(fPrice == 0) {
				displayToast("请输入单价");
			} else {
				if(TextUtils.isEmpty(strMemo)) {
					strMemo = "";
				}
				AddProductRequest.Builder builder = new AddProductRequest.Builder();
				// The builder's build() sends the request; results return to onParseSuccess or
				// onFailSession, and onPreLoadObserver and onLoadFinishObserver wrap it. The name
				// joins origin and destination with 到.
				builder.setObserverListener(this, this, this).
						setSessionId(mAppData.mSessionId).
						setImageUrls(imageUrls).
						setName(strFrom + "到" + strTo).
						setDeliveryPlace(strFrom).
						setReceivingPlace(strTo).
						setPrice(Math.round(fPrice * 100)).
						setDescription(strMemo).
						build();
			}
		}
	}
	
	//更改
	private void onModifyEvent() {
		String strFrom = etFrom.getText().toString();
		String strTo = etTo.getText().toString();
		String strPrice = etPrice.getText().toString();
		String strMemo = etMemo.getText().toString();
		
		List<String> imageUrls = new ArrayList<String>();
		String imageUrl = mImagePathList.get(0);
		if(!TextUtils.isEmpty(imageUrl)) {
			imageUrls.add(imageUrl);
		}
				
		if(imageUrls.size() == 0) {
			T.showShort(mContext, "请上传图片");
		} else if(TextUtils.isEmpty(strFrom)) {
			T.showShort(mContext, "请输入发货地点");
		} else if(TextUtils.isEmpty(strTo)) {
			T.showShort(mContext, "请输入收货地点");
		} else if(TextUtils.isEmpty(strPrice)) {
			T.showShort(mContext, "请输入单价");
		} else {
			float fPrice;
			try {
				fPrice = Float.valueOf(strPrice);
			} catch(NumberFormatException e) {
				displayToast("请输入单价");
				return;
			}
			if(fPrice == 0) {
				displayToast("请输入单价");
			} else {
				if(TextUtils.isEmpty(strMemo)) {
					strMemo = "";
				}
				// Same validation and payload as onAddEvent, plus the product id. MODIFY is
				// reached only from view mode, which requires a selected entry, so
				// mSelectUserSupplyInfo is non-null here.
				ModifyProductRequest.Builder builder = new ModifyProductRequest.Builder();
				builder.setObserverListener(this, this, this).
						setSessionId(mAppData.mSessionId).
						setProductId(mAppData.mSelectUserSupplyInfo.id).
						setImageUrls(imageUrls).
						setName(strFrom + "到" + strTo).
						setDeliveryPlace(strFrom).
						setReceivingPlace(strTo).
						setPrice(Math.round(fPrice * 100)).
						setDescription(strMemo).
						build();
			}
		}
	}

	//删除
	private void onDeleteEvent() {
		// Without a selected entry nothing is sent and no message is shown.
		if(mAppData.mSelectUserSupplyInfo != null) {
			DeleteProductRequest.Builder builder = new DeleteProductRequest.Builder();
			builder.setObserverListener(this, this, this).
					setSessionId(mAppData.mSessionId).
					setProductId(mAppData.mSelectUserSupplyInfo.id).
					build();
		}
	}
	
	//取消添加
	private void onCancelAddEvent() {
		if(mListener != null) {
			mListener.onUniteClickEvent(MainActivity.EVENT_BACK, null, null);
		}
	}
	
	//启动相册
	private void onStartAlbum(int imageType, int currentImageIndex) {
		// The picker result arrives later in onActivityResult, so the target type and slot are
		// kept in fields rather than passed along.
		currentImageType = imageType;
		this.currentImageIndex = currentImageIndex;
		
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		// Request code 0 is not checked in onActivityResult, which handles any OK result as an
		// image pick.
		startActivityForResult(intent, 0);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled picks are ignored. Any exception while resolving or loading, including a
		// missing Intent, is caught and only printed.
		if(resultCode == Activity.RESULT_OK) {
			try {
				Uri originalUri = data.getData();
				String filePath = Graphic.getPath(mContext, originalUri);
				Bitmap bitmap = ImageCacheLoader.getInstance().loadNativeImage(filePath, this, true);
				if(bitmap != null) {
					// A bitmap returned at once is passed straight into the same handler the
					// NativeImageCallBack interface declares.
					onImageLoader(bitmap, filePath);
				} else {
					displayToast("加载图片");
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onImageLoader(Bitmap bitmap, String url) {
		if(bitmap != null) {
			try {
				Drawable d = new BitmapDrawable(bitmap);
				if(mImageViewList.get(currentImageIndex)!= null) {
					// The foreground plus icon is cleared so the picked image, set as the
					// background, is visible.
					mImageViewList.get(currentImageIndex).setImageBitmap(null);
					mImageViewList.get(currentImageIndex).setBackgroundDrawable(d);
					
					imageBytes = Graphic.compressImageToBytes(bitmap);
					// The slot's path is not updated yet; it changes only when the upload
					// completes, so submitting earlier still sees the old path or none.
					getUploadToken();
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onParseSuccess(Object t, int id, Object callBackData) {
		// Callbacks are routed by each request class's HASH_CODE. Add, modify and delete all raise
		// mUpdateUserSupplyInfo and return to the supply list, but only when a listener is set.
		if(id == GetUploadTokenRequest.HASH_CODE) {
			if(t != null) {
				UploadTokenInfo info = (UploadTokenInfo) t;
				uploadToken = info.uploadToken;
				fileHost = info.fileHost;
				// Token and host must be stored before uploadImage, which reads both.
				uploadImage();
			}
		} else if(id == AddProductRequest.HASH_CODE) {
			if(mListener != null) {
				mAppData.mUpdateUserSupplyInfo = true;
				mListener.onUniteClickEvent(MainActivity.EVENT_GOTO_USER_SUPPLY_GROUP, null, null);
			}
		} else if(id == ModifyProductRequest.HASH_CODE) {
			if(mListener != null) {
				mAppData.mUpdateUserSupplyInfo = true;
				mListener.onUniteClickEvent(MainActivity.EVENT_GOTO_USER_SUPPLY_GROUP, null, null);
			}
		} else if(id == DeleteProductRequest.HASH_CODE) {
			if(mListener != null) {
				mAppData.mUpdateUserSupplyInfo = true;
				mListener.onUniteClickEvent(MainActivity.EVENT_GOTO_USER_SUPPLY_GROUP, null, null);
			}
		}
	}
	
	@Override
	public void onFailSession(String failInfo, int failReason, int id, Object callBackData) {
		// displayToast skips null or empty messages, so a failure without text shows nothing.
		displayToast(failInfo);
	}

	@Override
	public void onLoadFinishObserver(int id, Object callbackData) {
		// Buttons are disabled while any request runs and re-enabled when it finishes, which
		// blocks double submission.
		onSetEnabledEvent(true);
	}

	@Override
	public void onPreLoadObserver(int id) {
		onSetEnabledEvent(false);
	}
	
	//开启关闭Button事件
	private void onSetEnabledEvent(boolean bEnable) {
		m_btnLeft.setEnabled(bEnable);
		m_btnRight.setEnabled(bEnable);
	}
	
	private void displayToast(String strInfo) {
		if(!TextUtils.isEmpty(strInfo)) {
			Toast.makeText(mContext, strInfo, Toast.LENGTH_SHORT).show();
		}
	}
	
	private void getUploadToken() {
		GetUploadTokenRequest.Builder builder = new GetUploadTokenRequest.Builder();
		builder.setObserverListener(this, this, this);
		// The file type comes from currentImageType as set by the last onStartAlbum.
		builder.setSessionId(mAppData.mSessionId).setFileType(currentImageType).build();
	}
	
	private void uploadImage() {
		// Without compressed bytes, for example when nothing has been picked, the upload is
		// skipped and no dialog appears.
		if(imageBytes != null) {
			UploadManager uploadManager = new UploadManager();
			LoadDialog.showDialog(mContext, "正在上传...");
			// No key is passed, so the stored name is read from the response's key field.
			uploadManager.put(imageBytes, null, uploadToken,new UpCompletionHandler() {
			    @Override
			    public void complete(String key, ResponseInfo info, JSONObject response) {
			    	// The dialog is dismissed before the response check, so it closes on failure
			    	// as well as on success.
			    	LoadDialog.dismissDialog();
			    	//上传失败时没有返回内容
			    	if(response == null) {
			    		return;
			    	}
			    	try {
						// The path is fileHost, then "//", then the returned key, written into the
						// slot that was chosen when the picker opened.
						mImagePathList.set(currentImageIndex, fileHost + "//" + response.getString("key"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
			    }
			}, null);
		}
	}
}
