/*
 * Hosts four vertical seek bars (skin, bright, face, eye) that edit a beauty parameter set and
 * forward each change to a BeautyBoardListener with a numeric tag. Edits go either into a default
 * set that is shared by every board through a static field and persisted in AppSettings as a
 * string, or into a temporary set supplied by the caller. The constructor inflates the layout,
 * loads the default set into the bars and only then registers the seek bar listener.
 * setTempBeautyParam and restoreDefaultBeauty switch between the two sets, and saveBeautyParam
 * writes back only the default set.
 */
package com.solrorel.me.ui.widgets;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrorel.me.R;
import com.solrorel.me.bean.StickerBean;
import com.solrorel.me.tools.AppSettings;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.ui.VerticalSeekBar;

public class BeautyEditBoard extends RelativeLayout {

    private String logTag = "BeautyEditBoard";

    private LinearLayout rootLayout;
    private ImageView clearButton;
    private ImageView skinIcon;
    private ImageView brightIcon;
    private ImageView faceIcon;
    private ImageView eyeIcon;
    private TextView clearText;
    private TextView skinText;
    private TextView brightText;
    private TextView faceText;
    private TextView eyeText;

    private VerticalSeekBar skinSeekBar;
    private VerticalSeekBar brightSeekBar;
    private VerticalSeekBar faceSeekBar;
    private VerticalSeekBar eyeSeekBar;

    private BeautyBoardListener listener;
    /**
     * Key under the "beautyParam" group in AppSettings; initBeautyParam reads it and
     * saveBeautyParam writes it, so both must keep using the same pair.
     */
    private String paramKey = "beautifyParamValue";

    /**
     * Set once initBeautyParam has run; saveBeautyParam writes nothing before that.
     */
    private boolean initialized = false;

    /**
     * Static, so every board edits and saves the same instance; a change made on one board is seen
     * by all others.
     */
    private static StickerBean.BeautyBean defaultBeautyParam = null;
    private StickerBean.BeautyBean tempBeautyParam = null;

    /**
     * True while seek bar edits go to defaultBeautyParam; false after setTempBeautyParam, when
     * they go to tempBeautyParam instead.
     */
    private boolean usingDefaultParam = true;

    public BeautyEditBoard(Context context) {
        this(context, null);
    }

    public BeautyEditBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * The clear button puts all four bars back to 0; rootLayout shares this listener, but its id
     * matches no case, so its clicks change nothing.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_beauty_edit_clear:
                    skinSeekBar.setBeautyValue(0);
                    brightSeekBar.setBeautyValue(0);
                    faceSeekBar.setBeautyValue(0);
                    eyeSeekBar.setBeautyValue(0);
                default:
                    break;
            }
        }
    };

    //调整美颜参数的seekbar监听
    private VerticalSeekBar.BeautyValueListener seekBarListener = new VerticalSeekBar.BeautyValueListener() {
        @Override
        public void onValueChanged(VerticalSeekBar seekBar, final float value) {
            // While the shared default set is null (after clearDefaultBeautyParam), moves are
            // neither stored nor reported, even in temporary mode.
            if (defaultBeautyParam != null) {
                // Tags 1-4 stand for skin, bright, face, eye, matching applyBeautyParams. An
                // unmatched id would be reported with tag 0.
                int beautyTag = 0;
                switch (seekBar.getId()) {
                    case R.id.seekbar_beauty_edit_skin:
                        beautyTag = 1;
                        // In temporary mode with no temporary bean, the value is not stored
                        // anywhere but is still reported to the listener below.
                        if (usingDefaultParam) {
                            defaultBeautyParam.skin = value;
                        } else {
                            if (tempBeautyParam != null) {
                                tempBeautyParam.skin = value;
                            }
                        }
                        break;
                    case R.id.seekbar_beauty_edit_bright:
                        beautyTag = 2;
                        if (usingDefaultParam) {
                            defaultBeautyParam.bright = value;
                        } else {
                            if (tempBeautyParam != null) {
                                tempBeautyParam.bright = value;
                            }
                        }
                        break;
                    case R.id.seekbar_beauty_edit_face:
                        beautyTag = 3;
                        if (usingDefaultParam) {
                            defaultBeautyParam.face = value;
                        } else {
                            if (tempBeautyParam != null) {
                                tempBeautyParam.face = value;
                            }
                        }
                        break;
                    case R.id.seekbar_beauty_edit_eye:
                        beautyTag = 4;
                        if (usingDefaultParam) {
                            defaultBeautyParam.eye = value;
                        } else {
                            if (tempBeautyParam != null) {
                                tempBeautyParam.eye = value;
                            }
                        }
                        break;
                }
                if (listener != null) {
                    listener.onBeautyValueChanged(beautyTag, value);
                }
            }
        }
    };

    /**
     * Inflating with this as parent attaches the layout directly under the board; the casts assume
     * the layout's views have these types.
     */
    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.beauty_edit_board, this);

        rootLayout = (LinearLayout) rootView.findViewById(R.id.ll_beauty_board_root);
        clearButton = (ImageView) rootView.findViewById(R.id.iv_beauty_edit_clear);
        skinSeekBar = (VerticalSeekBar) rootView.findViewById(R.id.seekbar_beauty_edit_skin);
        brightSeekBar = (VerticalSeekBar) rootView.findViewById(R.id.seekbar_beauty_edit_bright);
        faceSeekBar = (VerticalSeekBar) rootView.findViewById(R.id.seekbar_beauty_edit_face);
        eyeSeekBar = (VerticalSeekBar) rootView.findViewById(R.id.seekbar_beauty_edit_eye);
        skinIcon = (ImageView) rootView.findViewById(R.id.iv_beauty_edit_skin);
        brightIcon = (ImageView) rootView.findViewById(R.id.iv_beauty_edit_bright);
        faceIcon = (ImageView) rootView.findViewById(R.id.iv_beauty_edit_face);
        eyeIcon = (ImageView) rootView.findViewById(R.id.iv_beauty_edit_eye);

        clearText = (TextView) rootView.findViewById(R.id.tv_beauty_edit_clear);
        brightText = (TextView) rootView.findViewById(R.id.tv_beauty_edit_bright);
        faceText = (TextView) rootView.findViewById(R.id.tv_beauty_edit_face);
        eyeText = (TextView) rootView.findViewById(R.id.tv_beauty_edit_eye);
        skinText = (TextView) rootView.findViewById(R.id.tv_beauty_edit_skin);

        // Runs before the bar listeners are registered, so the bars already hold the loaded values
        // when seekBarListener is attached.
        initBeautyParam();

        clearButton.setOnClickListener(clickListener);
        rootLayout.setOnClickListener(clickListener);
        skinSeekBar.setBeautyValueListener(seekBarListener);
        brightSeekBar.setBeautyValueListener(seekBarListener);
        faceSeekBar.setBeautyValueListener(seekBarListener);
        eyeSeekBar.setBeautyValueListener(seekBarListener);
    }

    /**
     * With no shared set, reloads it from settings, which also refills the bars in default mode;
     * otherwise does nothing unless a listener is set. In temporary mode it reports the bars'
     * current values directly as tags 1 to 4 rather than reading tempBeautyParam.
     */
    public void applyBeautyParams() {
        Logger.debug(logTag, "applyBeautyParams");
        if (defaultBeautyParam == null) {
            initBeautyParam();
        } else {
            if (listener != null) {
                if (usingDefaultParam) {
                    setBeautyParam(defaultBeautyParam);
                } else {
                    listener.onBeautyValueChanged(1, skinSeekBar.getmCurrentBeautyValue());
                    listener.onBeautyValueChanged(2, brightSeekBar.getmCurrentBeautyValue());
                    listener.onBeautyValueChanged(3, faceSeekBar.getmCurrentBeautyValue());
                    listener.onBeautyValueChanged(4, eyeSeekBar.getmCurrentBeautyValue());
                }
            }
        }
    }

    /**
     * The bean must be non-null, because setBeautyParam reads its fields at once; later bar moves
     * write into this same instance.
     */
    public void setTempBeautyParam(StickerBean.BeautyBean bean) {
        usingDefaultParam = false;
        tempBeautyParam = bean;
        setBeautyParam(tempBeautyParam);
    }

    /**
     * Does nothing when already in default mode; otherwise the bars are refilled from the shared
     * set, which must be non-null at this point.
     */
    public void restoreDefaultBeauty() {
        if (!usingDefaultParam) {
            usingDefaultParam = true;
            setBeautyParam(defaultBeautyParam);
        }
    }

    /**
     * An empty or missing stored string gives a fresh default bean, otherwise the bean is parsed
     * from the stored string. The bars are refilled only in default mode, so a temporary set shown
     * on screen stays in place.
     */
    private void initBeautyParam() {
        Logger.debug(logTag, "initBeautyParam");
        String paramString = AppSettings.getInstance().getString("beautyParam", paramKey, null);
        if (TextUtils.isEmpty(paramString)) {
            defaultBeautyParam = StickerBean.BeautyBean.createDefaultBean();
        } else
            defaultBeautyParam = StickerBean.BeautyBean.createFromJson(paramString);
        if (usingDefaultParam) {
            setBeautyParam(defaultBeautyParam);
        }
        initialized = true;
    }

    /**
     * Copies the bean's four values into the bars in skin, bright, face, eye order; a null bean is
     * not accepted.
     */
    private void setBeautyParam(StickerBean.BeautyBean bean) {
        skinSeekBar.setBeautyValue(bean.skin);
        brightSeekBar.setBeautyValue(bean.bright);
        faceSeekBar.setBeautyValue(bean.face);
        eyeSeekBar.setBeautyValue(bean.eye);
    }

    /**
     * Only the shared default set is saved, in its toString form, so values edited in temporary
     * mode are never persisted here.
     */
    public void saveBeautyParam() {
        if (initialized && defaultBeautyParam != null) {
            AppSettings.getInstance().setString("beautyParam", paramKey, defaultBeautyParam.toString());
        }
    }

    public void setBeautyEditBoardListener(BeautyBoardListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        Logger.debug(logTag, "BeautyEditBoard  onSizeChanged " + width + "  " + height);
        // Zero sizes are skipped. For example, 1080 by 300 gives 300 / 1080 ≈ 0.28, below 0.34, so
        // the icons are hidden; this class never makes them visible again.
        if (width > 0 && height > 0) {
            if (height < 180 || (height * 1.0f / width < 0.34)) {
                brightIcon.setVisibility(View.GONE);
                eyeIcon.setVisibility(View.GONE);
                skinIcon.setVisibility(View.GONE);
                faceIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Switches to white icons and labels over a dark background colour; the bars themselves are
     * not restyled.
     */
    public void applyLiveStyle() {
        clearButton.setColorFilter(Color.WHITE);
        skinIcon.setColorFilter(Color.WHITE);
        brightIcon.setColorFilter(Color.WHITE);
        faceIcon.setColorFilter(Color.WHITE);
        eyeIcon.setColorFilter(Color.WHITE);

        clearText.setTextColor(Color.WHITE);
        brightText.setTextColor(Color.WHITE);
        skinText.setTextColor(Color.WHITE);
        faceText.setTextColor(Color.WHITE);
        eyeText.setTextColor(Color.WHITE);

        rootLayout.setBackgroundColor(getContext().getResources().getColor(R.color.c_cc000000));
    }

    /**
     * beautyTag is 1 for skin, 2 for bright, 3 for face and 4 for eye, or 0 when the seek bar id
     * matches none of these.
     */
    public interface BeautyBoardListener {
        void onBeautyValueChanged(int beautyTag, float value);
    }

    /**
     * Returns the shared instance itself, so edits made through it also change what every board
     * shows and saves.
     */
    public static StickerBean.BeautyBean getmDefaultBeautyParam() {
        return defaultBeautyParam;
    }

    /**
     * Affects every board, because the field is static. The next applyBeautyParams reloads from
     * settings.
     */
    public void clearDefaultBeautyParam() {
        defaultBeautyParam = null;
    }
}
