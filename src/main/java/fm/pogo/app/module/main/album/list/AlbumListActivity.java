/*
 * Opens a list of albums in one of three modes. Each start method puts a title and a distinct type
 * code into the Intent, plus the filter that mode needs: nothing for startList (type "0"), a
 * channel id and ordering for startByChannel (type "1"), and an album id for startByAlbum (type
 * "2"). createFragment forwards all four extras to the list fragment, passing any absent ones as
 * null, and the toolbar shows the title.
 */
package fm.pogo.app.module.main.album.list;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import fm.pogo.app.module.base.BaseActivity;
import fm.pogo.app.module.base.BaseFragment;

public class AlbumListActivity extends BaseActivity {

    public static void startList(Context ctx, String title) {
        Intent intent = new Intent(ctx, AlbumListActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("type", "0");
        ctx.startActivity(intent);
    }

    /**
     * The channelOrder argument travels under the key "by", the same name the fragment reads back.
     */
    public static void startByChannel(Context ctx, String id, String channelOrder, String title) {
        Intent intent = new Intent(ctx, AlbumListActivity.class);
        intent.putExtra("channelId", id);
        intent.putExtra("by", channelOrder);
        intent.putExtra("title", title);
        intent.putExtra("type", "1");
        ctx.startActivity(intent);
    }

    public static void startByAlbum(Context ctx, String albumId, String title) {
        Intent intent = new Intent(ctx, AlbumListActivity.class);
        intent.putExtra("albumId", albumId);
        intent.putExtra("title", title);
        intent.putExtra("type", "2");
        ctx.startActivity(intent);
    }

    @Override
    public BaseFragment createFragment() {
        return AlbumListFragment.newInstance(
                getIntent().getStringExtra("type"),
                getIntent().getStringExtra("channelId"),
                getIntent().getStringExtra("by"),
                getIntent().getStringExtra("albumId")
        );
    }

    @Override
    public String getToolbarTitle() {
        String title = getIntent().getStringExtra("title");
        // A missing or empty title extra becomes an empty string rather than null.
        return TextUtils.isEmpty(title) ? "" : title;
    }
}
