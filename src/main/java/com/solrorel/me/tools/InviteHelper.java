/*
 * Shows a bottom-anchored invite popup whose buttons start a Facebook app invite, a WhatsApp, Line
 * or BBM text share, or close the popup. Clicks go through InviteContentClickListener. Facebook
 * results come back through the CallbackManager given to the constructor to
 * FacebookInviteListener, which reports to the optional InviteCallback. The popup is built once
 * and reused, and every close is posted to the main thread.
 */
package com.solrorel.me.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.solrorel.me.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友邀请
 */
public class InviteHelper {

	/**
	 * Set only by setActivity(); every click handler and showInviteDialog() rely on it, so
	 * setActivity() must run before the popup is shown.
	 */
	Activity context;
	private TextView tv_facebook;
	private TextView tv_whatsapp;
	private TextView tv_line;
	private TextView tv_bbm;
	private TextView tv_cancel;
	private View view;
	/**
	 * Created on the first show and kept, so later calls re-show the same dialog and views.
	 */
	AlertDialog mInviteDialog;

	/**
	 * Optional; while null, Facebook success and error are only logged and the popup stays open.
	 */
	private InviteCallback mInviteListener = null;
	private String language;
	/**
	 * Built on the first Facebook click with the activity current then, and reused so its callback
	 * is registered once.
	 */
	private AppInviteDialog appInviteDialog;
	private CallbackManager callbackManager;

	public InviteHelper(CallbackManager callbackManager) {
		this.callbackManager = callbackManager;
	}

	public void setActivity(Activity context) {
		this.context = context;
		this.language = CommonTools.getLanguage();
	}

	/**
	 * Only the exact code "id" selects the Indonesian text; any other value, including null, gives
	 * English.
	 */
	private String getInviteDesc() {
		if ("id".equals(language)) {
			return "Menurut gue aplikasi Vshow ini menarik banget! ";
		} else {
			return "I found this app Vshow really interesting! ";
		}
	}

	public void setInviteCallback(InviteCallback listener) {
		mInviteListener = listener;
	}

	/**
	 * 弹出好友邀请提示框
	 */
	public void showInviteDialog() {
		// No popup is shown for a missing or finishing activity.
		if (context != null && !context.isFinishing()) {
			if (mInviteDialog == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context,
						R.style.CustomDialog));
				builder.setCancelable(true);
				view = View.inflate(context, R.layout.invite_friend, null);
				tv_facebook = (TextView) view.findViewById(R.id.tv_facebook);
				tv_whatsapp = (TextView) view.findViewById(R.id.tv_whatsapp);
				tv_line = (TextView) view.findViewById(R.id.tv_line);
				tv_bbm = (TextView) view.findViewById(R.id.tv_bbm);
				tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);

				InviteContentClickListener clickListener = new InviteContentClickListener();
				tv_facebook.setOnClickListener(clickListener);
				tv_whatsapp.setOnClickListener(clickListener);
				tv_line.setOnClickListener(clickListener);
				tv_bbm.setOnClickListener(clickListener);
				tv_cancel.setOnClickListener(clickListener);
				mInviteDialog = builder.create();
				mInviteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				mInviteDialog.setCanceledOnTouchOutside(true);
				Window window = mInviteDialog.getWindow();
				window.setGravity(Gravity.BOTTOM);
				window.setWindowAnimations(R.style.AnimBottom); // 添加动画
				mInviteDialog.show();
				// Content is set after show(); the params give it the full screen width and its
				// own height, so it sits as a full-width sheet at the bottom.
				mInviteDialog.setContentView(
						view,
						new LinearLayout.LayoutParams(ViewUtils.getScreenWidth(),
								LinearLayout.LayoutParams.WRAP_CONTENT));
			} else {
				if (!mInviteDialog.isShowing() && mInviteDialog != null)
					mInviteDialog.show();
			}
		}

	}

	/**
	 * facebook邀请
	 * */
	private void InviteFacebook() {
		if (appInviteDialog == null) {
			appInviteDialog = new AppInviteDialog(context);
			appInviteDialog.registerCallback(callbackManager, new FacebookInviteListener());
		}

		// When the SDK reports the invite dialog cannot be shown, the click does nothing and the
		// popup stays open.
		if (AppInviteDialog.canShow()) {
			AppInviteContent content = new AppInviteContent.Builder().setApplinkUrl(
					"https://fb.me/YOUR_APP_LINK_ID")
					.setPreviewImageUrl("http://images.example/invite_preview.jpg")
					.build();
			appInviteDialog.show(context, content);
		}
	}

	/**
	 * 实现分享
	 * 
	 * @param type
	 *            分享类型
	 */
	private void InviteWhatsappLineBBM(String type) {

		// Line is the fallback: a type other than the three handled keeps this package name and
		// leaves the MIME type unset.
		String tempInfoName = "jp.naver.line.android";
		Intent intent = new Intent(Intent.ACTION_SEND);
		if ("line".equals(type)) {
			intent.setType("text/plain");
			tempInfoName = "jp.naver.line.android";
		} else if ("whatsapp".equals(type)) {
			intent.setType("text/plain");
			tempInfoName = "com.whatsapp";
		} else if ("bbm".equals(type)) {
			tempInfoName = "com.bbm";
			intent.setType("text/plain");
		}

		PackageManager pm = context.getPackageManager();
		// Lists the activities that can take the send intent; with none, the method ends without
		// any message.
		List<ResolveInfo> resInfos = pm.queryIntentActivities(intent, 0);
		if (!resInfos.isEmpty()) {
			List<Intent> targetedShareIntents = new ArrayList<Intent>();
			boolean hasInPackage = false;
			for (ResolveInfo resInfo : resInfos) {
				String lowerCaseName = resInfo.activityInfo.packageName
						.toLowerCase();
				String lowerCaseName2 = resInfo.activityInfo.name.toLowerCase();
				// Matches by substring on package or activity class name, e.g. "com.whatsapp" for
				// "whatsapp"; the break keeps only the first match.
				if (lowerCaseName.contains(tempInfoName)
						|| lowerCaseName2.contains(tempInfoName)) {
					// Extras and target package go on the same intent that was queried, so it
					// opens only the matched app with the text and store link.
					intent.putExtra(Intent.EXTRA_SUBJECT, "Vshow");
					intent.putExtra(Intent.EXTRA_TITLE, "Vshow");
					intent.setPackage(resInfo.activityInfo.packageName);
					intent.putExtra(Intent.EXTRA_TEXT, getInviteDesc()
							+ "https://play.google.com/store/apps/details?id=com.solrorel.me");
					targetedShareIntents.add(intent);
					hasInPackage = true;
					break;
				}
			}
			// No installed app matched; the toast is posted to the main thread and the popup stays
			// open.
			if (!hasInPackage)
				MainThreadUtil.post(new Runnable() {

					@Override
					public void run() {
						ToastUtils.showToast(
								context,
								context.getResources().getString(
										R.string.share_notInpackage));
					}
				});

			// The list holds at most one intent; it is wrapped in a chooser and started, then the
			// popup closes.
			if (targetedShareIntents.size() > 0) {
				Intent chooserIntent = Intent.createChooser(
						targetedShareIntents.remove(0), "Invite");
				context.startActivity(chooserIntent);
				CloseInvitePopupWindow();
			}
		}
	}

	/**
	 * 关闭InvitePopuWindow
	 */
	private void CloseInvitePopupWindow() {
		// Posted to the main thread so it works from clicks and SDK callbacks alike; no-op when
		// the dialog is absent or hidden.
		MainThreadUtil.post(new Runnable() {

			@Override
			public void run() {
				if (mInviteDialog != null && mInviteDialog.isShowing()) {
					mInviteDialog.dismiss();
				}
			}
		});

	}

	// ========邀请结果回调============
	public interface InviteCallback {
		public void onInviteSuccess();

		public void onInviteFailed();
	}

	// =====邀请内容处理事件=======
	private class InviteContentClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Each button first records an analytics event, then runs its action.
			switch (v.getId()) {
			case R.id.tv_facebook:
				CommonTools.trackEventWithLabel("好友邀请", "invite-facebook-click", "搜索页");
				InviteFacebook();
				break;
			case R.id.tv_whatsapp:
				CommonTools.trackEventWithLabel("好友邀请", "invite-whatsapp-click", "搜索页");
				InviteWhatsappLineBBM("whatsapp");
				break;
			case R.id.tv_line:
				CommonTools.trackEventWithLabel("好友邀请", "invite-line-click", "搜索页");
				InviteWhatsappLineBBM("line");
				break;
			case R.id.tv_bbm:
				CommonTools.trackEventWithLabel("好友邀请", "invite-bbm-click", "搜索页");
				InviteWhatsappLineBBM("bbm");
				break;
			case R.id.tv_cancel:
				CommonTools.trackEventWithLabel("好友邀请", "invite-cancel-click", "搜索页");
				CloseInvitePopupWindow();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Success and error also close the popup, but only when a callback is set; a cancel only logs.
	 */
	private class FacebookInviteListener implements FacebookCallback<AppInviteDialog.Result> {

		@Override
		public void onSuccess(AppInviteDialog.Result result) {
			Logger.e("TAG", "onSuccess.......");
			if (mInviteListener != null) {
				mInviteListener.onInviteSuccess();
				CloseInvitePopupWindow();
			}
		}

		@Override
		public void onCancel() {
			Logger.e("TAG", "onCancel.......");
		}

		@Override
		public void onError(FacebookException exception) {
			Logger.e("TAG", "onError.......");
			if (mInviteListener != null) {
				mInviteListener.onInviteFailed();
				CloseInvitePopupWindow();
			}
		}
	}
}
