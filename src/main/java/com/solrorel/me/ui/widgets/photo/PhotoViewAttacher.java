/*
 * Adds to the PhotoView library's attacher one listener that tells taps on the shown picture from
 * taps beside it; a PhotoView also gets a reference back to this attacher.
 */
package com.solrorel.me.ui.widgets.photo;

import android.graphics.RectF;
import android.view.View;
import android.widget.ImageView;

/**
 * chrisbanes' PhotoViewAttacher (pinch zoom, double tap, fling) with one listener for taps on
 * the photo and taps beside it.
 */
public class PhotoViewAttacher extends uk.co.senab.photoview.PhotoViewAttacher {

    public interface PhotoViewListener {
        void onViewTap(View view, float x, float y);

        void onOutsideTap();
    }

    public PhotoViewAttacher(ImageView imageView) {
        super(imageView);
        if (imageView instanceof PhotoView) {
            ((PhotoView) imageView).attacher = this;
        }
    }

    public void setPhotoViewListener(final PhotoViewListener listener) {
        setOnViewTapListener(new OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                RectF rect = getDisplayRect();
                // Only a tap inside the zoomed and panned display rect counts as on the picture:
                // with the rect spanning x 100 to 500, a tap at x=50 goes to onOutsideTap, as does
                // any tap while the rect is null.
                if (rect != null && rect.contains(x, y)) {
                    listener.onViewTap(view, x, y);
                } else {
                    listener.onOutsideTap();
                }
            }
        });
    }
}
