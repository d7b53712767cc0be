/*
 * Image view that shows a play or pause drawable as its background, depending on a playing flag.
 * setPlaying and its alias setPlayState store the flag and swap the background, and isPlaying
 * reads it back.
 */
package com.solrorel.me.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.solrorel.me.R;

public class MusicItemImagePlay extends ImageView {

    private boolean playing = false;
    public MusicItemImagePlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        // playing is still false here, so views built through this constructor or the context-only
        // one start with the play background; the three-argument constructor sets no background.
        setPlaying(isPlaying());
    }

    public MusicItemImagePlay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MusicItemImagePlay(Context context) {
        this(context,null);
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
        if (playing){
            this.setBackgroundResource(R.drawable.more_music_pause);
        }else{
            this.setBackgroundResource(R.drawable.more_music_play);
        }
    }

    public void setPlayState(boolean playing) {
        setPlaying(playing);
    }

    public boolean isPlaying() {
        return playing;
    }
}
