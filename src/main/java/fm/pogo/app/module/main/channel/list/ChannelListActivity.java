/*
 * Opens the channel list screen with a toolbar title chosen by the caller; the hosted fragment
 * needs no arguments because it requests its data with no parameters.
 */
package fm.pogo.app.module.main.channel.list;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import fm.pogo.app.module.base.BaseActivity;
import fm.pogo.app.module.base.BaseFragment;

public class ChannelListActivity extends BaseActivity {
    public static void start(Context context, String name) {
        Intent intent = new Intent(context, ChannelListActivity.class);
        intent.putExtra("title", name);
        context.startActivity(intent);
    }

    @Override
    public BaseFragment createFragment() {
        return ChannelListFragment.newInstance();
    }

    @Override
    public String getToolbarTitle() {
        String title = getIntent().getStringExtra("title");
        // Falls back to "" when the title extra is missing or empty.
        return TextUtils.isEmpty(title) ? "":title;
    }
}
