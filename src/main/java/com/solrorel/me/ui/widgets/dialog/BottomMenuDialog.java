/*
 * Reuses the list-menu flow of MenuMoreDialog, but supplies the bottom-menu layout, its list view
 * and BottomMenuAdapter through the three hooks that the base constructor calls, and adds a window
 * animation when the dialog is shown. These hooks run inside the base constructor, so they use
 * only their arguments and no fields of this class.
 */
package com.solrorel.me.ui.widgets.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.solrorel.me.R;
import com.solrorel.me.bean.MenuMoreItem;
import com.solrorel.me.ui.adapter.BottomMenuAdapter;

import java.util.ArrayList;

public class BottomMenuDialog extends MenuMoreDialog {

    public BottomMenuDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected View createView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.layout_bottom_menu, null);
    }

    @Override
    protected ListView findListView(View view) {
        return (ListView) view.findViewById(R.id.lv_bottom_menu);
    }

    @Override
    public void showAt(int width, int height, int gravity, int paddingRight, int y) {
        super.showAt(width, height, gravity, paddingRight, y);
        // The animation is set after super.showAt, once the dialog is showing and its window has
        // been sized and filled. Any exception is printed and the dialog stays shown without the
        // animation.
        try {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setWindowAnimations(R.style.PopupAnimation);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected BaseAdapter createAdapter(Context context, ArrayList<MenuMoreItem> items) {
        return new BottomMenuAdapter(context, items);
    }
}
