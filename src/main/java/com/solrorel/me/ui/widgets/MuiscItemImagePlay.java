/*
 * An ImageView whose background switches between a play drawable and a pause drawable through
 * init(flag), where true selects pause.
 */
package com.solrorel.me.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.solrorel.me.R;

public class MuiscItemImagePlay extends ImageView {
	private boolean flag = false;

	public MuiscItemImagePlay(Context context, AttributeSet attrs) {
		super(context, attrs);
		// flag is still false here, so views built this way start with the play drawable. The
		// three-argument constructor leaves the background as it is.
		init(flag);
	}

	public MuiscItemImagePlay(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MuiscItemImagePlay(Context context) {
		this(context, null);
	}

	public void init(boolean flag) {
		if (flag) {
			// 正在播放;
			setBackgroundResource(R.drawable.more_music_pause);
		} else {
			setBackgroundResource(R.drawable.more_music_play);
		}
	}
}
