package com.solrorel.me.ui.widgets.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.solrorel.me.R;
import com.solrorel.me.bean.MenuMoreItem;
import com.solrorel.me.tools.DensityUtils;
import com.solrorel.me.ui.adapter.MenuMoreAdapter;

import java.util.ArrayList;

/**
 * Popup menu backed by a ListView inside a dialog. Subclasses pick layout, list and adapter
 * through the create/find hooks, which the constructor calls before any subclass field is set, so
 * the hooks must not read subclass state.
 */
public class MenuMoreDialog {

    protected final Dialog dialog;
    private final View view;
    private MenuMoreListener listener;
    private BaseAdapter adapter;
    private ArrayList<MenuMoreItem> items;
    private ListView listView;
    private Activity activity;

    public MenuMoreDialog(Activity activity) {
        this.activity = activity;
        items = new ArrayList<>();
        // The view and adapter are made before the dialog exists. The click and key handlers read
        // the dialog field only when they fire, by which time the constructor has assigned it.
        view = createView(activity);
        view.setFocusableInTouchMode(true);
        adapter = createAdapter(activity, items);
        listView = findListView(view);
        // A hook that returns null fails here, at construction, rather than later when the menu is
        // shown.
        if (listView == null) {
            throw new NullPointerException("findListView(mView) not be null");
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read from the adapter, so subclass adapters must return MenuMoreItem
                // from getItem.
                MenuMoreItem item = (MenuMoreItem) adapter.getItem(position);
                if (listener != null) {
                    listener.onItemClick(view, item, position);
                }
                // Every item click dismisses the menu after the listener runs, which also triggers
                // listener.onDismiss.
                dialog.dismiss();
            }
        });
        // Focusable-in-touch-mode, set above, lets this view receive the MENU key, so pressing
        // MENU again while the menu is open closes it.
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_MENU && dialog.isShowing()) {
                    dialog.dismiss();
                    return true;
                }
                return false;
            }
        });
        // Called before the dialog is built; it only touches listView, which is already set.
        setBackgroundColor(this.activity.getResources().getColor(R.color.white_color));
        dialog = new AlertDialog.Builder(this.activity, R.style.updateDialog).create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
    }

    /**
     * Replaces the list background with a flat colour with square corners.
     */
    public void setBackgroundColor(int color) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(0);
        listView.setBackgroundDrawable(background);
    }

    protected View createView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.layout_menu_more, null);
    }

    protected ListView findListView(View view) {
        return (ListView) view.findViewById(R.id.lv_menu_more);
    }

    protected BaseAdapter createAdapter(Context context, ArrayList<MenuMoreItem> items) {
        return new MenuMoreAdapter(context, items);
    }

    /**
     * The adapter wraps this same list, so adding an item and notifying refreshes an open menu.
     */
    public void addItem(MenuMoreItem item) {
        items.add(item);
        adapter.notifyDataSetChanged();
    }

    /**
     * The width is fixed at 101dp, converted to pixels for the device density. The menu is pinned
     * to the top-right corner; paddingRight insets it from the right edge.
     */
    public void showAtCorner(int paddingRight, int y) {
        showAt(DensityUtils.dp2px(activity, 101),
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP, paddingRight, y);
    }

    /**
     * The dialog is shown first because the window attributes and content view are applied after
     * show. The position takes only y; x is left at its default, and horizontal offset comes from
     * the decor padding.
     */
    public void showAt(int width, int height, int gravity, int paddingRight, int y) {
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            View decorView = window.getDecorView();
            decorView.setPadding(0, 0, paddingRight, 0);
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.width = width;
            wl.height = height;
            wl.gravity = gravity;
            wl.y = y;
            window.setAttributes(wl);
            window.setContentView(view);

        }
    }

    public void setListener(MenuMoreListener listener) {
        this.listener = listener;
    }

    public interface MenuMoreListener {
        void onItemClick(View view, MenuMoreItem item, int pos);
        void onDismiss();
    }
}
