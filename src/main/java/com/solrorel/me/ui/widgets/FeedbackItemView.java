/*
 * A row widget that shows a feedback problem title beside a check box and flips the box each time
 * the row is tapped. The three-argument constructor inflates the row layout, then reads an
 * optional title resource from the feedbackItem attributes; setTitle can replace that text later.
 * The box itself is disabled, so its state changes only through onClick, check and
 * setCheckedState, and callers read it through isChecked or isCheckedState.
 */
package com.solrorel.me.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrorel.me.R;

public class FeedbackItemView extends RelativeLayout implements View.OnClickListener {


    private View contentView;

    private CheckBox checkBox;

    private TextView problemText;

    private RelativeLayout itemLayout;

    private int titleResId;

    public FeedbackItemView(Context context) {
        this(context, null);
    }

    public FeedbackItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedbackItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.feedbackItem);
        // When no title is given the default 0 leaves the text unset.
        titleResId = typedArray.getResourceId(R.styleable.feedbackItem_feedbackTitle, 0);
        if (titleResId != 0) {
            problemText.setText(titleResId);
        }
        typedArray.recycle();
    }

    private void initViews() {
        // With a root passed, View.inflate attaches the layout to this view and returns that root,
        // so contentView is this widget and the click listener set below covers the whole row.
        contentView = View.inflate(getContext(), R.layout.item_feedback, this);
        itemLayout = (RelativeLayout) contentView.findViewById(R.id.rl_feedback_item);
        problemText = (TextView) contentView.findViewById(R.id.tv_feedback_problem);
        checkBox = (CheckBox) findViewById(R.id.cb_feedback);
        // Disabled so the box takes no touches of its own and every tap reaches this row's onClick
        // instead.
        checkBox.setEnabled(false);
        contentView.setOnClickListener(this);
    }

    public void setTitle(String title){
        problemText.setText(title);
    }


    @Override
    public void onClick(View v) {
        // Inverts the current state, so two taps return the box to where it started.
        boolean checked = !checkBox.isChecked();
        checkBox.setChecked(checked);
    }

    public boolean isChecked (){
        return checkBox.isChecked();
    }

    /**
     * Gives the same result as isChecked.
     */
    public boolean isCheckedState() {
        return isChecked();
    }

    public void check(){
        checkBox.setChecked(true);
    }

    public void setCheckedState(boolean checked){
        checkBox.setChecked(checked);
    }

}
