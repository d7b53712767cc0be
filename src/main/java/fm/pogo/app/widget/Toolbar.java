/*
 * Builds a horizontal bar in code, with a padded back label followed by the title text, both
 * centred vertically on the toolbar colour. Callers supply the title and the back click handler,
 * and the bar does nothing on back by itself.
 */
package fm.pogo.app.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import fm.pogo.app.R;
import fm.pogo.app.util.DensityUtils;

/**
 * The bar above a screen's content: a back button and the screen's title.
 */
public class Toolbar extends LinearLayout {
    private final TextView backView;
    private final TextView titleView;

    public Toolbar(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundResource(R.color.toolbar);
        // 12 dp is converted to pixels, so the back label's touch padding has the same physical
        // size at every density.
        int padding = DensityUtils.dpToPx(context, 12);
        backView = new TextView(context);
        backView.setText(R.string.back);
        backView.setPadding(padding, padding, padding, padding);
        titleView = new TextView(context);
        // The one-argument setTextSize takes scaled pixels (sp).
        titleView.setTextSize(18);
        addView(backView);
        addView(titleView);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setOnBackClickListener(View.OnClickListener listener) {
        backView.setOnClickListener(listener);
    }
}
