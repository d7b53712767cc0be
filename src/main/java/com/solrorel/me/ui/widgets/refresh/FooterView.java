/*
 * Shows the pull-up load-more footer: a progress circle and a tip line whose text the owning
 * layout switches between loading, release and ready states. The content layout is inflated lazily
 * on the first attach to a window, so any show method called before then finds null views and does
 * nothing. showReady and hideProgressShowReady have identical bodies: both hide the progress
 * circle and set the ready text.
 */
package com.solrorel.me.ui.widgets.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.solrorel.me.R;
import com.solrorel.me.ui.widgets.CircleProgressBar;
import com.solrorel.me.ui.widgets.MyTextView;

/**
 * 上拉加载更多时显示的底部提示
 */
public class FooterView extends FrameLayout {
    /**
     * Root of the inflated footer layout; it stays null until the first attach and doubles as the
     * flag that inflation already happened.
     */
    private View contentView;
    private CircleProgressBar progressBar;
    private MyTextView tipView;

    public FooterView(Context context) {
        this(context, null);
    }

    public FooterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr);
    }

    protected void init(AttributeSet attrs, int defStyleAttr) {
        // In the layout editor preview the view skips its drawing setup.
        if (isInEditMode()) {
            return;
        }

        // Children may draw into the padding area, and clearing will-not-draw makes the
        // FrameLayout run its own onDraw.
        setClipToPadding(false);
        setWillNotDraw(false);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The content is inflated and added on the first attach only; later attaches keep it.
        if (contentView != null) {
            return;
        }
        contentView = View.inflate(getContext(), R.layout.layout_footer, null);
        progressBar = (CircleProgressBar) contentView.findViewById(R.id.pb_footer_loading);
        // The circle is set up without an arrow or background disc and starts hidden until
        // showLoading reveals it.
        progressBar.setShowArrow(false);
        progressBar.setCircleBackgroundEnabled(false);
        progressBar.setVisibility(View.GONE);
        tipView = (MyTextView) contentView.findViewById(R.id.tv_footer_tip);
        addView(contentView);
    }

    /**
     * The only state that shows the progress circle; it is called when a load-more request starts.
     */
    public void showLoading() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        if (tipView != null) {
            tipView.setText(getContext().getText(R.string.load_more_loading));
        }
    }

    /**
     * Hides the circle and prompts the user to let go, used once a drag passes the load threshold.
     */
    public void showRelease() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }

        if (tipView != null) {
            tipView.setText(getContext().getText(R.string.load_more_release));
        }
    }

    public void showReady() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (tipView != null) {
            tipView.setText(getContext().getText(R.string.load_more_ready));
        }
    }

    public void hideProgressShowReady() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }

        if (tipView != null) {
            tipView.setText(getContext().getText(R.string.load_more_ready));
        }
    }
}
