/*
 * Shows comment text whose links react to a tap while other touches fall through to the parent
 * row. The constructor installs the shared CommentMovementMethod, which claims only touches that
 * land on a ClickableSpan.
 */
package com.solrorel.me.ui.widgets;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The text of a comment, whose user links can be tapped while a tap elsewhere reaches the row.
 */
public class MyCommentContentTextView extends AppCompatTextView {

    public MyCommentContentTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMovementMethod(CommentMovementMethod.getInstance());
        // setMovementMethod makes a TextView clickable again, so these two calls must come after
        // it or taps would stop here.
        setClickable(false);
        setLongClickable(false);
    }

    /**
     * A LinkMovementMethod that handles only touches on a link, so other touches go to the
     * parent.
     */
    public static class CommentMovementMethod extends LinkMovementMethod {

        private static CommentMovementMethod instance;

        public static CommentMovementMethod getInstance() {
            if (instance == null) {
                instance = new CommentMovementMethod();
            }
            return instance;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getActionMasked();
            // Moves and cancels are not claimed, so scrolling in the parent keeps working.
            if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
                return false;
            }
            // Subtracting the padding and adding the scroll turns view coordinates into layout
            // coordinates for the offset lookup.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            Layout layout = widget.getLayout();
            int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
            ClickableSpan[] links = buffer.getSpans(offset, offset, ClickableSpan.class);
            if (links.length == 0) {
                Selection.removeSelection(buffer);
                return false;
            }
            // DOWN on a link only claims the gesture so that the UP arrives, and the click fires
            // on UP with the first span at that offset.
            if (action == MotionEvent.ACTION_UP) {
                links[0].onClick(widget);
            }
            return true;
        }
    }
}
