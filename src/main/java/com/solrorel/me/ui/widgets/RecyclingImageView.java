package com.solrorel.me.ui.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import androidx.appcompat.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * ImageView that tells RecyclingBitmapDrawable instances when they start and stop being shown.
 */
public class RecyclingImageView extends AppCompatImageView {

    public RecyclingImageView(Context context) {
        super(context);
    }

    public RecyclingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDetachedFromWindow() {
        // This has been detached from Window, so clear the drawable 所以清除可绘制
        setImageDrawable(null);
        // Clearing the drawable before detaching marks the old one as no longer in use.
        super.onDetachedFromWindow();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Keep hold of previous Drawable 拿着以前可绘制
        final Drawable previousDrawable = getDrawable();
        // Call super to set new Drawable 叫本设置新可绘制
        super.setImageDrawable(drawable);
        // Notify new Drawable that it is being displayed 提醒新Drawable正在显示
        notifyDrawable(drawable, true);
        // Notify old Drawable so it is no longer being displayed 提醒旧Drawable不再显示
        notifyDrawable(previousDrawable, false);
    }

    /**
     * Notifies the drawable that it's displayed state has changed.
     */
    private static void notifyDrawable(Drawable drawable, final boolean isDisplayed) {
        // Other drawable types are ignored; layer drawables are searched recursively so nested
        // bitmaps are reached.
        if (drawable instanceof RecyclingBitmapDrawable) {
            // The drawable is a RecyclingBitmapDrawable, so notify it			drawable是一个RecyclingBitmapDrawable，所以通知它
            ((RecyclingBitmapDrawable) drawable).setInUse(isDisplayed);
        } else if (drawable instanceof LayerDrawable) {
            // The drawable is a LayerDrawable, so recurse on each layer			drawable是LayerDrawable，所以在每层递归
            LayerDrawable layerDrawable = (LayerDrawable) drawable;
            for (int i = 0, z = layerDrawable.getNumberOfLayers(); i < z; i++) {
                notifyDrawable(layerDrawable.getDrawable(i), isDisplayed);
            }
        }
    }
}
