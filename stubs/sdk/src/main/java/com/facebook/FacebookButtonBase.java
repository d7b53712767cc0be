package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;

/**
 * Stand-in for the Facebook SDK's FacebookButtonBase: a plain Button that takes its looks from its
 * layout, runs the subclass's internal click listener, and keeps the app's own click listener for
 * callExternalOnClickListener. The project never hosts it in a fragment, so it has none.
 */
public abstract class FacebookButtonBase extends Button {
    private OnClickListener internalOnClickListener;
    private OnClickListener externalOnClickListener;

    protected FacebookButtonBase(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes,
                                 String analyticsButtonCreatedEventName, String analyticsButtonTappedEventName) {
        // The two analytics event names are ignored; the real button logs them as app events when
        // it is created and tapped.
        super(context, attrs, defStyleAttr, 0);
        configureButton(context, attrs, defStyleAttr, defStyleRes == 0 ? getDefaultStyleResource() : defStyleRes);
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (internalOnClickListener != null) {
                    internalOnClickListener.onClick(v);
                } else {
                    callExternalOnClickListener(v);
                }
            }
        });
    }

    /**
     * Empty here, unlike the real SDK, which styles the button (background, icon, padding, text).
     */
    protected void configureButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    }

    protected int getDefaultStyleResource() {
        return 0;
    }

    protected abstract int getDefaultRequestCode();

    protected void setInternalOnClickListener(OnClickListener listener) {
        internalOnClickListener = listener;
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        externalOnClickListener = listener;
    }

    protected void callExternalOnClickListener(View v) {
        if (externalOnClickListener != null) {
            externalOnClickListener.onClick(v);
        }
    }

    public Fragment getFragment() {
        return null;
    }

    public android.app.Fragment getNativeFragment() {
        return null;
    }

    protected Activity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        throw new FacebookException("Unable to get Activity.");
    }
}
