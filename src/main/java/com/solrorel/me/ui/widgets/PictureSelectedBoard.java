/*
 * A horizontal strip made of a HorizontalListView fed by a PictureBoardAdapter, plus an OK button,
 * both built in the constructor. addPicture appends to the shared pictures list, refreshes the
 * adapter and shows the strip. A delete tap in the adapter removes that index and hides the strip
 * once the list is empty. OK hands a copy of the list to the SelectCompletedListener.
 */
package com.solrorel.me.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.solrorel.me.R;
import com.solrorel.me.bean.LocalMediaBean;
import com.solrorel.me.ui.adapter.PictureBoardAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures picked so far, in a row where each can be taken out again, and an OK button that
 * hands them on. The board shows only while it holds a picture.
 */
public class PictureSelectedBoard extends LinearLayout {

    public interface SelectCompletedListener {
        void onSelectCompleted(List<LocalMediaBean> pictureList);
    }

    /**
     * The one list the adapter is built on; after each change setItems is called with it again so
     * the row follows it.
     */
    private final List<LocalMediaBean> pictures = new ArrayList<>();
    private final PictureBoardAdapter adapter;
    private SelectCompletedListener completedListener;

    public PictureSelectedBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Stays hidden until the first addPicture.
        setVisibility(GONE);
        HorizontalListView listView = new HorizontalListView(context, null);
        adapter = new PictureBoardAdapter(context, pictures);
        adapter.setOnDeleteListener(new PictureBoardAdapter.OnDeleteListener() {
            @Override
            public void onDeleteClick(int index) {
                // index is the position the adapter reports for the tapped item, and it is removed
                // from the shared list.
                pictures.remove(index);
                adapter.setItems(pictures);
                setVisibility(pictures.isEmpty() ? GONE : VISIBLE);
            }
        });
        listView.setAdapter(adapter);
        // As high as a board item: its 40dp picture over its 40dp delete button.
        addView(listView, new LayoutParams(0, (int) (80 * getResources().getDisplayMetrics().density), 1));
        Button okButton = new Button(context);
        okButton.setText(R.string.ok);
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (completedListener != null && !pictures.isEmpty()) {
                    // A copy, so the listener can keep or change its list without touching the
                    // board's list; nothing is sent while the list is empty or no listener is set.
                    completedListener.onSelectCompleted(new ArrayList<>(pictures));
                }
            }
        });
        addView(okButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setSelectCompletedCallback(SelectCompletedListener listener) {
        completedListener = listener;
    }

    public void addPicture(LocalMediaBean picture) {
        pictures.add(picture);
        adapter.setItems(pictures);
        setVisibility(VISIBLE);
    }
}
