/*
 * An ImageView that, once its attacher field is set, calls attacher.update after each
 * setImageDrawable or setImageResource.
 */
package com.solrorel.me.ui.widgets.photo;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that a PhotoViewAttacher makes zoomable; a new image updates the attacher.
 */
public class PhotoView extends ImageView {

    /**
     * Package-private and set from outside this class; until then it is null and image changes
     * skip the update.
     */
    PhotoViewAttacher attacher;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (attacher != null) {
            attacher.update();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (attacher != null) {
            attacher.update();
        }
    }
}
