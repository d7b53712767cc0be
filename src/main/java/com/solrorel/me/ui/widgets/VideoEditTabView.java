/*
 * A row of five editing tabs in which the selected tab shows its pressed icon and the rest show
 * their normal ones. Each tab is identified by its layout's view id. tabLayouts, tabImages,
 * normalIcons and pressedIcons are filled in the same order (filter, music, voice change, cover,
 * advanced edit), so one index ties a layout to its image and icons. Clicks and direct calls both
 * go through selectTab, which stores the id, repaints the icons and notifies the
 * OnTabChangedListener.
 */
package com.solrorel.me.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solrorel.me.R;

import java.util.ArrayList;
import java.util.List;

public class VideoEditTabView extends LinearLayout {
    /**
     * View id of the selected tab; it is -1 only until the constructor selects the filter tab.
     */
    private int selectedId = -1;
    private List<RelativeLayout> tabLayouts = new ArrayList<>();
    private List<View> tabLines = new ArrayList<>();
    private List<ImageView> tabImages = new ArrayList<>();
    private List<Integer> normalIcons = new ArrayList<>();
    private List<Integer> pressedIcons = new ArrayList<>();
    private RelativeLayout coverLayout;
    private RelativeLayout filterLayout;
    private RelativeLayout musicLayout;
    private RelativeLayout voiceChangeLayout;
    private RelativeLayout advancedEditLayout;
    private OnTabChangedListener tabChangedListener;

    public VideoEditTabView(Context context){
        this(context, null);
    }

    public VideoEditTabView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.video_edit_tab_layout, this);
        coverLayout = (RelativeLayout) rootView.findViewById(R.id.video_edit_tab_cover_layout);
        filterLayout = (RelativeLayout) rootView.findViewById(R.id.video_edit_tab_filter_layout);
        musicLayout = (RelativeLayout) rootView.findViewById(R.id.video_edit_tab_music_layout);
        voiceChangeLayout = (RelativeLayout) rootView.findViewById(R.id.video_edit_tab_voice_change_layout);
        advancedEditLayout = (RelativeLayout) rootView.findViewById(R.id.video_edit_tab_advanced_edit_layout);

        coverLayout.setOnClickListener(clickListener);
        filterLayout.setOnClickListener(clickListener);
        voiceChangeLayout.setOnClickListener(clickListener);
        musicLayout.setOnClickListener(clickListener);
        advancedEditLayout.setOnClickListener(clickListener);

        // This order must match tabImages, normalIcons and pressedIcons below, because
        // updateTabImages pairs them by index.
        tabLayouts.add(filterLayout);
        tabLayouts.add(musicLayout);
        tabLayouts.add(voiceChangeLayout);
        tabLayouts.add(coverLayout);
        tabLayouts.add(advancedEditLayout);

        tabLines.add( rootView.findViewById(R.id.video_edit_tab_filter_line));
        tabLines.add( rootView.findViewById(R.id.video_edit_tab_music_line));
        tabLines.add( rootView.findViewById(R.id.video_edit_tab_voice_changes_line));
        tabLines.add( rootView.findViewById(R.id.video_edit_tab_cover_line));
        tabLines.add( rootView.findViewById(R.id.video_edit_tab_advanced_edit_line));

        tabImages.add((ImageView) rootView.findViewById(R.id.video_edit_tab_filter_img));
        tabImages.add((ImageView) rootView.findViewById(R.id.video_edit_tab_music_img));
        tabImages.add((ImageView) rootView.findViewById(R.id.video_edit_tab_voice_change_img));
        tabImages.add((ImageView) rootView.findViewById(R.id.video_edit_tab_cover_img));
        tabImages.add((ImageView) rootView.findViewById(R.id.video_edit_tab_advance_edit_img));

        normalIcons.add(R.drawable.video_edit_tab_filter_normal);
        normalIcons.add(R.drawable.video_edit_tab_music_normal);
        normalIcons.add(R.drawable.video_edit_tab_voice_change_normal);
        normalIcons.add(R.drawable.video_edit_tab_cover_normal);
        normalIcons.add(R.drawable.video_edit_tab_advance_normal);

        pressedIcons.add(R.drawable.video_edit_tab_filter_press);
        pressedIcons.add(R.drawable.video_edit_tab_music_press);
        pressedIcons.add(R.drawable.video_edit_tab_voice_change_press);
        pressedIcons.add(R.drawable.video_edit_tab_cover_press);
        pressedIcons.add(R.drawable.video_edit_tab_advance_press);

        // Starts on the filter tab; no listener can be set yet, so this first selection is never
        // reported.
        selectTab(R.id.video_edit_tab_filter_layout, false);
    }

    public void setVideoTabChangedListener(OnTabChangedListener listener){
        tabChangedListener = listener;
    }

    /**
     * Shared by all five tabs; the clicked view's id tells selectTab which tab it is.
     */
    private OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            selectTab(view.getId(), true);
        }
    };

    public void selectTab(int id, boolean fromUser) {
        // Skipped only when the cover tab is chosen again; choosing any other tab a second time
        // repaints the icons and reports it once more.
        if (selectedId != id || id != R.id.video_edit_tab_cover_layout) {
            selectedId = id;
            updateTabImages();
            if (tabChangedListener != null) {
                tabChangedListener.onTabSelected(selectedId, fromUser);
            }
        }
    }

    private void updateTabImages() {
        for (int i = 0; i < tabLayouts.size(); i++) {
            // An id that matches no tab leaves every icon in its normal state.
            if (tabLayouts.get(i).getId() == selectedId) {
                tabImages.get(i).setImageResource(pressedIcons.get(i));
            } else {
                tabImages.get(i).setImageResource(normalIcons.get(i));
            }
        }
    }

    /**
     * Returns whatever id selectTab last accepted, which need not be one of the five layouts.
     */
    public int getSelectedTabId() {
        return selectedId;
    }

    /**
     * selectedPos receives the tab layout's view id, not a list position.
     */
    public static interface OnTabChangedListener {

        public void onTabSelected(int selectedPos, boolean fromUser);
    }
}
