/*
 * Opens the image at the intent's data Uri, decoded near screen size, and lets the user drag and
 * pinch it under a square ClipView frame. It then saves the framed area as a JPEG. onCreate
 * decodes the bitmap and waits for srcPic's layout, and initClipView then fits and centres the
 * image under the frame. onTouch changes the shared matrix from a snapshot taken at each gesture
 * start. saveClip crops the window's drawn pixels at the frame and writes them through savaBitmap
 * to the caller's EXTRA_OUTPUT file or to a new file.
 */
package com.solrorel.me.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import androidx.appcompat.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solrorel.me.R;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.StoragePaths;
import com.solrorel.me.ui.BaseActivity;
import com.solrorel.me.ui.widgets.ClipView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ClipPictureActivity extends BaseActivity implements View.OnTouchListener {
    private ImageView srcPic;
    /**
     * matrix is the live transform shown on srcPic; savedMatrix is the snapshot each drag or pinch
     * is measured from.
     */
    private Matrix matrix = new Matrix();
    private Matrix savedMatrix = new Matrix();
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    /**
     * Gesture state: DRAG after one finger goes down, ZOOM after a second finger lands far enough
     * away, NONE after any finger lifts.
     */
    private int mode = NONE;

    private PointF start = new PointF();
    private PointF mid = new PointF();
    /**
     * The finger spacing when the pinch began, in pixels, used as the divisor for the zoom factor.
     */
    private float oldDist = 1f;
    public static final int RESULT = 200;

    private ClipView clipview;
    public int screenWidth = 0;// 屏幕分辨率宽度
    public int screenHeight = 0;
    /**
     * srcPic's top edge in screen coordinates, despite the name, set once after layout and added
     * to the crop's top offset.
     */
    private int viewHeight;
    /**
     * Where the crop is written if the caller passed EXTRA_OUTPUT; if null, a timestamped file in
     * the avatar folder is used.
     */
    private Uri outputUri = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clip_image_layout);
        setStatusT(findViewById(R.id.rl_clip_image_root));
        getWindowWH();
        Uri sourceUri = getIntent().getData();
        outputUri = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        bitmap = createBitmap(sourceUri, screenWidth, screenHeight);
        // Without a bitmap, a dialog closes the screen and onCreate returns early, so no touch
        // listener, ClipView or buttons are set up.
        if (bitmap == null) {
            DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            };
            AlertDialog.Builder builder = new AlertDialog.Builder(ClipPictureActivity.this);
            builder.setMessage("image does not exist!");
            builder.setPositiveButton("ok", ok).create().show();
            return;
        }
        srcPic = (ImageView) this.findViewById(R.id.src_pic);
        srcPic.setOnTouchListener(this);
        ViewTreeObserver observer = srcPic.getViewTreeObserver();
        // Screen position and frame setup need srcPic to be laid out, so they wait for the first
        // global layout pass.
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 这句很重要,用于避免重复回调此方法
                srcPic.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int[] location = new int[2];
                srcPic.getLocationOnScreen(location);
                viewHeight = location[1];
                // Top bar height 0 means the image centre is placed on the frame centre with no
                // extra vertical offset.
                initClipView(0, bitmap);
            }
        });

        ImageButton ibClipBack = (ImageButton) findViewById(R.id.ib_clip_back);
        ImageButton ibClipComplete = (ImageButton) findViewById(R.id.ib_clip_complete);

        ibClipBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ibClipComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A failed save still finishes, but with RESULT_CANCELED and null data.
                Intent intent = new Intent();
                Uri uri = saveClip();
                intent.setData(uri);
                setResult(uri != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, intent);
                finish();
            }
        });

    }

    private void getWindowWH() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    /**
     * Decodes twice: a bounds-only pass reads the size, then a second pass decodes with a sample
     * size. Any exception returns null, which onCreate treats as a missing image.
     */
    public Bitmap createBitmap(Uri sourceUri, int width, int height) {
        Bitmap destBitmap = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(getContentResolver().openInputStream(sourceUri), null, opts);
            int sourceImageWidth = opts.outWidth;
            int sourceImageHeight = opts.outHeight;

            int destImageWidth = sourceImageWidth;
            int destImageHeight = sourceImageHeight;
            double s = 0;
            // Scaling only applies when both sides reach the screen size; otherwise s stays 0 and
            // the full image is decoded.
            if (sourceImageWidth >= width && sourceImageHeight >= height) {
                if (sourceImageWidth > sourceImageHeight) {
                    s = (double) sourceImageWidth / width;
                    destImageWidth = width;
                    destImageHeight = (int) (sourceImageHeight / s);
                } else {
                    s = (double) sourceImageHeight / height;
                    destImageHeight = height;
                    destImageWidth = (int) (sourceImageWidth / s);
                }
            } else {
                s = 0;
            }

            // Example: a 4000x3000 image on a 1080x1920 screen gives s = 4000/1080 ≈ 3.70, so
            // inSampleSize is 4 and the decode is about 1000x750.
            opts.inSampleSize = 1 + (int) (s);
            opts.inJustDecodeBounds = false;
            opts.outHeight = destImageHeight;
            opts.outWidth = destImageWidth;
            destBitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(sourceUri), null, opts);
        } catch (Exception e) {
        }
        return destBitmap;
    }

    private Bitmap bitmap;

    /**
     * The frame is set to a 1:1 ratio, and once it is laid out the image is scaled and moved to
     * fill it.
     */
    private void initClipView(final int topBarHeight, final Bitmap image) {
        clipview = new ClipView(this);
        clipview.setCustomTopBarHeight(topBarHeight);
        clipview.setClipRatio(1.0);
        clipview.setOnClipLayoutListener(new ClipView.OnClipLayoutListener() {
            @Override
            public void onClipLayout() {
                clipview.layoutClip();
                float clip_view_height = clipview.getClipHeight();
                float clip_view_width = clipview.getClipWidth();
                float clip_diameter_x = clipview.getClipLeftMargin() + clip_view_width / 2.0f;
                float clip_diameter_y = clipview.getClipTopMargin() + clip_view_height / 2.0f;
                float image_width = image.getWidth();
                float image_height = image.getHeight();
                float scale_img;
                // The shorter image side is matched to the frame. For a 1000x750 image and an
                // 800x800 frame the scale is 800/750 ≈ 1.067, giving about 1067x800, which covers
                // the frame.
                if (image_width > image_height) {
                    scale_img = clip_view_height * 1.0f / image_height;
                } else {
                    scale_img = clip_view_width * 1.0f / image_width;
                }

                float image_diameter_x = image_width * scale_img / 2.0f;
                float image_diameter_y = image_height * scale_img / 2.0f + clipview.getCustomTopBarHeight();
                srcPic.setScaleType(ImageView.ScaleType.MATRIX);
                matrix.postScale(scale_img, scale_img);
                // Moves the scaled image so its centre lands on the frame centre: the shift is the
                // frame centre minus half the scaled size.
                matrix.postTranslate(clip_diameter_x - image_diameter_x, clip_diameter_y - image_diameter_y);
                srcPic.setImageMatrix(matrix);
                srcPic.setImageBitmap(image);
            }
        });
        RelativeLayout rl = (RelativeLayout) this.findViewById(R.id.rl_clip_view);
        rl.addView(clipview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ImageView view = (ImageView) v;
        // Masking removes the pointer-index bits, so a second finger's down or up event matches
        // the POINTER cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Each gesture is applied to this snapshot rather than stacked on the live matrix,
                // so moves don't add up twice.
                savedMatrix.set(matrix);
                start.set(event.getX(), event.getY());
                mode = DRAG;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                mode = NONE;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                oldDist = spacing(event);
                // Fingers closer than 10px don't start a pinch; this also keeps oldDist from being
                // near zero as a divisor.
                if (oldDist > 10f) {
                    savedMatrix.set(matrix);
                    midPoint(mid, event);
                    mode = ZOOM;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    matrix.set(savedMatrix);
                    matrix.postTranslate(event.getX() - start.x, event.getY() - start.y); // 平移
                } else if (mode == ZOOM) {
                    float newDist = spacing(event);
                    if (newDist > 10f) {
                        matrix.set(savedMatrix);
                        // The factor is relative to the pinch start: a spread from 100px to 150px
                        // gives 1.5, scaled about the starting midpoint.
                        float scale = newDist / oldDist;
                        matrix.postScale(scale, scale, mid.x, mid.y);// 縮放

                    }
                }
                break;
            default:
                break;
        }
        view.setImageMatrix(matrix);
        // Returning true consumes the touch so later move and up events of the same gesture reach
        // this listener.
        return true;
    }

    /**
     * 两点的距离
     */
    private float spacing(MotionEvent event) {
        // Uses pointers 0 and 1; it is only called on a second-finger down or while in ZOOM, so
        // two pointers are present.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 两点的中点
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Takes the crop from the whole window's drawn pixels, so it holds exactly what is on screen
     * inside the frame, shifted down by srcPic's screen top.
     */
    private Uri saveClip() {

        View view = getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap b = Bitmap.createBitmap(view.getDrawingCache(), clipview.getClipLeftMargin(), clipview.getClipTopMargin() + viewHeight,
                clipview.getClipWidth(), clipview.getClipHeight());
        Uri savedUri = savaBitmap(b);
        // The cache is released after the crop has been copied and saved.
        view.destroyDrawingCache();
        return savedUri;
    }

    /**
     * Writes the bitmap as a JPEG at quality 75 and recycles it in every path, so the caller must
     * not use b afterwards.
     */
    public Uri savaBitmap(Bitmap b) {
        Uri uri = null;
        File file = null;
        FileOutputStream fop = null;
        try {
            if (outputUri == null) {
                File folder = new File(StoragePaths.avatarPath);
                if (!folder.exists())
                    folder.mkdirs();
                file = new File(folder, System.currentTimeMillis() + ".jpg");
            } else {
                file = new File(outputUri.getPath());
            }

            Logger.info("piccrop", "filePath  " + file);
            fop = new FileOutputStream(file);
            // A false result from compress counts as a failed save, the same as an exception.
            if (!b.compress(Bitmap.CompressFormat.JPEG, 75, fop)) {
                file = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            file = null;
        } finally {
            try {
                if (fop != null) {
                    fop.flush();
                    fop.close();
                }
                b.recycle();
            } catch (IOException ex) {
                file = null;
            }
        }

        // A Uri is returned only when the file was written; otherwise the result is null.
        if (file != null) {
            uri = Uri.fromFile(file);
        }
        return uri;
    }
}
