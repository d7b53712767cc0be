/*
 * Hosts a NearbyFragment in a swipe-back screen: start launches it, and onCreate creates a
 * Facebook CallbackManager and places the fragment in the fl_nearby container. Activity results
 * are passed on to that manager. A screen view is reported on each resume, and the shared video
 * player layer is released whenever the screen stops.
 */
package com.solrorel.me.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;

import com.facebook.CallbackManager;
import com.solrorel.me.R;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.VideoPlayerManager;
import com.solrorel.me.ui.fragment.NearbyFragment;
import com.solrorel.me.ui.widgets.TitleBar;

public class NearbyActivity extends SwipeBackActivity {
    private CallbackManager callbackManager;

    public static void start(Context context) {
        Intent intent = new Intent(context, NearbyActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusT(findViewById(R.id.rl_nearby));

        callbackManager = CallbackManager.Factory.create();

        initFragment(new NearbyFragment());
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommonTools.sendScreenView(this, "nearby-page");
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_nearby_layout;
    }

    /**
     * Exposes the single manager created in onCreate so other code running in this activity can
     * register callbacks on it.
     */
    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the Facebook manager, whatever its request code, so callbacks
        // registered on it receive theirs.
        if (getCallbackManager() != null) {
            getCallbackManager().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void initTitle(TitleBar titleBar) {
        super.initTitle(titleBar);
        titleBar.getTitleView().setText(getResources().getString(R.string.main_nearby));
        titleBar.getBackButton();
    }

    private void initFragment(Fragment fragment) {
        // Using replace rather than add empties the container first, so a recreated activity holds
        // one fragment instead of stacking a new one over a restored one; the tag is the class's
        // simple name.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_nearby, fragment, fragment.getClass().getSimpleName()).commit();
    }

    @Override
    protected void onStop() {
        super.onStop();
        VideoPlayerManager.getInstance().releaseLayer();
    }
}
