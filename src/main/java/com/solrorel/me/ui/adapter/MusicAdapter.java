/*
 * Backs a RecyclerView of music choices that has one selected position, which controls text
 * colour, shadow, check mark and download indicators. The first two positions show covers from
 * drawable resource IDs stored as strings in the cover path. Later positions load covers with
 * ImageLoader from a URL, a bundled drawable or a local file. Selection changes go through
 * setCurrentSelectdItemPosition, which rebinds the old and new rows, and
 * notifyItemInsertedAndReset keeps the index aligned when an item is inserted. Row clicks reach
 * the registered OnItemClickListener only while mClickable is true.
 */
package com.solrorel.me.ui.adapter;

import android.content.Context;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrorel.me.R;
import com.solrorel.me.bean.ShootMusicInfo;
import com.solrorel.me.tools.DensityUtils;
import com.solrorel.me.tools.ImageLoaderCfg;
import com.solrorel.me.ui.activity.ShootActivity;

import java.util.List;

public class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.MusicHolder> {
    private int mSelectedTextColor;
    private int mUnselectedTextColor;
    private Context mContext;
    /**
     * An adapter position, starting at the first item; inserts must shift it, as
     * notifyItemInsertedAndReset does.
     */
    private int mSelectedItemPosition = 0;
    private List<ShootMusicInfo> mList;
    private View mSelectedItem;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager layoutManager;

    boolean mClickable = true;


    public MusicAdapter(Context context, List<ShootMusicInfo> list, RecyclerView recyclerView) {
        mContext = context;
        mList = list;
        mRecyclerView = recyclerView;
        // Colours are resolved once here and reused on every bind.
        mSelectedTextColor = context.getResources().getColor(R.color.textcolor_333);
        mUnselectedTextColor = context.getResources().getColor(R.color.textcolor_aaa);
        layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
    }


    /**
     * 插入新添加的歌曲并选中
     *
     * @param position 插入的位置
     */
    public void notifyItemInsertedAndReset(int position) {
        // Example: with row 3 selected, inserting at 2 first moves the selection to 4 so it still
        // names the same song. The selection then moves to the new row 2, and rows 4 and 2 are
        // rebound.
        if (mSelectedItemPosition >= position) {
            mSelectedItemPosition++;
        }
        notifyItemInserted(position);
        notifyItemRangeChanged(position, 1);
        setCurrentSelectdItemPosition(position);
    }

    public int getCurrentSelectedItemPosition() {
        return mSelectedItemPosition;
    }

    public void setCurrentSelectdItemPosition(int position) {
        // Both rows are notified before the field changes. The rebinding runs on the following
        // layout pass and reads the updated index, so the old row draws as unselected and the new
        // row as selected.
        notifyItemChanged(mSelectedItemPosition);
        notifyItemChanged(position);
        mSelectedItemPosition = position;
    }


    public void setItemClickable(boolean clickable) {
        mClickable = clickable;
    }

    public boolean isItemClickable() {
        return mClickable;
    }


    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return mList == null ? 0 : mList.size();
    }


    @Override
    public MusicHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Inflated without a parent, so the row's layout parameters come from the RecyclerView's
        // layout manager.
        return new MusicHolder(View.inflate(mContext, R.layout.item_recorddj_music, null));
    }


    @Override
    public void onBindViewHolder(final MusicHolder holder, int position) {
        ShootMusicInfo shootMusicInfo = mList.get(position);
        holder.tv_recorddj_musicname.setText(shootMusicInfo.getM_name());
        // Positions 0 and 1 never show download or shadow indicators. Their cover path must parse
        // as an integer resource ID, or Integer.valueOf throws NumberFormatException.
        if (position < 2) {
            holder.v_recorddj_shadow.setVisibility(View.INVISIBLE);
            holder.iv_recorddj_checkmusic.setVisibility(View.INVISIBLE);
            holder.iv_recorddj_musiccover.setImageResource(Integer.valueOf(shootMusicInfo.getM_cover_path()));
            holder.iv_recorddj_download.setVisibility(View.INVISIBLE);
            holder.pb_recorddj_downloading.setVisibility(View.INVISIBLE);
        } else {

            if (null != mContext) {
                // Clears the previous cover of a recycled view before the asynchronous load, so an
                // old image does not linger in the row.
                holder.iv_recorddj_musiccover.setImageResource(R.color.transparent_color);
            }
            // Items marked with NEW_INSERT_FLAG load their cover URL, or the bundled default cover
            // when the URL is empty; all other items treat the cover path as a local file.
            if (ShootActivity.NEW_INSERT_FLAG.equals(shootMusicInfo.getM_id())) {
                if (TextUtils.isEmpty(shootMusicInfo.getM_cover_url())) {
                    ImageLoader.getInstance().displayImage("drawable://" + R.drawable.more_music_cover, holder.iv_recorddj_musiccover, ImageLoaderCfg.getVideoCoverRect(position));
                } else {
                    ImageLoader.getInstance().displayImage(shootMusicInfo.getM_cover_url(), holder.iv_recorddj_musiccover, ImageLoaderCfg.default_more_music_cover);
                }
            } else {
                ImageLoader.getInstance().displayImage("file://" + shootMusicInfo.getM_cover_path(), holder.iv_recorddj_musiccover, ImageLoaderCfg.getVideoCoverRect(position));
            }

            // A download value of "1" hides both indicators. Otherwise the download icon shows
            // only on unselected rows past position 6.
            if ("1".equals(shootMusicInfo.getM_music_download())) {
                holder.iv_recorddj_download.setVisibility(View.INVISIBLE);
                holder.pb_recorddj_downloading.setVisibility(View.INVISIBLE);
            } else {
                if (position == mSelectedItemPosition) {
                    holder.iv_recorddj_download.setVisibility(View.INVISIBLE);
                } else {
                    if (position > 6) {
                        holder.iv_recorddj_download.setVisibility(View.VISIBLE);
                    } else {
                        holder.iv_recorddj_download.setVisibility(View.INVISIBLE);
                    }
                    holder.pb_recorddj_downloading.setVisibility(View.INVISIBLE);
                }
            }
        }

        //如果是最后一个则尾部要加一个padding
        if (position == mList.size() - 1) {
            // Both branches set the right padding explicitly, because a recycled view that was
            // last in the list would otherwise keep its 10 dp end padding.
            holder.itemView.setPadding(DensityUtils.dp2px(mContext, 10), holder.itemView.getPaddingTop(), DensityUtils.dp2px(mContext, 10), holder.itemView.getPaddingBottom());
        } else {
            holder.itemView.setPadding(DensityUtils.dp2px(mContext, 10), holder.itemView.getPaddingTop(), 0, holder.itemView.getPaddingBottom());
        }

        // Second pass over visibility for the selected state. It runs after the branch above, so
        // its settings win for the same views.
        if (mSelectedItemPosition == position) {
            if (position == 0 || position == 1) {
                holder.iv_recorddj_checkmusic.setVisibility(View.INVISIBLE);
                holder.v_recorddj_shadow.setVisibility(View.INVISIBLE);
                holder.iv_recorddj_download.setVisibility(View.INVISIBLE);
                holder.pb_recorddj_downloading.setVisibility(View.INVISIBLE);
            } else {
                if ("1".equals(shootMusicInfo.getM_music_download())) {
                    holder.iv_recorddj_checkmusic.setVisibility(View.VISIBLE);
                    holder.iv_recorddj_download.setVisibility(View.INVISIBLE);
                } else {
                    // Past position 6, a selected row that is not yet downloaded shows the spinner
                    // in place of the download icon.
                    if (position > 6) {
                        holder.pb_recorddj_downloading.setVisibility(View.VISIBLE);
                        holder.iv_recorddj_download.setVisibility(View.INVISIBLE);
                    } else {
                        holder.pb_recorddj_downloading.setVisibility(View.INVISIBLE);
                        holder.iv_recorddj_download.setVisibility(View.INVISIBLE);
                    }
                    holder.iv_recorddj_checkmusic.setVisibility(View.INVISIBLE);
                }
                holder.v_recorddj_shadow.setVisibility(View.VISIBLE);
            }
            holder.iv_recorddj_musiccover.setVisibility(View.VISIBLE);
            holder.tv_recorddj_musicname.setTextColor(mSelectedTextColor);
            holder.iv_recorddj_checkmusic.setVisibility(View.VISIBLE);
        } else {
            holder.iv_recorddj_checkmusic.setVisibility(View.INVISIBLE);
            holder.iv_recorddj_musiccover.setVisibility(View.VISIBLE);
            holder.v_recorddj_shadow.setVisibility(View.INVISIBLE);
            holder.tv_recorddj_musicname.setTextColor(mUnselectedTextColor);
            // Unselected rows past 6 keep the download indicator state set in the earlier branch.
            if (position <= 6) {
                holder.iv_recorddj_download.setVisibility(View.INVISIBLE);
                holder.pb_recorddj_downloading.setVisibility(View.INVISIBLE);
            }
        }

        if (mListener != null) {
            // A click listener is attached only if one is registered at bind time; rows bound
            // before setOnItemClickListener get none until they are rebound.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mClickable) {
                        // The position is read at click time, so it reflects inserts made after
                        // the row was bound.
                        int pos = holder.getPosition();
                        mListener.OnItemClick(holder.itemView, pos);
                    }
                }
            });
        }
    }


    public interface OnItemClickListener {
        void OnItemClick(View view, int position);
    }

    OnItemClickListener mListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Looks up the row's views once per created holder so binding does not search the view tree
     * again.
     */
    class MusicHolder extends RecyclerView.ViewHolder {
        ImageView iv_recorddj_musiccover;
        ImageView iv_recorddj_checkmusic;
        View v_recorddj_shadow;
        TextView tv_recorddj_musicname;
        View iv_recorddj_download;
        View pb_recorddj_downloading;

        public MusicHolder(View itemView) {
            super(itemView);
            iv_recorddj_musiccover = (ImageView) itemView.findViewById(R.id.iv_recorddj_musiccover);
            iv_recorddj_checkmusic = (ImageView) itemView.findViewById(R.id.iv_recorddj_checkmusic);
            v_recorddj_shadow = itemView.findViewById(R.id.v_recorddj_shadow);
            tv_recorddj_musicname = (TextView) itemView.findViewById(R.id.tv_recorddj_musicname);
            iv_recorddj_download = itemView.findViewById(R.id.iv_recorddj_download);
            pb_recorddj_downloading = itemView.findViewById(R.id.pb_recorddj_downloading);
        }
    }


    public View getSelectedItem() {
        return this.mSelectedItem;
    }

}
