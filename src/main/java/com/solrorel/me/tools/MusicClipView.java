/*
 * Composite RelativeLayout that inflates the music clip layout and shows a range seek bar for
 * picking a clip window in milliseconds, an MV button and a shoot area. bindMusic attaches a
 * track: it sets the bar's range from the track's duration string, caps the initial selection at
 * 60 seconds, enables or disables editing and shooting by whether the track is playing, and shows
 * the MV button only for MV tracks. Debounced clicks on the two controls forward the bound track
 * to the OnMusicClipListener given to setListener.
 */
package com.solrorel.me.tools;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrorel.me.MainApplication;
import com.solrorel.me.R;
import com.solrorel.me.bean.MoreMusicBean;
import com.solrorel.me.ui.activity.VideoEditActivity;
import com.solrorel.me.ui.widgets.ClickDebounce;
import com.solrorel.me.ui.widgets.MusicRangeSeekBar;

public class MusicClipView extends RelativeLayout{

    private ImageView shootImage;

    /**
     * Both callbacks receive the track from the latest bindMusic call, or null if none has been
     * bound yet.
     */
    public interface OnMusicClipListener {
        void onMvClick(MoreMusicBean.MoreMusic moreMusic);

        void onShootClick(MoreMusicBean.MoreMusic moreMusic);
    }

    private String logTag = "MusicClipView";
    private MusicRangeSeekBar<Integer> rangeSeekBar;
    private Button mvButton;
    private RelativeLayout shootLayout;
    private TextView shootTipText;

    /**
     * Only the simple class name of VideoEditActivity selects the second tip; any other value,
     * null included, gets the default tip.
     */
    public void setFromPage(String from){
        if(null != shootTipText){
            if(VideoEditActivity.class.getSimpleName().equals(from)){
                shootTipText.setText(getResources().getString(R.string.more_music_shoot_tip2));
            }else{
                shootTipText.setText(getResources().getString(R.string.more_music_shoot_tip));
            }
        }

    }

    public MusicClipView(Context context) {
        super(context);
        initView(context);
    }

    public MusicClipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context );
    }

    public MusicClipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context );
    }

    private MoreMusicBean.MoreMusic music;

    /**
     * The layout is inflated without attaching and then added, so it becomes a child of this view;
     * every constructor runs this so the fields below are never null afterwards.
     */
    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_music_clip, this, false);
        addView(view);

        rangeSeekBar = (MusicRangeSeekBar<Integer>)findViewById(R.id.rsb_music_clip);
        // 1 * 60 * 1000 = 60000 ms, the same one-minute cap bindMusic applies to the initial
        // selection.
        rangeSeekBar.configure(0, 1 * 60 * 1000, MainApplication.getAppContext());

        mvButton = (Button)findViewById(R.id.btn_more_music_mv);
        shootLayout = (RelativeLayout)findViewById(R.id.rl_more_music_shoot);
        shootImage = (ImageView)findViewById(R.id.iv_more_music_shoot);
        shootTipText = (TextView)findViewById(R.id.tv_more_music_shoot_tip);

        mvButton.setOnClickListener(clickListener);
        shootLayout.setOnClickListener(clickListener);
    }


    public void setProgress(int msec){
        rangeSeekBar.setProgressValue(msec);
    }

    private OnMusicClipListener listener;
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // A click that ClickDebounce reports as too fast is dropped entirely.
            if(!ClickDebounce.isFastClick()){
                switch (v.getId()){
                    case R.id.btn_more_music_mv:
                        if(listener != null){
                            listener.onMvClick(music);
                        }
                        break;
                    case R.id.rl_more_music_shoot:
                        if(listener != null){
                            listener.onShootClick(music);
                        }
                        break;
                }
            }

        }
    };



    /**
     * Every visual state is set explicitly on each call, so binding a new track fully replaces the
     * previous track's appearance.
     */
    public void bindMusic(MoreMusicBean.MoreMusic ist, MusicRangeSeekBar.OnRangeChangeListener<Integer> changeListener) {

        music = ist;

        int duration = 60 * 1000;
        String maxTime = music.getDuration();

        rangeSeekBar.setOnRangeSeekBarChangeListener(changeListener);
        Logger.d(logTag, "maxTime:" + maxTime);

        // Only a playing track lets the range be edited and the shoot area be clicked;
        // setClickable(false) here overrides the clickability that setOnClickListener turned on in
        // initView.
        if(music.isPlaying()){
            rangeSeekBar.setIsEdit(true);
            shootTipText.setTextColor(getResources().getColor(R.color.more_music_shoot_tip_color));
            shootLayout.setClickable(true);
            shootLayout.setBackgroundResource(R.drawable.selector_more_music_shoot_bg);
            shootImage.setImageResource(R.drawable.more_music_shoot);
        }else{
            rangeSeekBar.setIsEdit(false);
            shootLayout.setBackgroundResource(R.drawable.shape_music_clip_unselector);
            shootTipText.setTextColor(getResources().getColor(R.color.textcolor_666));
            shootLayout.setClickable(false);
            shootImage.setImageResource(R.drawable.more_music_shoot_unselector);

        }

        try {
            // Duration is in milliseconds: "45000" gives range and selection 0..45000, while
            // "90000" gives range 0..90000 with selection capped at 0..60000. An empty value
            // collapses the range to 0 and disables the bar; a non-numeric value throws before
            // resetRange, so the bar keeps its earlier range.
            if(!TextUtils.isEmpty(maxTime)){
                duration = Integer.parseInt(maxTime);
                rangeSeekBar.resetRange(0, duration);

                if(duration <= 60 * 1000){
                    rangeSeekBar.setSelectedMaxValue(duration);
                }else{
                    rangeSeekBar.setSelectedMaxValue(60 * 1000);
                }
                rangeSeekBar.setSelectedMinValue(0);
                rangeSeekBar.setEnabled(true);
            }else{
                rangeSeekBar.resetRange(0, 0);
                rangeSeekBar.setSelectedMaxValue(0);
                rangeSeekBar.setSelectedMinValue(0);
                rangeSeekBar.setEnabled(false);
            }
        }catch (Exception e){
        }


        // Reset first so an MV button shown for an earlier track does not stay visible.
        mvButton.setVisibility(GONE);
        shootLayout.setVisibility(VISIBLE);
        RelativeLayout.LayoutParams lp = (LayoutParams) shootLayout.getLayoutParams();

        // MV tracks leave a 116 dp left margin for the button beside the shoot area; other tracks
        // get symmetric 38 dp side margins.
        if(music.isMv()){
            mvButton.setVisibility(VISIBLE);

            lp.setMargins(DensityUtils.dp2px(getContext(), 116),
                    DensityUtils.dp2px(getContext(), 13),
                    DensityUtils.dp2px(getContext(), 12), 0);
            shootLayout.setLayoutParams(lp);

        }else{
            lp.setMargins(DensityUtils.dp2px(getContext(), 38),
                    DensityUtils.dp2px(getContext(), 13),
                    DensityUtils.dp2px(getContext(), 38), 0);
        }
        shootLayout.setLayoutParams(lp);

    }

    /**
     * Replaces any earlier listener; null makes clicks do nothing.
     */
    public void setListener(OnMusicClipListener listener) {
        this.listener = listener;
    }
}
