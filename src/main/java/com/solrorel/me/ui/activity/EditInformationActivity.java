/*
 * Lets the signed-in user edit their name, gender, intro and avatar, then posts the changes to the
 * server. A new avatar starts as a camera shot or gallery pick and goes through a system crop
 * activity into cropFile. When no crop app resolves, ClipPictureActivity does the crop instead.
 * resetAvatarView then shows a scaled preview and writes a smaller JPEG copy. On the right title
 * button, if both the cropped file and the small copy exist, both are uploaded through S3Utils and
 * the handler waits for the two transfer callbacks before posting the profile with their URLs;
 * otherwise the profile is posted straight away. On server success the cached UserBean is updated
 * and the activity finishes with RESULT_CODE.
 */
package com.solrorel.me.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrorel.me.R;
import com.solrorel.me.network.ApiUrls;
import com.solrorel.me.network.ApiClient;
import com.solrorel.me.bean.BaseBean;
import com.solrorel.me.bean.UserBean;
import com.solrorel.me.tools.ImageOptions;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.NetworkUtils;
import com.solrorel.me.tools.AppSettings;
import com.solrorel.me.tools.ToastUtils;
import com.solrorel.me.tools.ToastUtils2;
import com.solrorel.me.tools.S3Utils;
import com.solrorel.me.tools.DensityUtils;
import com.solrorel.me.tools.StoragePaths;
import com.solrorel.me.ui.adapter.CropOptionAdapter;
import com.solrorel.me.ui.widgets.CircleImageView;
import com.solrorel.me.ui.widgets.ContainsEmojiEditText;
import com.solrorel.me.ui.widgets.MyRadioButton;
import com.solrorel.me.ui.widgets.MyTextView;
import com.solrorel.me.ui.widgets.TitleBar;
import com.solrorel.me.json.JsonUtils;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditInformationActivity extends SwipeBackActivity implements
		OnClickListener {

	private static final String TAG = EditInformationActivity.class
			.getSimpleName();
	/**
	 * Source of the logged-in UserBean read in initView and written back after a successful
	 * update.
	 */
	private AppSettings preferencesManager;
	/**
	 * Photo-source popup built by showPicHeadDialog; closePopupWindow dismisses it only when it is
	 * not null.
	 */
	private PopupWindow popupWindow;
	/**
	 * cameraFile is the capture target from openCamera and is removed by deleteCameraTempFile once
	 * a crop is recorded or the crop chooser is cancelled; cropFile is the crop output whose path
	 * later becomes newAvatarPath.
	 */
	private File cameraFile, cropFile;
	private ContainsEmojiEditText et_username;
	private ContainsEmojiEditText et_intro;
	private MyRadioButton rb_male;

	private CircleImageView civ_user_pic;
	/**
	 * imageSourceUri is the photo to be cropped (camera file or gallery result); imageCropUri is
	 * where compressBitmap reads the cropped image back from.
	 */
	private Uri imageSourceUri, imageCropUri;
	/**
	 * Message codes for handler: UPDATE_NEW_AVATAR_PATH comes from resetAvatarView, the four
	 * upload codes come from the two S3 transfer listeners.
	 */
	private static final int UPDATE_NEW_AVATAR_PATH = 1000;
	private static final int UPLOAD_BIG_AVATAR_SUCCESS = 1002;
	private static final int UPLOAD_BIG_AVATAR_FAILED = 1003;
	private static final int UPLOAD_SMALL_AVATAR_SUCCESS = 1004;
	private static final int UPLOAD_SMALL_AVATAR_FAILED = 1005;
	/**
	 * newAvatarPath is filled by the handler from cropFile and smallAvatarPathTemp by saveBitmap;
	 * the avatar is uploaded only when both name existing files.
	 */
	private String newAvatarPath;
	private String smallAvatarPathTemp;

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	private static final int PICK_FROM_CAMERA = 101;

	private static final int PICK_FROM_FILE = 1033;

	/**
	 * Result code handed back to the caller on success, together with the boolean extra
	 * "updatesuccess".
	 */
	private static final int RESULT_CODE = 103;

	private static final int REQUEST_SELF_CLIP = 102;

	private static final int CROP_FROM_CAMERA = 1022;

	/**
	 * Progress overlay shown once the name passes validation and hidden again when the save
	 * succeeds or fails.
	 */
	private RelativeLayout rl_update_userinfo;

	/**
	 * Rebuilt on each save tap; carries the form values, then the transfer ids and finally the
	 * image URLs into upLoadUserInfo2Vshow.
	 */
	private AvatarUploadInfo mUploadUserInfoBean;

	/**
	 * Turns state changes of the small-image transfer into handler messages, so results are
	 * handled on the thread the handler belongs to; only COMPLETED and FAILED matter, progress and
	 * error callbacks do nothing.
	 */
	private TransferListener upLoadSmallS3Listener = new TransferListener() {

		@Override
		public void onStateChanged(int id, TransferState state) {
			if (TransferState.COMPLETED.equals(state)) {
				handler.sendEmptyMessage(UPLOAD_SMALL_AVATAR_SUCCESS);
			}

			if (state.equals(TransferState.FAILED)) {
				handler.sendEmptyMessage(UPLOAD_SMALL_AVATAR_FAILED);

			}
		}

		@Override
		public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
		}

		@Override
		public void onError(int id, Exception ex) {
		}
	};

	/**
	 * Same as the small-image listener but for the cropped full-size image, posting the BIG codes.
	 */
	private TransferListener upLoadBigS3Listener = new TransferListener() {

		@Override
		public void onStateChanged(int id, TransferState state) {
			if (TransferState.COMPLETED.equals(state)) {
				handler.sendEmptyMessage(UPLOAD_BIG_AVATAR_SUCCESS);
			}
			if (state.equals(TransferState.FAILED)) {
				handler.sendEmptyMessage(UPLOAD_BIG_AVATAR_FAILED);
			}

		}

		@Override
		public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
		}

		@Override
		public void onError(int id, Exception ex) {
		}
	};

	/**
	 * Number of transfer callbacks received in the current attempt; upLoadAvatarS3 resets it to 0
	 * so a second save tap counts afresh.
	 */
	private int takeCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStatusT(findViewById(R.id.edit_information_root));
		preferencesManager = AppSettings.getInstance();
		// initView reads the user from preferencesManager, so it must run after the assignment
		// above.
		initView();
	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_editinformation;
	}

	@Override
	protected void initTitle(TitleBar titleBar) {
		super.initTitle(titleBar);
		titleBar.getTitleView().setText(
				getResources().getString(R.string.editinformation_title));
		titleBar.getBackButton();
		titleBar.getRightButton();

	}

	@Override
	public void onClickBtnBack(View v) {
		super.onClickBtnBack(v);
		finish();
	}

	@Override
	public void onClickBtnLeft() {
		super.onClickBtnLeft();
	}

	/**
	 * Save action: bails out without network or with an empty name, otherwise builds a fresh
	 * AvatarUploadInfo and chooses between uploading the avatar first or posting the text fields
	 * only.
	 */
	@Override
	public void onClickBtnRight() {
		super.onClickBtnRight();
		if (!NetworkUtils.isNetworkAvailable()) {
			ToastUtils.showToast(this,
					getResources().getString(R.string.network_error));
			return;
		}
		// Hides the keyboard before the overlay appears; getCurrentFocus can be null when nothing
		// has focus.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (getCurrentFocus() != null)
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		String username = et_username.getText().toString().trim();
		String userintro = et_intro.getText().toString().trim();
		// Gender is encoded as 0 for male and 1 for anything else, the same encoding initView
		// reads back.
		int sex_Value = 0;
		if (rb_male.isChecked()) {
			sex_Value = 0;
		} else {
			sex_Value = 1;
		}
		// A name that is empty after trimming stops the save before the overlay shows or anything
		// is sent; the intro may be empty.
		if (TextUtils.isEmpty(username)) {
			ToastUtils2.showToast(this,
					getString(R.string.editinformation_error));
			return;
		} else {
			rl_update_userinfo.setVisibility(View.VISIBLE);
		}
		mUploadUserInfoBean = new AvatarUploadInfo();
		mUploadUserInfoBean.setUserName(username);
		mUploadUserInfoBean.setUserGender(sex_Value);
		mUploadUserInfoBean.setUserIntro(userintro);
		File newAvatarFile = null;
		File smallAvatarFile = null;
		// Either path is null until a crop has been done; if either is null or its file no longer
		// exists, only the text fields are posted and the stored avatar is left as it was.
		if(newAvatarPath != null){
			newAvatarFile = new File(newAvatarPath); 
		}
		if(smallAvatarPathTemp != null){
			smallAvatarFile = new File(smallAvatarPathTemp); 
		}
		if (newAvatarFile!=null&&newAvatarFile.exists() && smallAvatarFile!=null &&smallAvatarFile.exists()) {
			mUploadUserInfoBean.setBigImagePath(newAvatarPath);
			mUploadUserInfoBean.setSmallImagePath(smallAvatarPathTemp);
			// The profile post happens later, from the handler, once both upload URLs are known.
			upLoadAvatarS3();
		} else {
			upLoadUserInfo2Vshow();
		}
	}

	/**
	 * Fills the form from the cached user and wires the avatar row to open the photo-source popup.
	 */
	private void initView() {

		UserBean user = preferencesManager.getUser();
		String user_name = user.getUser_name();
		// Concatenation gives a non-null string, so the gender check below works on text; any
		// value other than "0" or "1" keeps the male default set just below.
		String user_gender = "" + user.getUser_gender();
		String user_intro = user.getUser_intro();
		RelativeLayout rl_head_portait = (RelativeLayout) findViewById(R.id.rl_head_portait);
		civ_user_pic = (CircleImageView) findViewById(R.id.civ_user_pic);
		rl_update_userinfo = (RelativeLayout) findViewById(R.id.rl_update_userinfo);
		et_username = (ContainsEmojiEditText) findViewById(R.id.et_username);
		rb_male = (MyRadioButton) findViewById(R.id.rb_male);
		MyRadioButton rb_female = (MyRadioButton) findViewById(R.id.rb_female);
		et_intro = (ContainsEmojiEditText) findViewById(R.id.et_intro);
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.rg_radiogroup);
		radioGroup.check(R.id.rb_male);
		rl_head_portait.setOnClickListener(this);
		// Loads the current avatar URL into the round view asynchronously with the shared avatar
		// display options.
		ImageLoader.getInstance().displayImage(user.getUser_icon(),
				civ_user_pic, ImageOptions.avatarOptions);
		Logger.log(TAG, "username:" + user_name);
		// The name is filled in whenever it is non-null, even if empty, while the intro is filled
		// in only when non-empty.
		if (user_name != null) {
			et_username.setInputText(user_name);
		}
		if (!TextUtils.isEmpty(user_intro)) {
			et_intro.setInputText(user_intro);
		}
		if (!TextUtils.isEmpty(user_gender)) {
			if ("0".equals(user_gender)) {
				radioGroup.check(R.id.rb_male);
			} else if ("1".equals(user_gender)) {
				radioGroup.check(R.id.rb_female);
			}
		}
	}

	/**
	 * One click handler serves the avatar row and the three popup entries, which showPicHeadDialog
	 * wires to this activity.
	 */
	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.rl_head_portait:
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (getCurrentFocus() != null)
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			showPicHeadDialog();
			break;
		case R.id.tv_camera:
			openCamera();
			break;
		case R.id.tv_album:
			openPhtoAlbum();
			break;
		case R.id.tv_cancel:
			closePopupWindow();
			break;
		}
	}

	/**
	 * Shows the camera/album/cancel popup at the bottom and dims the main layout to 0.7 alpha; the
	 * dismiss listener restores full alpha however the popup is closed, by cancel, outside touch
	 * or closePopupWindow.
	 */
	private void showPicHeadDialog() {
		View contentView = View.inflate(this,
				R.layout.personinfo_editinformation_uploadavatar, null);
		popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		MyTextView tvCamera = (MyTextView) contentView
				.findViewById(R.id.tv_camera);
		MyTextView tvAlbum = (MyTextView) contentView
				.findViewById(R.id.tv_album);
		MyTextView tvCancel = (MyTextView) contentView
				.findViewById(R.id.tv_cancel);
		tvCamera.setOnClickListener(this);
		tvAlbum.setOnClickListener(this);
		tvCancel.setOnClickListener(this);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable together with outside-touchable lets taps outside the popup
		// dismiss it.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		findViewById(R.id.ll_edit_information).setAlpha(0.7f);
		popupWindow.showAtLocation(findViewById(R.id.ll_edit_information),
				Gravity.BOTTOM, 0, 0);
		popupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				findViewById(R.id.ll_edit_information).setAlpha(1.0f);
			}
		});
	}

	/**
	 * Creates the avatar directory on demand and returns the same StoragePaths path whether or not
	 * it existed before.
	 */
	private String getUploadAvatarDir() {
		File imgDir = new File(StoragePaths.avatarPath);
		if (!imgDir.exists()) {
			imgDir.mkdirs();
		}
		return StoragePaths.avatarPath;
	}

	/**
	 * The camera writes the full-size photo to a timestamped file named through EXTRA_OUTPUT, so
	 * the PICK_FROM_CAMERA result crops the imageSourceUri set here instead of reading the result
	 * intent.
	 */
	private void openCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		cameraFile = new File(getUploadAvatarDir(), "avatar_"
				+ String.valueOf(System.currentTimeMillis()) + ".jpg");
		imageSourceUri = Uri.fromFile(cameraFile);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageSourceUri);
		startActivityForResult(intent, PICK_FROM_CAMERA);
	}

	/**
	 * The picked image's content Uri comes back as the result data and becomes imageSourceUri.
	 */
	private void openPhtoAlbum() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, PICK_FROM_FILE);
	}

	/**
	 * Only RESULT_OK is handled; a cancelled camera, pick or crop leaves the current avatar state
	 * as it was.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case PICK_FROM_CAMERA:
				doCrop();
				break;
			case PICK_FROM_FILE:
				imageSourceUri = data.getData();
				doCrop();
				break;
			// ClipPictureActivity returns the output Uri as its data; when that is null nothing is
			// shown or recorded.
			case REQUEST_SELF_CLIP:
				if (data.getData() != null) {
					imageCropUri = data.getData();
					resetAvatarView();
				}
				break;
			// The system crop wrote to the imageCropUri prepared in doCrop, so the result intent
			// is not read.
			case CROP_FROM_CAMERA:
				resetAvatarView();
				break;
			}

		}

	}

	private void closePopupWindow() {
		if (popupWindow != null)
			popupWindow.dismiss();
	}

	/**
	 * Posts the form fields to the update endpoint with an update_version header of 2.0. Image
	 * URLs are added only when both are known, each prefixed by S3Utils.getBucketUrl. Called
	 * directly from the save action or from the handler after both uploads complete.
	 */
	private void upLoadUserInfo2Vshow() {

		if (mUploadUserInfoBean != null) {
			try {
				RequestParams params = new RequestParams();
				params.put("username", mUploadUserInfoBean.getUserName());
				if (mUploadUserInfoBean.small_image_url != null
						&& mUploadUserInfoBean.big_image_url != null) {
					params.put("original_img_url", S3Utils.getBucketUrl("https://storage.example/")
							+ mUploadUserInfoBean.big_image_url);
					params.put("img_url", S3Utils.getBucketUrl("https://storage.example/")
							+ mUploadUserInfoBean.small_image_url);
				}
				params.put("usergender",
						String.valueOf(mUploadUserInfoBean.getUserGender()));
				params.put("userintro", mUploadUserInfoBean.getUserIntro());
				Map<String, String> header = new HashMap<String, String>();
				header.put("update_version", "2.0");
				ApiClient.postBody(ApiUrls.baseUrl + ApiUrls.updateUserInfoPath, header, params,
						new TextHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode, Header[] headers,
									String json) {
								if (!TextUtils.isEmpty(json)) {
									BaseBean baseBean = JsonUtils.fromJson(json,
											BaseBean.class);
									// A parsed response whose head status is 0 counts as success;
									// any other status, or JSON that parses to null, shows the
									// failure toast and keeps the activity open.
									if (baseBean != null
											&& baseBean.getHead().getStatus() == 0) {
										// The cached user is updated from the values that were
										// sent rather than from the response, so later screens see
										// the change without another fetch.
										UserBean oldUser = preferencesManager.getUser();
										oldUser.setUser_name(mUploadUserInfoBean.getUserName());
										oldUser.setUser_gender(mUploadUserInfoBean.getUserGender());
										oldUser.setUser_intro(mUploadUserInfoBean.getUserIntro());
										preferencesManager.saveUser(oldUser);
										ToastUtils2
												.showToast(
														EditInformationActivity.this,
														getString(R.string.editinformation_update_success));
										Intent intent = new Intent();
										intent.putExtra("updatesuccess", true);
										rl_update_userinfo
												.setVisibility(View.INVISIBLE);
										setResult(RESULT_CODE, intent);
										finish();

									} else {
										rl_update_userinfo
												.setVisibility(View.INVISIBLE);
										ToastUtils2
												.showToast(
														EditInformationActivity.this,
														getString(R.string.editinformation_update_fail));
									}

								} else {
									rl_update_userinfo
											.setVisibility(View.INVISIBLE);
									ToastUtils2.showToast(
											EditInformationActivity.this,
											getString(R.string.editinformation_update_fail));
								}
							}

							@Override
							public void onFailure(int statusCode, Header[] headers,
									String responseString, Throwable throwable) {
								rl_update_userinfo.setVisibility(View.INVISIBLE);
								ToastUtils2.showToast(EditInformationActivity.this, getString(R.string.editinformation_update_fail));
							}
						});
			} catch (Exception e) {
				rl_update_userinfo.setVisibility(View.INVISIBLE);
				ToastUtils2.showToast(this, getString(R.string.editinformation_update_fail));
			}
		}
	}

	/**
	 * Starts both transfers back to back and stores the id each returns; the handler later passes
	 * these ids to S3Utils.getUploadUrl. A returned 0 is not stored, leaving the field at its
	 * default. Completion order is not fixed, so each success branch checks whether the other URL
	 * already exists.
	 */
	private void upLoadAvatarS3() {
		takeCount = 0;
		int bigIdNumber = S3Utils.upload(
				mUploadUserInfoBean.getBigImagePath(), upLoadBigS3Listener,
				3, this);
		if (bigIdNumber != 0) {
			mUploadUserInfoBean.setBigImageId(bigIdNumber);
		}
		int smallIdNumber = S3Utils.upload(
				mUploadUserInfoBean.getSmallImagePath(),
				upLoadSmallS3Listener, 3, this);
		if (smallIdNumber != 0) {
			mUploadUserInfoBean.setSmallImageId(smallIdNumber);
		}
	}

	/**
	 * Prepares a square crop of imageSourceUri into a new timestamped cropFile. With no app
	 * resolving the crop action it starts ClipPictureActivity, with exactly one it starts that app
	 * directly, and with several it lets the user choose in a dialog.
	 */
	private void doCrop() {
		// A null source is only logged; the crop request is still built.
		if (imageSourceUri == null) {
			Logger.log(TAG, "imageUri null");
		}
		cropFile = new File(getUploadAvatarDir(), String.valueOf(System
				.currentTimeMillis()) + ".jpg");
		final ArrayList<MenuEntry> menuEntries = new ArrayList<MenuEntry>();
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		// Asks the package manager which activities answer the crop action for image data, which
		// decides the branch below.
		List<ResolveInfo> list = getPackageManager().queryIntentActivities(
				intent, 0);
		int size = list.size();
		if (size == 0) {
			Intent selfClipIntent = new Intent(this, ClipPictureActivity.class);
			selfClipIntent.setData(imageSourceUri);
			selfClipIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
			startActivityForResult(selfClipIntent, REQUEST_SELF_CLIP);
			closePopupWindow();
		} else {
			imageCropUri = Uri.fromFile(cropFile);
			// Output side: bounds are decoded without pixels, the side becomes the source width
			// when that is under 800, is raised to at least 100, and falls back to 800 on any
			// error. Example: 640 wide gives 640x640, 60 wide gives 100x100, 3000 wide gives
			// 800x800.
			int outWidth = 800;
			int outHeight = 800;
			try {
				BitmapFactory.Options option = new BitmapFactory.Options();
				option.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(getContentResolver()
						.openInputStream(imageSourceUri), null, option);
				Logger.log(TAG, "imageSourceUri:" + option.outWidth);

				if (800 > option.outWidth) {
					outWidth = option.outWidth;
				}

				if (outWidth < 100) {
					outWidth = 100;
				}
			} catch (Exception e) {
				outWidth = 800;
			}

			outHeight = outWidth;
			Logger.log(TAG, "outWidth:" + outWidth);
			intent.setData(imageSourceUri);
			intent.putExtra("outputX", outWidth);
			intent.putExtra("outputY", outHeight);
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("scale", true);
			// With return-data false the crop app writes to EXTRA_OUTPUT instead of returning a
			// bitmap inside the result intent.
			intent.putExtra("return-data", false);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageCropUri);
			Logger.log(TAG, "Uri:" + imageCropUri.getPath());
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			if (size == 1) {
				// A copy is pinned to the single resolved activity so the request goes straight
				// there without a chooser.
				Intent i = new Intent(intent);
				ResolveInfo res = list.get(0);
				i.setComponent(new ComponentName(res.activityInfo.packageName,
						res.activityInfo.name));
				startActivityForResult(i, CROP_FROM_CAMERA);
			} else {
				// Each entry gets its own copy of the crop intent pinned to one app, shown with
				// that app's label and icon through CropOptionAdapter.
				for (ResolveInfo res : list) {
					final MenuEntry item = new MenuEntry();
					item.title = getPackageManager().getApplicationLabel(
							res.activityInfo.applicationInfo);
					item.icon = getPackageManager().getApplicationIcon(
							res.activityInfo.applicationInfo);
					item.intent = new Intent(intent);
					item.intent.setComponent(new ComponentName(
							res.activityInfo.packageName,
							res.activityInfo.name));

					menuEntries.add(item);
				}
				CropOptionAdapter adapter = new CropOptionAdapter(
						getApplicationContext(), menuEntries);

				AlertDialog.Builder builder = new AlertDialog.Builder(this);

				builder.setTitle(getString(R.string.editinformation_chooseaapp));
				builder.setAdapter(adapter,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int item) {
								startActivityForResult(
										menuEntries.get(item).intent,
										CROP_FROM_CAMERA);
							}
						});
				// Cancelling the chooser discards the camera photo and any crop file and clears
				// imageSourceUri.
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						deleteCameraTempFile();
						if (null != cropFile && cropFile.isFile()
								&& cropFile.exists()) {
							cropFile.delete();
						}
						imageSourceUri = null;
					}
				});

				AlertDialog alert = builder.create();
				alert.show();
			}

		}
	}

	/**
	 * Decodes the crop twice: a preview sampled toward 30dp, shown in civ_user_pic, and a copy
	 * sampled toward 100 px, saved to smallAvatarPathTemp. UPDATE_NEW_AVATAR_PATH is posted after
	 * the try as well as after an exception, so the crop path is recorded and the popup closed
	 * either way.
	 */
	private void resetAvatarView() {
		try {
			int viewPixelLen = DensityUtils.dp2px(this, 30);
			Bitmap bigPic = compressBitmap(viewPixelLen);
			if (null != bigPic) {
				// Pixel memory of the preview, row bytes times height, used only for logging.
				int memoryNow = bigPic.getRowBytes() * bigPic.getHeight();
				Logger.log(TAG, "" + memoryNow);
				Logger.log(TAG, "\u56fe\u7247\u9ad8" + bigPic.getHeight());
				if (civ_user_pic != null) {
					civ_user_pic.setImageBitmap(bigPic);
				}
			}
			// If decoding fails compressBitmap returns null, saveBitmap then catches the failure
			// and returns null, and the save action falls back to a text-only post.
			Bitmap smallPic = compressBitmap(100);
			smallAvatarPathTemp = saveBitmap(smallPic);

		} catch (Exception e) {
			deleteCameraTempFile();

		}
		handler.sendEmptyMessage(UPDATE_NEW_AVATAR_PATH);
	}

	/**
	 * Reads the bounds, then decodes again with inSampleSize set to the integer quotient of source
	 * width and target width when the source is wider, else 1. The decoder uses the nearest lower
	 * power of two, so 750 wide with target 100 gives 7, used as 4, about 187 px. The stream is
	 * reopened because the bounds pass consumed the first one; any failure returns null.
	 */
	private Bitmap compressBitmap(int avatarWidth) {
		Bitmap newAvatarBitmap = null;
		try {
			BitmapFactory.Options option = new BitmapFactory.Options();
			option.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(
					getContentResolver().openInputStream(imageCropUri), null,
					option);
			Logger.log(TAG, "avatarWidth:" + avatarWidth + "  option.outWidth:"
					+ option.outWidth);
			if (avatarWidth < option.outWidth) {
				option.inSampleSize = (int) (option.outWidth / avatarWidth);
			} else {
				option.inSampleSize = 1;
			}
			option.inJustDecodeBounds = false;
			newAvatarBitmap = BitmapFactory
					.decodeStream(getContentResolver().openInputStream(
							imageCropUri), null, option);
		} catch (Exception e) {

		}
		return newAvatarBitmap;
	}

	/**
	 * All upload results arrive here as messages, so takeCount and mUploadUserInfoBean are changed
	 * on one thread; dispatchMessage runs the default dispatch first, then the switch.
	 */
	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(final Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			// Records the crop file as the new avatar, closes the popup and drops the camera photo
			// now that the crop exists.
			case UPDATE_NEW_AVATAR_PATH:
				if (null != cropFile) {
					newAvatarPath = cropFile.toString();
				}
				closePopupWindow();
				deleteCameraTempFile();
				break;
			case UPLOAD_BIG_AVATAR_SUCCESS:
				// takeCount counts finished transfers of either kind. With one success and one
				// failure it ends at 2, and whichever of the two reports second shows the error.
				takeCount = takeCount + 1;
				if (mUploadUserInfoBean != null) {
					String big_Url = S3Utils.getUploadUrl(
							mUploadUserInfoBean.big_image_id,
							EditInformationActivity.this);
					mUploadUserInfoBean.setBigImageUrl(big_Url);
					if (!TextUtils.isEmpty(mUploadUserInfoBean
							.getSmallImageUrl())) {
						upLoadUserInfo2Vshow();
					} else if (takeCount == 2) {
						rl_update_userinfo.setVisibility(View.INVISIBLE);
						ToastUtils2.showToast(EditInformationActivity.this, getString(R.string.editinformation_update_fail));
					}
				}

				break;
			// A failure only counts; if the other transfer already succeeded, that branch found no
			// second URL and waited, so the failure toast appears here.
			case UPLOAD_BIG_AVATAR_FAILED:
				takeCount = takeCount + 1;
				if (takeCount == 2) {
					rl_update_userinfo.setVisibility(View.INVISIBLE);
					ToastUtils2.showToast(EditInformationActivity.this, getString(R.string.editinformation_update_fail));
				}
				break;
			// Mirrors the big-image branch: whichever success arrives second sees the other URL
			// filled and sends the profile.
			case UPLOAD_SMALL_AVATAR_SUCCESS:
				takeCount = takeCount + 1;
				if (mUploadUserInfoBean != null) {
					String small_Avatar_Url = S3Utils.getUploadUrl(
							mUploadUserInfoBean.small_image_id,
							EditInformationActivity.this);
					mUploadUserInfoBean.setSmallImageUrl(small_Avatar_Url);
					if (!TextUtils.isEmpty(mUploadUserInfoBean.getBigImageUrl())) {
						upLoadUserInfo2Vshow();
					} else if (takeCount == 2) {
						rl_update_userinfo.setVisibility(View.INVISIBLE);
						ToastUtils2.showToast(EditInformationActivity.this, getString(R.string.editinformation_update_fail));
					}
				}
				break;
			case UPLOAD_SMALL_AVATAR_FAILED:
				takeCount = takeCount + 1;
				if (takeCount == 2) {
					rl_update_userinfo.setVisibility(View.INVISIBLE);
					ToastUtils2.showToast(EditInformationActivity.this, getString(R.string.editinformation_update_fail));
				}
				break;
			}
		}
	};

	/**
	 * Writes the bitmap as JPEG at quality 85 to a new timestamped file in the avatar directory
	 * and returns its absolute path, or null on any failure. The bitmap is recycled in the finally
	 * block whether or not writing succeeded, so callers must not use it afterwards.
	 */
	private String saveBitmap(Bitmap bitmap) {
		File file = null;
		FileOutputStream fos = null;
		String smallPicPath = null;
		try {
			file = new File(getUploadAvatarDir(), "avatar_"
					+ String.valueOf(System.currentTimeMillis()) + ".jpg");
			fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos);
			fos.flush();
			smallPicPath = file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null)
					fos.close();
				if (null != bitmap) {
					bitmap.recycle();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return smallPicPath;
	}

	/**
	 * Deletes the camera capture if there is one and clears the field, so repeated calls do
	 * nothing further.
	 */
	private void deleteCameraTempFile() {
		if (cameraFile != null) {
			if (cameraFile.isFile() && cameraFile.exists()) {
				cameraFile.delete();
			}
		}
		cameraFile = null;
	}

	/**
	 * Removes the crop file and the small copy when the screen is destroyed; an exception here is
	 * only logged.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		takeCount = 0;
		try {
			if (cropFile != null&&cropFile.exists()) {
				cropFile.delete();
			}
			if (smallAvatarPathTemp != null && new File(smallAvatarPathTemp).isFile()
					&& new File(smallAvatarPathTemp).exists()) {
				new File(smallAvatarPathTemp).delete();
			}
		} catch (Exception e) {
			Logger.log(TAG, "delete tempAvatar Exception");
		}

	}
	
	/**
	 * Per-save holder: paths are set before the upload, ids right after the transfers start, and
	 * URLs in the handler. The outer class reads its URL and id fields directly as well as through
	 * the getters.
	 */
	private static class AvatarUploadInfo implements Serializable {
		private String big_image_path;
		private String small_image_path;
		private String big_image_url;
		private String small_image_url;
		private int userGender;
		private int big_image_id;
		private int small_image_id;
		private String userName;
		private String user_intro;

		public String getUserName() {
			return userName;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}

		public String getUserIntro() {
			return user_intro;
		}

		public void setUserIntro(String user_intro) {
			this.user_intro = user_intro;
		}

		public int getUserGender() {
			return userGender;
		}

		public void setUserGender(int userGender) {
			this.userGender = userGender;
		}

		public void setBigImageId(int id) {
			this.big_image_id = id;
		}

		public void setSmallImageId(int id) {
			this.small_image_id = id;
		}

		public String getBigImageUrl() {
			return big_image_url;
		}

		public void setBigImageUrl(String bigImageUrl) {
			this.big_image_url = bigImageUrl;
		}

		public String getSmallImageUrl() {
			return small_image_url;
		}

		public void setSmallImageUrl(String smallImageUrl) {
			this.small_image_url = smallImageUrl;
		}

		public void setBigImagePath(String path) {
			this.big_image_path = path;
		}

		public void setSmallImagePath(String path) {
			this.small_image_path = path;
		}

		public String getBigImagePath() {
			return big_image_path;
		}

		public String getSmallImagePath() {
			return small_image_path;
		}

	}
}
