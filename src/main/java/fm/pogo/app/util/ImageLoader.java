package fm.pogo.app.util;

import android.text.TextUtils;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Loads the app's pictures through Fresco.
 */
public final class ImageLoader {
    private ImageLoader() {
    }

    /** An empty URL leaves the view's placeholder. */
    public static void load(SimpleDraweeView view, String url) {
        // TextUtils.isEmpty is also true for null, so a missing URL also keeps the placeholder.
        if (!TextUtils.isEmpty(url)) {
            view.setImageURI(url);
        }
    }
}
