/*
 * Opens a channel detail screen: start packs a channel id and display name into the launching
 * intent, the id is handed on to the hosted fragment, and the name becomes the toolbar title.
 */
package fm.pogo.app.module.main.channel.detail;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import fm.pogo.app.module.base.BaseActivity;
import fm.pogo.app.module.base.BaseFragment;

/**
 * 分类
 */
public class ChannelDetailActivity extends BaseActivity {

    public static void start(Context context, String id, String name) {
        Intent intent = new Intent(context, ChannelDetailActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("title", name);
        context.startActivity(intent);
    }

    @Override
    public BaseFragment createFragment() {
        return ChannelDetailFragment.newInstance(getIntent().getStringExtra("id"));
    }

    @Override
    public String getToolbarTitle() {
        String title = getIntent().getStringExtra("title");
        // A missing or empty title extra yields "" so the toolbar is never given null.
        return TextUtils.isEmpty(title) ? "" : title;
    }
}
