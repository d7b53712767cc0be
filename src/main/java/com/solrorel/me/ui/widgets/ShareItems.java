/*
 * Row of three share targets, each a clickable item with a label and an icon. Clicking an item
 * toggles it as the single selection, repaints all three, and then reports the current selection,
 * or -1 for none, to the listener. Callers can also change the selection directly with selectItem,
 * which does not notify the listener.
 */
package com.solrorel.me.ui.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrorel.me.R;
import com.solrorel.me.tools.Logger;

public class ShareItems extends LinearLayout {

    private RelativeLayout facebookItem, instagramItem, twitterItem;
    private TextView facebookLabel, instagramLabel, twitterLabel;
    /**
     * Position 0 is the facebook views, 1 the instagram views and 2 the twitter views, matching
     * the indices that selectItem and the listener use; icons below follows the same order.
     */
    private TextView[] labels;
    private ImageView facebookIcon, instagramIcon, twitterIcon;
    private ImageView[] icons;

    private OnShareChangeListener shareListener;
    /**
     * -1 means no target is selected.
     */
    private int selectedItem = -1;

    public ShareItems(Context context) {
        super(context);
        initViews(null, 0);
    }

    public ShareItems(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(attrs, 0);
    }

    public ShareItems(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(attrs, defStyle);
    }

    private void initViews(AttributeSet attrs, int defStyle) {

        // load layout and draw the views
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.publish_share_items, this);

        facebookItem = (RelativeLayout) view.findViewById(R.id.rl_share_facebook);
        instagramItem = (RelativeLayout) view.findViewById(R.id.rl_share_instagram);
        twitterItem = (RelativeLayout) view.findViewById(R.id.rl_share_twitter);

        facebookLabel = (TextView) view.findViewById(R.id.tv_share_facebook);
        instagramLabel = (TextView) view.findViewById(R.id.tv_share_instagram);
        twitterLabel = (TextView) view.findViewById(R.id.tv_share_twitter);
        labels = new TextView[]{facebookLabel, instagramLabel, twitterLabel};

        facebookIcon = (ImageView) view.findViewById(R.id.iv_share_facebook);
        instagramIcon = (ImageView) view.findViewById(R.id.iv_share_instagram);
        twitterIcon = (ImageView) view.findViewById(R.id.iv_share_twitter);
        icons = new ImageView[]{facebookIcon, instagramIcon, twitterIcon};

        facebookItem.setOnClickListener(clickListener);
        instagramItem.setOnClickListener(clickListener);
        twitterItem.setOnClickListener(clickListener);
    }

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Maps the clicked item to its position. An unmatched id leaves the selection alone,
            // yet the listener below is still called with the current value.
            switch (v.getId()) {
                case R.id.rl_share_facebook:
                    selectItem(0);
                    break;
                case R.id.rl_share_instagram:
                    selectItem(1);
                    break;
                case R.id.rl_share_twitter:
                    selectItem(2);
                    break;
            }
            if (shareListener != null) {
                shareListener.onItemSelected(selectedItem);
            }
        }
    };

    public int getSelectedItem() {
        return selectedItem;
    }

    /**
     * 选择某个项目，再次选择同一项则取消选择
     */
    public void selectItem(int position) {
        Logger.log("xxx", "selectItem   " + position);
        // 点击了同一项，则关闭，或者关闭-->开启
        if (selectedItem == -1 || selectedItem != position) {
            selectedItem = position;
        } else {
            selectedItem = -1;
        }

        // 更新
        for (int i = 0; i < 3; i++) {
            if (i == selectedItem) {
                labels[i].setTextColor(Color.parseColor("#234f96"));
                icons[i].setImageResource(R.drawable.share_item_checked);
            } else {
                labels[i].setTextColor(Color.parseColor("#b4b4b4"));
                icons[i].setImageResource(R.drawable.share_item_unchecked);
            }
        }
    }

    public void setShareChangeListener(OnShareChangeListener listener) {
        this.shareListener = listener;
    }

    public interface OnShareChangeListener {
        void onItemSelected(int position);
    }
}
