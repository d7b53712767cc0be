/*
 * Dialog that shows a row of day icons and marks as selected each icon whose 1-based position
 * appears in the given days array; the close icon dismisses it and then calls the dismiss callback
 * if one is set.
 */
package com.solrorel.me.ui.widgets;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solrorel.me.R;

public class AwardDiamondDialog extends AlertDialog implements View.OnClickListener{

    private Context context;
    public interface DismissCallback {
        void onDismiss(DialogInterface dialog);
    }
    private DismissCallback onDismissCallback;
    private int[] checkedDays;

    public AwardDiamondDialog(Context context,int[] checkedDays) {
        super(context);
        this.context = context;
        this.checkedDays = checkedDays;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_popupwindow_award_diamond);
        ((ImageView) findViewById(R.id.iv_award_diamond_close)).setOnClickListener(this);
        setCanceledOnTouchOutside(true);

        LinearLayout ll_award_diamond_day_check = (LinearLayout) findViewById(R.id.ll_award_diamond_day_check);
        // Child index i maps to day i + 1, so with checkedDays {1, 3} the first and third children
        // are selected; children that are not ImageViews are skipped but still use up a day
        // position.
        for (int i = 0; i < ll_award_diamond_day_check.getChildCount(); i++) {
            View view = ll_award_diamond_day_check.getChildAt(i);
            if (view instanceof ImageView) {
                if (containsDay(checkedDays, i + 1)) {
                    view.setSelected(true);
                } else {
                    view.setSelected(false);
                }
            }
        }
    }

    /**
     * Linear scan that stops at the first match; an empty array gives false, and the array must
     * not be null.
     */
    public static boolean containsDay(int[] days,int day) {
        boolean contain = false;
        for (int d : days) {
            if (d == day) {
                contain = true;
                break;
            }
        }
        return contain;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_award_diamond_close:
                // The callback runs after dismiss, and only for the close icon; a touch outside
                // dismisses without reaching this code.
                dismiss();
                if (onDismissCallback != null) {
                    onDismissCallback.onDismiss(this);
                }
                break;
        }
    }
}
