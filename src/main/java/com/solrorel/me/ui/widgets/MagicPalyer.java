/*
 * Subclass of MagicView built from XML attributes; its surfaceChanged override passes the holder,
 * format and size straight to the superclass.
 */
package com.solrorel.me.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import com.melteTec.www.MagicView;

public class MagicPalyer extends MagicView
{

	public MagicPalyer(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}



	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		super.surfaceChanged(holder, format, w, h);
	}
}
