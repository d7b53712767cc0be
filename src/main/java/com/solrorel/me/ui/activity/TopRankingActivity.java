/*
 * Hosts one ranking list chosen by the "type" intent extra: "star", "newuser", "video" or
 * "activity" each maps to its own fragment in fl_star. initTitle, called from super.onCreate,
 * reads the type and sets the matching title, or hides the title bar for "activity". onCreate then
 * picks the fragment, so the type must be read first. A Facebook SDK CallbackManager is created
 * per activity, exposed to other code and fed every activity result, which is also passed straight
 * to the fragment for the "activity" type.
 */
package com.solrorel.me.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.View;

import com.facebook.CallbackManager;
import com.solrorel.me.R;
import com.solrorel.me.ui.fragment.TopActivityFragment;
import com.solrorel.me.ui.fragment.TopNewUsersFragment;
import com.solrorel.me.ui.fragment.TopStarFragment;
import com.solrorel.me.ui.fragment.TopVideoFragment;
import com.solrorel.me.ui.widgets.TitleBar;

public class TopRankingActivity extends SwipeBackActivity
{
    private Fragment mFragment;
    private String type;
    private CallbackManager callbackManager;

    /**
     * Starts this screen with the ranking type in the "type" extra.
     */
    public static void start(Context context,String type){
        Intent intent = new Intent(context, TopRankingActivity.class);
        intent.putExtra("type",type);
        context.startActivity(intent);
    }

    /**
     * Also puts a "tag_id" extra, which this class does not read.
     */
    public static void start(Context context, String type, String tag_id) {
        Intent intent = new Intent(context, TopRankingActivity.class);
        intent.putExtra("type",type);
        intent.putExtra("tag_id", tag_id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setStatusT(findViewById(R.id.rl_star));
        // Created before the fragment is added so it is ready once getCallbackManager is called.
        callbackManager = CallbackManager.Factory.create();
        // type was set in initTitle during super.onCreate; a missing or unknown type adds no
        // fragment, leaving fl_star empty.
        if ("star".equals(type)) {
            initFragment(new TopStarFragment());
        } else if ("newuser".equals(type)) {
            initFragment(new TopNewUsersFragment());
        } else if ("video".equals(type)) {
            initFragment(new TopVideoFragment());
        } else if ("activity".equals(type)) {
            initFragment(new TopActivityFragment());
        }


    }

    @Override
    protected int getLayoutID()
    {
        return R.layout.activity_star;
    }

    @Override
    protected void initTitle(TitleBar titleBar)
    {
        super.initTitle(titleBar);
        type = getIntent().getStringExtra("type");
        if ("star".equals(type)){
            titleBar.getTitleView().setText(getResources().getString(R.string.superstar));
        } else if ("newuser".equals(type)){
            // The "newuser" and "video" titles are literal strings, while "star" uses a string
            // resource.
            titleBar.getTitleView().setText("New users");
        } else if ("video".equals(type)) {
            titleBar.getTitleView().setText("Video ranking");
        } else if ("activity".equals(type)){
            // For "activity" the whole title bar is hidden and no title is set.
            findViewById(R.id.titlebar).setVisibility(View.GONE);
        }
        titleBar.getBackButton();
    }


    private void initFragment(Fragment fragment)
    {
        // Kept so onActivityResult can forward results to this fragment.
        this.mFragment = fragment;
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_star, fragment, fragment.getClass().getSimpleName())
                .commit();
    }

    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the callback manager first; for the "activity" type it is also
        // passed straight to the fragment.
        if (getCallbackManager() != null)
            getCallbackManager().onActivityResult(requestCode, resultCode, data);

        if (type.equals("activity"))
            mFragment.onActivityResult(requestCode, resultCode, data);
    }
}
