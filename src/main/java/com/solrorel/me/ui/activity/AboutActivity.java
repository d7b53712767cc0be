/*
 * Shows the app version and lets the user check for a newer release. A check posts device and
 * network details to the start-up endpoint. Its callback parses a StartUpBean and then takes one
 * of two paths. If the upgrade is forced or the remote version is newer, it opens the update
 * dialog directly. Otherwise it sends UPDATE_NON or UPDATE_ERROR to the handler, which shows the
 * result text and resets the panel after 1500 ms. A check also runs on creation when a stored
 * HAS_NEW_VERSION flag is set, and a single UpdateDialog is kept and reused across checks.
 */
package com.solrorel.me.ui.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.solrorel.me.R;
import com.solrorel.me.json.JsonUtils;
import com.solrorel.me.network.ApiClient;
import com.solrorel.me.network.ApiUrls;
import com.solrorel.me.network.ResponseCallback;
import com.solrorel.me.bean.StartUpBean;
import com.solrorel.me.tools.AppSettings;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.NetworkUtils;
import com.solrorel.me.tools.ToastUtils2;
import com.solrorel.me.ui.widgets.MyButton;
import com.solrorel.me.ui.widgets.MyTextView;
import com.solrorel.me.ui.widgets.TitleBar;
import com.solrorel.me.ui.widgets.UpdateDialog;

import java.util.HashMap;
import java.util.Map;

public class AboutActivity extends SwipeBackActivity implements View.OnClickListener {

    private MyTextView tv_aboutvshow_version;
    private MyTextView tv_check_info;
    private MyButton btn_checkupdate;
    private RelativeLayout rl_checkdialog;
    private ProgressBar pb_aboutvshow_detecting;

    /**
     * Created on the first showUpdateDialog call and kept afterwards. Its listener captures the
     * body passed on that first call, so a later body with a different force_upgrade value does
     * not change what the buttons do.
     */
    private UpdateDialog dialog;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusT(findViewById(R.id.about_vshow_root));
        
        initView();

        // The flag is read from the FirstConfig group. When it is set, the check starts at once
        // without making the check panel visible, unlike the button click.
        boolean hasNewVersion = AppSettings.getInstance().getBoolean("FirstConfig", "HAS_NEW_VERSION", false);
        if(hasNewVersion) {
            checkAppUpdate();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommonTools.sendScreenView(this, "my-setting-about-page");
    }

    protected int getLayoutID() {
        return R.layout.activity_aboutvshow;
    }

    @Override
    protected void initTitle(TitleBar titleBar) {
        super.initTitle(titleBar);
        titleBar.setBackStyle(TitleBar.TitleBarStyle.BACK);
        titleBar.getBackButton();
    }

    @Override
    public void onClickBtnBack(View v) {
        super.onClickBtnBack(v);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Expects a StartUpBean.Body in msg.obj. Any other obj only hides the progress bar and
            // leaves the panel as it is.
            case UPDATE_HAS:

                pb_aboutvshow_detecting.setVisibility(View.GONE);
                if (msg.obj instanceof StartUpBean.Body) {
                    StartUpBean.Body body = (StartUpBean.Body) msg.obj;
                    rl_checkdialog.setVisibility(View.INVISIBLE);
                    showUpdateDialog(body);

                }
                break;
            // The error and no-update cases keep their message on screen for 1500 ms before
            // resetCheckPanelDelayed restores the button and version text.
            case UPDATE_ERROR:
                pb_aboutvshow_detecting.setVisibility(View.GONE);
                tv_check_info.setText(getString(R.string.aboutvshow_errorupdate));
                resetCheckPanelDelayed();
                break;
            case UPDATE_NON:
                pb_aboutvshow_detecting.setVisibility(View.GONE);
                tv_check_info.setText(getString(R.string.aboutvshow_nonupdate));
                resetCheckPanelDelayed();
                break;
            }
        }

    };

    private void initView() {
        btn_checkupdate = (MyButton) findViewById(R.id.btn_checkupdate);
        rl_checkdialog = (RelativeLayout) findViewById(R.id.rl_checkdialog);
        tv_check_info = (MyTextView) findViewById(R.id.tv_check_info);
        tv_aboutvshow_version = (MyTextView) findViewById(R.id.tv_aboutvshow_version);
        pb_aboutvshow_detecting = (ProgressBar) findViewById(R.id.pb_aboutvshow_detecting);

        // For version name 1.4.2 this reads "V 1.4.2 " followed by the localized description
        // string.
        tv_aboutvshow_version.setText("V " + CommonTools.getAppVersionName() + " " + getString(R.string.aboutvshow_versiondesc));

        btn_checkupdate.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_checkupdate:
            CommonTools.trackEvent("更新", "my-setting-update-click");
            
            // The check only starts when a network is connected. Otherwise the network problem
            // toast is shown.
            if(CommonTools.isNetworkConnected()) {
                
                // The panel is made visible before the request, so the progress bar inside it
                // shows while the check runs.
                rl_checkdialog.setVisibility(View.VISIBLE);
                checkAppUpdate();
            }else {
                rl_checkdialog.setVisibility(View.INVISIBLE);
                ToastUtils2.showToast(AboutActivity.this, getString(R.string.message_checknet));
            }

            break;

        default:
            break;
        }
    }

    /**
     * UPDATE_ERROR is 0, the same value a freshly obtained Message has in what. A message sent
     * without its code being set is therefore read as an error.
     */
    private static final int UPDATE_HAS = 1;
    private static final int UPDATE_NON = 2;
    private static final int UPDATE_ERROR = 0;

    /**
     * Posts a 1500 ms delayed reset through the handler. It shows the button and version text
     * again and hides the check panel.
     */
    private void resetCheckPanelDelayed() {
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                btn_checkupdate.setVisibility(View.VISIBLE);
                rl_checkdialog.setVisibility(View.INVISIBLE);
                tv_aboutvshow_version.setVisibility(View.VISIBLE);

            }
        }, 1500);
    }

    /**
     * Skipped once the activity is finishing, so no dialog is attached to a window that is going
     * away.
     */
    private void showUpdateDialog(final StartUpBean.Body body) {
        if (!isFinishing()) {
            if (dialog == null) {
                dialog = new UpdateDialog(this, body);
                dialog.setListener(new UpdateDialog.UpdateDialogListener() {
                    @Override
                    public void onConfirmed(DialogInterface dialogInterface) {
                        // Opens the store through the helper when Google Play is installed.
                        // Otherwise it sends a view intent for the store web page.
                        if (CommonTools.isGooglePlayInstalled()) {
                            CommonTools.openAppStorePage(getApplicationContext());
                        }else {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.solrorel.me"));
                            startActivity(intent);
                        }

                        if (dialogInterface != null) {
                            dialogInterface.dismiss();
                        }
                        // With force_upgrade "1", both confirm and cancel finish the activity and
                        // end the process with status 1, so the user cannot keep using the app
                        // from this screen.
                        if ("1".equals(body.getForce_upgrade())) {
                            finish();
                            System.exit(1);
                        }
                    }

                    @Override
                    public void onCancelled(DialogInterface dialogInterface) {
                        if (dialogInterface != null) {
                            dialogInterface.dismiss();
                        }
                        if ("1".equals(body.getForce_upgrade())) {
                            finish();
                            System.exit(1);
                        }
                    }
                });
            }

            // A reused dialog is only shown again when it is not already on screen, so repeated
            // checks do not stack dialogs.
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
    }

    /**
     * Sends the OS version, brand plus model, network type and operator name as form fields. The
     * getters run in order inside one try, so if one throws, its key and every later key are
     * missing, but the request is still posted with the rest.
     */
    private void checkAppUpdate() {
        Map<String, String> map = new HashMap<String, String>();
        try {
            map.put("version_name", CommonTools.getOsVersion());
            map.put("device_name", CommonTools.getBrand() + CommonTools.getModel());
            map.put("network", NetworkUtils.getNetworkTypeName());
            map.put("operator_name", CommonTools.getNetworkOperatorName());
        } catch (Exception e) {
        }
        ApiClient.postForm(ApiUrls.baseUrl + ApiUrls.startUpPath, map, new ResponseCallback() {

            @Override
            public void onSuccess(int httpResponseCode, String jsonString) {
                // what starts at 0, which is UPDATE_ERROR. When the JSON parses to null, no branch
                // sets it, so that case also reaches the handler as an error.
                Message msg = Message.obtain();
                if (!TextUtils.isEmpty(jsonString)) {
                    StartUpBean bean = JsonUtils.fromJson(jsonString, StartUpBean.class);
                    if (bean != null) {
                        // Any head status other than 0 is reported as UPDATE_ERROR without reading
                        // the body.
                        if (bean.getHead().getStatus() == 0) { // 成功
                            StartUpBean.Body body = bean.getBody();
                            String version = body.getVersion(); // 平台版本号
                            // A forced upgrade opens the dialog whatever the version comparison
                            // would give.
                            if ("1".equals(body.getForce_upgrade())) { // 强制升级
                                pb_aboutvshow_detecting.setVisibility(View.GONE);
                                rl_checkdialog.setVisibility(View.INVISIBLE);
                                showUpdateDialog(body);
                            } else {
                                if (!TextUtils.isEmpty(version)) {
                                    // Versions are compared segment by segment as integers, so
                                    // "1.3.0" is newer than "1.2.10".
                                    // If a version cannot be parsed, no update is reported.
                                    boolean isNeedUpdate = false;
                                    try {
                                        isNeedUpdate = isNewerVersion(body.getVersion(), CommonTools.getAppVersionName());
                                    } catch (Exception e) {
                                    }

                                    if (isNeedUpdate) {
                                        pb_aboutvshow_detecting.setVisibility(View.GONE);
                                        rl_checkdialog.setVisibility(View.INVISIBLE);
                                        showUpdateDialog(body);
                                        // Returning here skips sendMessage, so no result text or
                                        // delayed panel reset follows the dialog.
                                        return;
                                    } else {
                                        msg.what = UPDATE_NON;
                                    }
                                } else {
                                    msg.what = UPDATE_NON;
                                }

                            }
                        } else {
                            msg.what = UPDATE_ERROR;
                        }
                    }
                } else {
                    msg.what = UPDATE_ERROR;
                }

                handler.sendMessage(msg);
            }

            // An HTTP failure is reported to the handler as an error.
            @Override
            public void onFailure(int httpResponseCode, Throwable error) {
                handler.sendEmptyMessage(UPDATE_ERROR);
            }
        });
    }

    /**
     * Missing trailing segments count as 0, so "1.2" against "1.2.0" gives false. For "2" against
     * "1.9.9" the loop stops at the first segment, where 2 > 1, and returns true; equal versions
     * return false. Spaces around a segment are trimmed. A segment such as "2-beta" makes
     * Integer.parseInt throw NumberFormatException.
     */
    static boolean isNewerVersion(String remote, String local) {
        String[] r = remote.split("\\.");
        String[] l = local.split("\\.");
        for (int i = 0; i < Math.max(r.length, l.length); i++) {
            int rv = i < r.length ? Integer.parseInt(r[i].trim()) : 0;
            int lv = i < l.length ? Integer.parseInt(l[i].trim()) : 0;
            if (rv != lv) {
                return rv > lv;
            }
        }
        return false;
    }
}
