/*
 * Stacks the content under the spinner and switches the two views' visibility. setLoading(true)
 * makes the content INVISIBLE, so it keeps its layout space. setLoading(false) only hides the
 * spinner and leaves the content as it was, so showContent is the call that reveals it again.
 */
package fm.pogo.app.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Holds a screen's content and a spinner over it: while loading, the spinner shows and the content
 * is hidden until showContent.
 */
public class LoadingView extends FrameLayout {
    private final ProgressBar progressBar;
    private View contentView;

    public LoadingView(Context context) {
        super(context);
        progressBar = new ProgressBar(context);
        progressBar.setVisibility(GONE);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setContentView(View contentView) {
        this.contentView = contentView;
        // Index 0 places the content below the progress bar in drawing order, because the progress
        // bar was added first in the constructor.
        addView(contentView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setLoading(boolean loading) {
        progressBar.setVisibility(loading ? VISIBLE : GONE);
        if (loading && contentView != null) {
            contentView.setVisibility(INVISIBLE);
        }
    }

    public void showContent() {
        progressBar.setVisibility(GONE);
        if (contentView != null) {
            contentView.setVisibility(VISIBLE);
        }
    }
}
