/*
 * Hosts a user profile screen: start() passes the profile id as the "u_id" extra, and onCreate
 * creates a Facebook CallbackManager and a ShareBoard built on it, then picks the fragment to
 * show. checkWho compares u_id with the logged-in user's id and decides between UserCenterFragment
 * for one's own profile and OtherUserCenterFragment for anyone else, placed in the fl_usercenter
 * container. Fragments can reach the shared callback manager and share board through the getters,
 * and onActivityResult forwards results to the callback manager. onResume warns with a toast when
 * the device is offline.
 */
package com.solrorel.me.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.facebook.CallbackManager;
import com.solrorel.me.R;
import com.solrorel.me.tools.AppSettings;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.ShareBoard;
import com.solrorel.me.tools.ToastUtils2;
import com.solrorel.me.ui.fragment.OtherUserCenterFragment;
import com.solrorel.me.ui.fragment.UserCenterFragment;

public class UserCenterActivity  extends SwipeBackActivity {
    private static final String TAG = UserCenterActivity.class.getSimpleName();

    /**
     * Created in onCreate before ShareBoard, which is built on it; onActivityResult uses it once
     * the share board exists.
     */
    private CallbackManager callbackManager;
    private ShareBoard shareBoard;
    /**
     * Profile id read from the launching intent in initView; for a logged-in viewer, null or empty
     * means their own profile.
     */
    private String u_id;

    /**
     * 打开用户主页
     *
     * @param context 上下文
     * @param user_id 用户id
     */
    public static void start(Context context, String user_id) {
        // The "u_id" key must match the one initView reads, or the screen treats the visit as the
        // viewer's own profile.
        Intent intent = new Intent(context, UserCenterActivity.class);
        intent.putExtra("u_id", user_id);
        context.startActivity(intent);
    }

    @Override
    protected int setRequestWindowFeature() {
        // From LOLLIPOP on, FEATURE_ACTIVITY_TRANSITIONS replaces whatever the base class requests;
        // older versions keep the base value.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            return Window.FEATURE_ACTIVITY_TRANSITIONS;
        } else {
            return super.setRequestWindowFeature();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusT(findViewById(R.id.rl_user_center));
        // Must exist before ShareBoard is constructed, since the board takes this manager.
        callbackManager = CallbackManager.Factory.create();
        shareBoard = new ShareBoard(callbackManager);
        initView();

        CommonTools.sendScreenView(this, "user-page");
    }

    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    public ShareBoard getShareBoard() {
        return shareBoard;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (null != shareBoard) {

            // Hands the result to the Facebook SDK so a pending login or share callback receives
            // it.
            callbackManager.onActivityResult(requestCode, resultCode, data);

            if (119 == requestCode) {
                if (4 != AppSettings.getInstance().getUser().getLoginType() && CommonTools.hasUserId() && !TextUtils.isEmpty(AppSettings.getInstance().getPathVsuss())) {
                }
            }
        }
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_user_center;
    }
    @Override
    public void onClickBtnBack(View v) {
        onBackPressed();
    }

    @Override
    protected void onResume() {
        // Lets Universal Image Loader continue loading tasks that were paused while the screen was
        // away.
        ImageLoader.getInstance().resume();
        Logger.log(TAG, "imageloader onResume");
        // 如果未联网提示用户
        if (!CommonTools.isNetworkConnected()) {
            ToastUtils2.showToast(UserCenterActivity.this, getString(R.string.message_checknet));
        }
        checkWho();
        super.onResume();
    }

    private void initView() {
        u_id = getIntent().getStringExtra("u_id");
        // Example: logged in as "42" with u_id "42" or empty gives UserCenterFragment; u_id "7"
        // gives OtherUserCenterFragment; with no one logged in the other-user fragment is always
        // used.
        if (checkWho()) {
            initFragment(new UserCenterFragment());
        } else {
            initFragment(new OtherUserCenterFragment());
        }
    }


    /**
     * 将fragment显示在ui中
     *
     * @param rootFragment
     */
    private void initFragment(Fragment rootFragment) {
        // replace removes any fragment already in fl_usercenter, and the class simple name becomes
        // the tag, so the fragment can be found with findFragmentByTag.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_usercenter, rootFragment, rootFragment.getClass().getSimpleName()).commit();
    }


    /**
     * Returns false whenever no user is logged in, whatever u_id holds.
     */
    private boolean checkWho() {
        boolean userself = false;
        if (CommonTools.hasUserId()) {//已登录,且u_id为空、当前用户id为空或两者相同时视为本人
            if (!TextUtils.isEmpty(u_id)) {
                String my_user_id = AppSettings.getInstance().getUser().getUser_id();
                if (TextUtils.isEmpty(my_user_id) || (u_id.equals(my_user_id))) {
                    userself = true;
                }
            } else {
                userself = true;
            }
        }
        return userself;
    }
}
