/*
 * Shows the private-letter conversation list. Each row holds an avatar, the sender name, a
 * formatted send time, the content with emoji, and an unread badge. Each row's view tag holds its
 * conversation bean, and each holder keeps the row index, which the long-press, checkbox and
 * avatar handlers read. setSelectMode switches every row between a badge-and-time layout and a
 * checkbox layout, and checkbox changes write the checked flag straight back into the message
 * list. Row taps go to the item click listener with the bean, long presses go to the long-click
 * listener with the index, and an avatar tap opens that user's profile.
 */
package com.solrorel.me.ui.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrorel.me.R;
import com.solrorel.me.bean.PrivateLetterDialogBean;
import com.solrorel.me.listener.OnItemClickListener;
import com.solrorel.me.listener.OnLongItemClickListener;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.DateFormatter;
import com.solrorel.me.tools.EmojiHelper;
import com.solrorel.me.tools.ImageOptions;
import com.solrorel.me.ui.activity.UserCenterActivity;
import com.solrorel.me.ui.widgets.CircleImageView;

import java.util.List;

public class PrivateLetterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private Context context;
    private OnItemClickListener itemClickListener;
    private OnLongItemClickListener longClickListener;
    private List<PrivateLetterDialogBean.PrivateLetterListBean> messages;

    /**
     * When true, rows show a checkbox in place of the unread badge and time. It changes only
     * through setSelectMode, which rebinds every row.
     */
    private boolean selectMode = false;

    public PrivateLetterAdapter(Context mContext, List<PrivateLetterDialogBean.PrivateLetterListBean> messages) {
        this.context = mContext;
        this.messages = messages;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so the list shows no rows.
        return messages == null ? 0 : messages.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder recycleHolder, int i) {
        if (recycleHolder instanceof PrivateLetterHolder) {
            final PrivateLetterHolder holder = (PrivateLetterHolder) recycleHolder;
            PrivateLetterDialogBean.PrivateLetterListBean message = messages.get(i);
            ImageLoader.getInstance().displayImage(message.getIcon(), holder.avatar, ImageOptions.avatarOptions);
            holder.username.setText(message.getName());
            holder.time.setText(DateFormatter.formatTime(message.getSend_time()));
            holder.content.setText(EmojiHelper.buildEmojiText(context, message.getContent()));

            // The bean is stored as the row's tag so the holder's tap handler can pass it to the
            // item click listener without looking the row up again.
            holder.itemView.setTag(message);
            // This must run before checkBox.setChecked below. setChecked fires the holder's change
            // listener, which writes into messages.get(position), so a stale index left from a
            // recycled holder would mark the wrong conversation.
            holder.setPosition(i);
            if (selectMode) {
                holder.unreadBadge.setVisibility(View.INVISIBLE);
                holder.time.setVisibility(View.INVISIBLE);
                // Restores the box from the bean's own flag, so selections survive scrolling and
                // rebinding.
                holder.checkBox.setChecked(message.isChecked());
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
                holder.time.setVisibility(View.VISIBLE);
                // The count arrives as a string, and a value that is not a number makes parseLong
                // throw. Example: "150" becomes 150, is capped to 99, and the badge shows "99".
                // "0" leaves the badge invisible with the text "0".
                long unreadSize = Long.parseLong(message.getUnread_count());
                if (unreadSize > 0) {
                    if (unreadSize > 99) unreadSize = 99;
                    holder.unreadBadge.setVisibility(View.VISIBLE);
                } else {
                    holder.unreadBadge.setVisibility(View.INVISIBLE);
                }
                holder.unreadBadge.setText(String.valueOf(unreadSize));
            }
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        return createHolder(viewGroup, type);
    }

    /**
     * Every row uses the same layout, and the type argument is not used.
     */
    public PrivateLetterHolder createHolder(ViewGroup parent, int type) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_private_letter, parent, false);
        return new PrivateLetterHolder(view);
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setLongClickListener(OnLongItemClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    @Override
    public void onClick(View v) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(v, (PrivateLetterDialogBean.PrivateLetterListBean) v.getTag());
        }
    }

    private class PrivateLetterHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private CircleImageView avatar;
        private TextView username;
        private TextView content;
        private TextView time;
        private TextView unreadBadge;
        private CheckBox checkBox;

        private int position;

        private PrivateLetterHolder(View itemView) {
            super(itemView);
            // A row tap passes the bean that onBindViewHolder stored as the view's tag.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(view, (PrivateLetterDialogBean.PrivateLetterListBean) view.getTag());
                    }
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (longClickListener != null) {
                        longClickListener.onLongItemClick(v, position);
                    }
                    // Returning true consumes the long press, so a tap is not also delivered for
                    // the same gesture.
                    return true;
                }
            });
            avatar = (CircleImageView) itemView.findViewById(R.id.iv_head_private_letter);
            username = (TextView) itemView.findViewById(R.id.tv_username_private_letter);
            content = (TextView) itemView.findViewById(R.id.tv_content_private_letter);
            time = (TextView) itemView.findViewById(R.id.tv_time_private_letter);
            unreadBadge = (TextView) itemView.findViewById(R.id.tv_unread_private_letter);
            // The holder itself handles avatar taps; see its onClick below.
            avatar.setOnClickListener(this);

            checkBox = (CheckBox) itemView.findViewById(R.id.cb_delete_select);
            // Keeps the bean's checked flag in step with the box, for the index last given to
            // setPosition. This also runs when onBindViewHolder sets the box from code, not only
            // on user taps.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    PrivateLetterDialogBean.PrivateLetterListBean message = messages.get(position);
                    message.setChecked(b);
                }
            });
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_head_private_letter:
                    CommonTools.trackEventWithLabel("头像点击", "message-chat-uespic-click", "消息页");
                    try {
                        // Looks up the bean by the bound index. Any exception from the lookup or
                        // the launch is swallowed, so the tap just does nothing.
                        PrivateLetterDialogBean.PrivateLetterListBean bean = messages.get(position);
                        if (bean != null) {
                            String u_id = bean.getU_id();
                            if (context != null && u_id != null) {
                                UserCenterActivity.start(context, u_id);
                            }
                        }
                    } catch (Exception e) {
                        // a missing entry simply opens nothing
                    }
                    break;
            }
        }

        public void setPosition(int i) {
            this.position = i;
        }
    }

}
