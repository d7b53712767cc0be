/*
 * A ListView adapter for choosing a media folder; each row shows the folder's thumbnail, its name
 * and its item count in parentheses. The owner can swap in a new folder list with updateFolders.
 */
package com.solrorel.me.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrorel.me.R;
import com.solrorel.me.bean.MediaBucketBean;
import com.solrorel.me.tools.ImageOptions;

import java.util.List;

public class FolderSelectAdapter extends BaseAdapter {
    /**
     * Public and replaceable; a null list makes the adapter show no rows.
     */
    public List<MediaBucketBean> folders; // 媒体文件夹列表
    private LayoutInflater inflater = null;
    private Context context;

    public FolderSelectAdapter(Context context,List<MediaBucketBean> folders) {
        this.context = context;
        this.folders = folders;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Replaces the list reference, not its contents, and redraws. Passing null empties the list.
     */
    public void updateFolders(List<MediaBucketBean> folders){
        this.folders = folders;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        if (folders == null) {
            return 0;
        }
        return folders.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null list or an out-of-range position instead of throwing.
        if (folders != null && position < folders.size() && position >= 0) {
            return folders.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FolderViewHolder holder = null;
        // New rows are inflated and their views stored in the tag; recycled rows read them back
        // from the tag.
        if (convertView == null) {
            holder = new FolderViewHolder();
            convertView = inflater.inflate(R.layout.select_folder_item_layout, null);
            holder.imageView = (ImageView) convertView.findViewById(R.id.select_folder_item_imageview);
            holder.nameText = (TextView) convertView.findViewById(R.id.select_folder_item_name_textview);
            holder.countText = (TextView) convertView.findViewById(R.id.select_folder_item_num_textview);
            convertView.setTag(holder);
        } else {
            holder = (FolderViewHolder) convertView.getTag();
        }
        MediaBucketBean folder = folders.get(position);
        // The thumbnail path is a local file, so it is prefixed with the file scheme for the image
        // loader.
        ImageLoader.getInstance().displayImage("file://" + folder.getThumbForUIL(), holder.imageView, ImageOptions.localImageOptions);
        holder.nameText.setText(folder.getName());
        // The count is wrapped in parentheses, e.g. 12 items show as "(12)".
        holder.countText.setText(String.format("(%d)", folder.getCount()));
        return convertView;
    }

    private class FolderViewHolder {
        ImageView imageView;
        TextView nameText;
        TextView countText;
    }
}
