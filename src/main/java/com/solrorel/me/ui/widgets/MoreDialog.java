/*
 * A themed action dialog for a video that offers return home, delete, report and cancel. Each
 * action is forwarded to a MoreListener and followed by dismiss(). The constructor only stores the
 * video and the listener. onCreate() builds the content view. It shows the delete entry and its
 * divider only when the video's user id is non-empty and equals the id of the user held by
 * PreferencesManager.
 */
package com.solrorel.me.ui.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.solrorel.me.R;
import com.solrorel.me.bean.VideoInfoBean;
import com.solrorel.me.tools.PreferencesManager;

public class MoreDialog extends AlertDialog implements View.OnClickListener {
	private MoreListener listener;
	private VideoInfoBean body;
	public MoreDialog(Context context, VideoInfoBean body, MoreListener listener) {
		// Wrapping the context with R.style.CustomDialog gives the dialog that theme.
		super(new ContextThemeWrapper(context,R.style.CustomDialog));
		this.body = body;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before content is set, which is why this call
		// precedes setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_popupwindow_videodetail_more);
		TextView returnHomeView = (TextView) findViewById(R.id.tv_videodetail_more_returnhome);
		View deleteLineView = (View) findViewById(R.id.v_videodetail_more_line_delete);
		TextView deleteView = (TextView) findViewById(R.id.tv_videodetail_more_delete);
		// Every path other than a matching owner hides both the divider and the delete entry with
		// GONE, for example a null body or an empty user id.
		if(body != null){
			if(!TextUtils.isEmpty(body.getUser_id())){
				if(body.getUser_id().equals(PreferencesManager.getInstance().getUser().getUser_id())){
					deleteLineView.setVisibility(View.VISIBLE);
					deleteView.setVisibility(View.VISIBLE);
				}
				else{
					deleteLineView.setVisibility(View.GONE);
					deleteView.setVisibility(View.GONE);
				}
			}else{
				deleteLineView.setVisibility(View.GONE);
				deleteView.setVisibility(View.GONE);
			}
		}else{
			deleteLineView.setVisibility(View.GONE);
			deleteView.setVisibility(View.GONE);
		}
		
		TextView reportView = (TextView) findViewById(R.id.tv_videodetail_more_report);
		TextView cancelView = (TextView) findViewById(R.id.tv_videodetail_more_cancel);
		
		setCanceledOnTouchOutside(true);
		
		returnHomeView.setOnClickListener(this);
		// The delete entry gets the listener even when hidden, but a GONE view receives no taps.
		deleteView.setOnClickListener(this);
		reportView.setOnClickListener(this);
		cancelView.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		// With a null listener a tap does nothing, not even dismiss. Otherwise the callback runs
		// first, then the dialog closes.
		if (listener != null) {
			switch (v.getId()) {
			case R.id.tv_videodetail_more_returnhome:
				listener.onReturnHome();
				dismiss();
				break;
			case R.id.tv_videodetail_more_delete:
				listener.onDeleteVideo();
				dismiss();
				break;
			case R.id.tv_videodetail_more_report:
				listener.onReportVideo();
				dismiss();
				break;
			case R.id.tv_videodetail_more_cancel:
				listener.onCancel();
				dismiss();
				break;

			default:
				break;
			}
		}
	}
	public interface MoreListener {
		void onReturnHome();
		void onDeleteVideo();
		void onReportVideo();
		void onCancel();
	}
}
