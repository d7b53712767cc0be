/*
 * Renders a one-to-one chat thread. Messages whose type is "0" use the send layout with the
 * signed-in user's avatar, and all others use the receive layout with the other user's avatar
 * passed to the constructor. getItemViewType and createHolder together pick the layout.
 * bindMessage then fills the avatar, the emoji content and a timestamp that appears only on the
 * first message or after a gap of more than 60 in create_time from the previous message. Every
 * row's tag is its index, and a row tap hands that index to the item click listener.
 */
package com.solrorel.me.ui.adapter;

import android.content.Context;
import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrorel.me.R;
import com.solrorel.me.bean.PrivateLetterMessageListBean;
import com.solrorel.me.listener.OnItemClickListener;
import com.solrorel.me.tools.AppSettings;
import com.solrorel.me.tools.DateFormatter;
import com.solrorel.me.tools.EmojiHelper;
import com.solrorel.me.tools.ImageOptions;
import com.solrorel.me.ui.activity.UserCenterActivity;
import com.solrorel.me.ui.widgets.CircleImageView;

import java.util.List;

public class PrivateLetterChatAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private Context context;
    private OnItemClickListener itemClickListener;
    private List<PrivateLetterMessageListBean.PrivateLetterMessageBean> messages;

    /**
     * Avatar URL and user id of the conversation partner, used for every message whose type is not
     * "0".
     */
    private String otherUserIcon;
    private String otherUserId;
    /**
     * getItemViewType produces only RIGHT_IMG and LEFT_TEXT, and their ordinals serve as the view
     * type ids.
     */
    public enum ChatMessageType {
        LEFT_IMG, RIGHT_IMG, LEFT_TEXT, RIGHT_TEXT;
    }

    public PrivateLetterChatAdapter(Context context, List<PrivateLetterMessageListBean.PrivateLetterMessageBean> messages, String otherUserIcon, String otherUserId) {
        this.context = context;
        this.messages = messages;
        this.otherUserIcon = otherUserIcon;
        this.otherUserId = otherUserId;
    }

    @Override
    public int getItemCount() {
        return messages == null ? 0 : messages.size();
    }

    @Override
    public int getItemViewType(int i) {
        // Type "0" maps to RIGHT_IMG, which createHolder inflates as the send layout. Every other
        // type becomes LEFT_TEXT, the receive layout.
        return "0".endsWith(messages.get(i).getType()) ? ChatMessageType.RIGHT_IMG.ordinal() : ChatMessageType.LEFT_TEXT.ordinal();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder recycleHolder, int i) {
        bindMessage((PrivateLetterChatHolder) recycleHolder, i);
    }

    public void bindMessage(final PrivateLetterChatHolder holder, int i) {
        PrivateLetterMessageListBean.PrivateLetterMessageBean message = messages.get(i);
        if ("0".endsWith(message.getType())) {
            // Own messages read the avatar and id from the stored signed-in user each time a row
            // binds.
            String user_icon = AppSettings.getInstance().getUser().getUser_icon();
            final String userId = AppSettings.getInstance().getUser().getUser_id();
            ImageLoader.getInstance().displayImage(user_icon, holder.avatar, ImageOptions.avatarOptions);
            // The listener is replaced on every bind, so a recycled holder opens the profile for
            // the row it now shows.
            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, UserCenterActivity.class);
                    intent.putExtra("u_id", userId);
                    context.startActivity(intent);
                }
            });
        } else {
            ImageLoader.getInstance().displayImage(otherUserIcon, holder.avatar, ImageOptions.avatarOptions);
            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, UserCenterActivity.class);
                    intent.putExtra("u_id", otherUserId);
                    context.startActivity(intent);
                }
            });
        }
        holder.content.setText(EmojiHelper.buildEmojiText(context, message.getContent()));

        // The first message always shows its time, because it has nothing earlier to compare with.
        if (i == 0) {
            holder.timestamp.setVisibility(View.VISIBLE);
        }else {
            // Both create_time values must parse as longs. Example: previous 1000 and current 1061
            // give a gap of 61, so the timestamp shows; a current value of 1060 gives 60 and hides
            // it.
            long time = Long.valueOf(message.getCreate_time());
            long previousTime = Long.valueOf(messages.get(i - 1).getCreate_time());
            long space = time - previousTime;

            if (space > 60) {
                holder.timestamp.setVisibility(View.VISIBLE);
            } else {
                holder.timestamp.setVisibility(View.GONE);
            }
        }

        // The text is set even when the view is hidden, so visibility alone decides whether the
        // time is seen.
        holder.timestamp.setText(DateFormatter.formatTime(message.getCreate_time()));

        // onClick passes this index tag on to the listener.
        holder.itemView.setTag(i);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        return createHolder(viewGroup, type);
    }

    public PrivateLetterChatHolder createHolder(ViewGroup parent, int type) {
        View view;
        // Any type other than LEFT_TEXT, which here means RIGHT_IMG, gets the send layout.
        if (type == ChatMessageType.LEFT_TEXT.ordinal()) {
            view = View.inflate(parent.getContext(), R.layout.item_chat_receive_text, null);
        } else {
            view = View.inflate(parent.getContext(), R.layout.item_chat_send_text, null);
        }
        // The adapter itself receives every row tap and forwards it in onClick.
        view.setOnClickListener(this);
        return new PrivateLetterChatHolder(view);
    }

    @Override
    public void onClick(View v) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(v, v.getTag());
        }
    }

    public static class PrivateLetterChatHolder extends RecyclerView.ViewHolder {
        private CircleImageView avatar;
        private TextView username;
        private TextView timestamp;
        private TextView content;


        public PrivateLetterChatHolder(View itemView) {
            super(itemView);
            avatar = (CircleImageView) itemView.findViewById(R.id.iv_head_private_letter_chat);
            username = (TextView) itemView.findViewById(R.id.tv_username_private_letter_chat);
            timestamp = (TextView) itemView.findViewById(R.id.tv_timestamp_private_letter_chat);
            content = (TextView) itemView.findViewById(R.id.tv_content_private_letter_chat);
        }
    }

}
