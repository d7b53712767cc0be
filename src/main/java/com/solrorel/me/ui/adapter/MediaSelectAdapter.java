package com.solrorel.me.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrorel.me.R;
import com.solrorel.me.bean.LocalMediaBean;
import com.solrorel.me.tools.ViewUtils;
import com.solrorel.me.tools.ImageOptions;

import java.util.List;

public class MediaSelectAdapter extends BaseAdapter
{

    private Context context;
    private List<LocalMediaBean> mediaList;
    private LayoutInflater inflater = null;
    private int itemWidth = 0;

    public MediaSelectAdapter(Context context, List<LocalMediaBean> mediaList)
    {
        this.context = context;
        this.mediaList = mediaList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Computed once from the screen width and used as every thumbnail's height. For example, a
        // 1080 px wide screen gives 270 px.
        itemWidth = ViewUtils.getScreenWidth(context) / 4;
    }

    public void setMediaList(List<LocalMediaBean> newMediaList)
    {
        mediaList = newMediaList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        // A null list yields no cells.
        return mediaList == null ? 0 : mediaList.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Returns null instead of throwing when the list is null or the position is out of range.
        return (mediaList != null && position < mediaList.size() && position >= 0) ? mediaList.get(position) : null;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        MediaViewHolder holder;
        // A new view and holder are created only when no recycled view is offered. Otherwise the
        // holder is read back from the view's tag.
        if (convertView == null)
        {
            holder = new MediaViewHolder();
            // The view is inflated without a parent, so the layout's root params are dropped. The
            // thumbnail's size is therefore set in code below.
            convertView = inflater.inflate(R.layout.select_media_item_layout, null);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.select_media_item_imageview);
            holder.durationText = (TextView) convertView.findViewById(R.id.select_media_item_textview);
            convertView.setTag(holder);
        } else
        {
            holder = (MediaViewHolder) convertView.getTag();
        }
        LocalMediaBean bean = mediaList.get(position);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemWidth);
        holder.thumbnail.setLayoutParams(params);
        ImageLoader.getInstance().displayImage("file://" + bean.getThumbForUIL(), holder.thumbnail, ImageOptions.localMediaOptions);
        if (bean.getType() == LocalMediaBean.MEDIA_TYPE_IMAGE)
        {
            holder.durationText.setVisibility(View.GONE);
        } else if (bean.getType() == LocalMediaBean.MEDIA_TYPE_VIDEO)
        {
            holder.durationText.setVisibility(View.VISIBLE);
            // The duration is in milliseconds and the seconds are not zero-padded. For example,
            // 125000 gives minute 2 and seconds 5, shown as "2 : 5".
            long minute = bean.getDuration() / 1000L / 60L;
            long seconds = bean.getDuration() / 1000L % 60L;
            holder.durationText.setText(String.valueOf(minute) + " : " + String.valueOf(seconds));
        }
        return convertView;
    }

    private class MediaViewHolder
    {
        ImageView thumbnail;
        TextView durationText;
    }


}
