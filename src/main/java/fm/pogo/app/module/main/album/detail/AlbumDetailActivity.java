/*
 * Opens an album's detail screen: start packs the album id and title into the launching Intent,
 * and the activity later reads them back, the id to build the content fragment and the title for
 * the toolbar.
 */
package fm.pogo.app.module.main.album.detail;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import fm.pogo.app.module.base.BaseActivity;
import fm.pogo.app.module.base.BaseFragment;

public class AlbumDetailActivity extends BaseActivity {

    public static void start(Context ctx, String id, String title) {
        Intent intent = new Intent(ctx, AlbumDetailActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("title", title);
        ctx.startActivity(intent);
    }

    @Override
    public BaseFragment createFragment() {
        String id = getIntent().getStringExtra("id");
        return AlbumDetailFragment.newInstance(id);
    }

    @Override
    public String getToolbarTitle() {
        String title = getIntent().getStringExtra("title");
        // A missing or empty title extra yields an empty string, so the toolbar never receives
        // null.
        return TextUtils.isEmpty(title) ? "" : title;
    }
}
