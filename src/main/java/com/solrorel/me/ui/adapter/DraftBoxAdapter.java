/*
 * A ListView adapter that shows saved video-upload drafts, each with its cover image, description
 * and save time. An edit mode switches every row from an upload button to a delete button. Taps on
 * delete, upload and the cover are passed by row index to a DraftActionListener, and the owner
 * does the actual work.
 */
package com.solrorel.me.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrorel.me.R;
import com.solrorel.me.tools.EmojiHelper;
import com.solrorel.me.tools.ImageOptions;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.VideoUploadManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DraftBoxAdapter extends BaseAdapter {
    private List<VideoUploadManager.UploadTask> drafts;
    private Context context;
    private LayoutInflater inflater;
    private DraftActionListener listener;

    /**
     * When true, rows show the delete button in place of the upload button.
     */
    private boolean editMode = false;

    /**
     * Formats the draft time as month-day, two spaces, then 24-hour hour and minute. It follows
     * the device's default locale and is used from getView on the UI thread.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd  HH:mm");


    private String logTag = "videoUpload";

    public DraftBoxAdapter(List<VideoUploadManager.UploadTask> drafts, Context context, DraftActionListener listener) {
        this.drafts = drafts;
        this.context = context;
        this.listener = listener;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Refreshes only when the mode actually changes, so calling it again with the same value does
     * not redraw the list.
     */
    public void setEditMode(boolean editMode) {
        if (this.editMode != editMode) {
            this.editMode = editMode;
            notifyDataSetChanged();
        }
    }


    @Override
    public int getCount() {
        // A null list is shown as empty rather than throwing.
        if (drafts == null) {
            return 0;
        }
        return drafts.size();
    }

    @Override
    public Object getItem(int position) {

        // Out-of-range or null-list lookups return null instead of throwing.
        if (drafts != null && position >= 0 && position < drafts.size()) {
            return drafts.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids are not stable when drafts are added or
        // removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        DraftViewHolder holder = null;
        // Recycled rows reuse the view lookups stored in their tag; only new rows are inflated and
        // searched.
        if (convertView == null) {
            holder = new DraftViewHolder();
            convertView = inflater.inflate(R.layout.draftbox_item_layout, null);
            holder.coverImage = (ImageView) convertView.findViewById(R.id.draftbox_cover_img);
            holder.deleteButton = (ImageButton) convertView.findViewById(R.id.draftbox_delete_btn);
            holder.uploadButton = (ImageButton) convertView.findViewById(R.id.draftbox_upload_btn);
            holder.descriptionText = (TextView) convertView.findViewById(R.id.draftbox_description_tv);
            holder.timeText = (TextView) convertView.findViewById(R.id.draftbox__time_tv);
            convertView.setTag(holder);

        } else {
            holder = (DraftViewHolder) convertView.getTag();
        }


        // Safe from a null list here, because getCount returns 0 when drafts is null and no rows
        // are then requested.
        VideoUploadManager.UploadTask draft = drafts.get(position);
        Logger.info(logTag, "DRAFTBOX  ADAPTER  " + draft.videoCoverPath + "    " + draft.videoPath);
        //path要补齐成url格式
        ImageLoader.getInstance().displayImage("file://" + draft.videoCoverPath, holder.coverImage, ImageOptions.localImageOptions);
        // An empty or null description shows the fixed text "VShow"; otherwise the description is
        // rendered with emoji.
        holder.descriptionText.setText(TextUtils.isEmpty(draft.videoDesc) ? "VShow" : EmojiHelper.buildEmojiText(context, draft.videoDesc, 1));
        // The upload time is read as milliseconds since the epoch.
        holder.timeText.setText(dateFormat.format(new Date(draft.videoUploadTime)));
        // Listeners are replaced on every bind so that a recycled row reports its current
        // position, not the one it first had.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDelete(position);
                }
            }
        });
        holder.uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onUpload(position);
                }
            }
        });
        holder.coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPreview(position);
                }
            }
        });
        // INVISIBLE rather than GONE keeps the space of the hidden button, so the row layout does
        // not shift when the mode changes.
        if (editMode) {
            holder.uploadButton.setVisibility(View.INVISIBLE);
            holder.deleteButton.setVisibility(View.VISIBLE);
        } else {
            holder.deleteButton.setVisibility(View.INVISIBLE);
            holder.uploadButton.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Each index is the row position passed to getView, which is also the index into the drafts
     * list.
     */
    public interface DraftActionListener {
        void onDelete(int index);

        void onUpload(int index);

        void onPreview(int index);
    }

    private class DraftViewHolder {
        private ImageView coverImage;
        private ImageButton deleteButton;
        private ImageButton uploadButton;
        private TextView descriptionText;
        private TextView timeText;
    }
}
