/*
 * Shows a user's avatar full screen from two image URLs passed in the intent as
 * "user_avatar_small" and "user_avatar_big". With no big URL the PhotoView shows the default
 * avatar; otherwise the small image is displayed at once while the big one loads in the background
 * and then replaces it. A PhotoViewAttacher wraps the PhotoView, and a tap on the root layout or
 * outside the photo closes the screen. onDestroy releases the attacher.
 */
package com.solrorel.me.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.roundedimageview.RoundedImageView;
import com.solrorel.me.R;
import com.solrorel.me.tools.ImageOptions;
import com.solrorel.me.ui.BaseActivity;
import com.solrorel.me.ui.widgets.photo.PhotoView;
import com.solrorel.me.ui.widgets.photo.PhotoViewAttacher;

/**
 * 查看用户头像
 */
public class UserheadActivity extends BaseActivity {

    /**
     * Made visible in both branches of initData, holding either the default drawable or the loaded
     * big bitmap.
     */
    private PhotoView iv_user_avatar_big;
    /**
     * Hidden once loading ends in any way (complete, failed, cancelled), or straight away when
     * there is no big URL.
     */
    private ProgressBar pb_avatar_loading;
    /**
     * Created in initData and cleaned up in onDestroy, so onDestroy relies on onCreate having
     * reached initData.
     */
    private PhotoViewAttacher mAttacher;
    /**
     * Shows the small avatar while the big one loads; hidden when the big image arrives or when
     * there is no big URL.
     */
    private RoundedImageView iv_user_avatar_small;

    @Override
    protected int setRequestWindowFeature() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Same window feature choice as the profile screen: activity transitions from LOLLIPOP on.
            return Window.FEATURE_ACTIVITY_TRANSITIONS;
        } else {
            return super.setRequestWindowFeature();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_avatar);
        setStatusT(findViewById(R.id.rl_userhead_root), R.color.c_ff000000);
        // initView must run first, because initData uses the views it looks up.
        initView();
        initData();
    }

    private void initView() {
        pb_avatar_loading = (ProgressBar) findViewById(R.id.pb_avatar_loading);
        this.iv_user_avatar_big = (PhotoView) findViewById(R.id.iv_user_avatar_big);
        iv_user_avatar_small = (RoundedImageView) findViewById(R.id.iv_user_avatar_small);
        // Tapping the root layout closes the viewer; ExitTapListener does the same for taps
        // outside the photo.
        findViewById(R.id.rl_userhead_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initData() {
        mAttacher = new PhotoViewAttacher(iv_user_avatar_big);
        mAttacher.setPhotoViewListener(new ExitTapListener());
        Intent intent = getIntent();
        String user_avatar_big = intent.getStringExtra("user_avatar_big");
        String user_avatar_small = intent.getStringExtra("user_avatar_small");
        // Example: an empty or missing "user_avatar_big" extra shows R.drawable.default_avatar
        // even when a small URL was passed, and the small view stays hidden.
        if (TextUtils.isEmpty(user_avatar_big)) {
            iv_user_avatar_big.setVisibility(View.VISIBLE);
            iv_user_avatar_big.setImageResource(R.drawable.default_avatar);
            iv_user_avatar_small.setVisibility(View.GONE);
            pb_avatar_loading.setVisibility(View.GONE);
        } else {
            // The small image goes straight into its view, so a picture is on screen while the big
            // one downloads.
            ImageLoader.getInstance().displayImage(user_avatar_small, iv_user_avatar_small, ImageOptions.avatarOptions);
            // loadImage, unlike displayImage, is not bound to a view and hands the bitmap to this
            // listener, which decides when to swap the views.
            ImageLoader.getInstance().loadImage(user_avatar_big, ImageOptions.bigImageOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    // Only the spinner hides, so the small avatar remains the visible picture.
                    pb_avatar_loading.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    pb_avatar_loading.setVisibility(View.GONE);
                    iv_user_avatar_big.setImageBitmap(bitmap);
                    iv_user_avatar_big.setVisibility(View.VISIBLE);
                    // The small placeholder is hidden so only the full-size image remains.
                    iv_user_avatar_small.setVisibility(View.GONE);

                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    pb_avatar_loading.setVisibility(View.GONE);
                }
            });
        }

    }

    /**
     * Taps on the photo itself do nothing; only taps outside it close the viewer.
     */
    private class ExitTapListener implements PhotoViewAttacher.PhotoViewListener {

        @Override
        public void onViewTap(View view, float x, float y) {
        }

        @Override
        public void onOutsideTap() {
            // 点击退出PhotoView
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 销毁mAttacher
        mAttacher.cleanup();
    }


}
