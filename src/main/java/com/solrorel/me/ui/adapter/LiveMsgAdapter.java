/*
 * Feeds a RecyclerView with live-room chat rows (comment, follow, gift and system messages) plus
 * one footer row after the last message. getItemViewType maps each message's type string to a view
 * type, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it and stores
 * the position in the holder so its click handler can find the message again. Avatar taps and name
 * spans post the message's user info on the shared event bus. Follow taps go through followUser,
 * whose success is posted as a FollowUser event that updateFollow, subscribed on the same bus,
 * applies to every row of that user. The adapter registers itself on the bus when built, so
 * unregister must be called when the screen goes away.
 */
package com.solrorel.me.ui.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;
import com.solrorel.me.R;
import com.solrorel.me.bean.FollowUser;
import com.solrorel.me.bean.LiveMsgInfo;
import com.solrorel.me.bean.LiveMsgUserInfo;
import com.solrorel.me.global.EventBusHolder;
import com.solrorel.me.network.ApiClient;
import com.solrorel.me.network.FollowCallback;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.ImageOptions;
import com.solrorel.me.tools.LinkTextUtil;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.ui.activity.LoginActivity;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class LiveMsgAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference, not copied: callers add messages to this list and report them through
     * notifyItemsInserted, and clear empties the caller's list too.
     */
    private List<LiveMsgInfo> messages;
    private Context context;

    public LiveMsgAdapter(Context context, List<LiveMsgInfo> messages) {
        this.messages = messages;
        this.context = context;
        // Registration lets updateFollow receive FollowUser events; the bus holds this adapter
        // until unregister is called.
        EventBusHolder.getEventBus().register(this);
    }

    public void unregister()
    {
        EventBusHolder.getEventBus().unregister(this);
    }

    @Override
    public int getItemViewType(int index) {
        // The index equal to the list size is the extra footer row that getItemCount adds.
        if (index == messages.size()) {
            return Integer.MAX_VALUE;
        } else {
            LiveMsgInfo liveMsgInfo = messages.get(index);
            // "-1" gives -1 (follow card), "gift" gives 1, and "system" and "green" give 0 (system
            // row). "follow", "comment", any other string and null give 2, the plain message row;
            // for example a "comment" message gets 2 and is bound as MessageViewHolder.
            return "-1".equals(liveMsgInfo.getType()) ? -1
                    : "gift".equals(liveMsgInfo.getType()) ? 1
                    : "system".equals(liveMsgInfo.getType()) ? 0
                    : "green".equals(liveMsgInfo.getType()) ? 0
                    : "follow".equals(liveMsgInfo.getType()) ? 2
                    : 2;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == -1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_live_msg_follow, parent, false);
            return new FollowViewHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_live_msg_gift, parent, false);
            return new GiftViewHolder(view);
        } else if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_live_msg_system, parent, false);
            return new SystemViewHolder(view);
        } else if (viewType == Integer.MAX_VALUE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_live_msg_footer, parent, false);
            return new FooterViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_live_msg, parent, false);
            return new MessageViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer position has no message, so nothing is bound to it.
        if (position != messages.size()) {
            holder.itemView.setVisibility(View.VISIBLE);
            LiveMsgInfo orderInfo = messages.get(position);
            if (holder instanceof MessageViewHolder) {
                MessageViewHolder messageViewHolder = (MessageViewHolder) holder;
                // Holders are recycled, so visibility, text and avatar are reset before binding;
                // otherwise the row could keep the content of a message shown earlier.
                messageViewHolder.avatarView.setVisibility(View.VISIBLE);
                messageViewHolder.contentText.setVisibility(View.VISIBLE);
                messageViewHolder.contentText.setText("");
                messageViewHolder.avatarView.setImageResource(R.drawable.default_avatar_small);
                messageViewHolder.rootLayout.setVisibility(View.VISIBLE);
                String type = orderInfo.getType();
                // any type other than comment or follow falls through to the hidden row
                char t = 0xFF;
                // A null type is switched as an empty string, so it falls through to the hidden
                // row.
                switch (type == null ? "" : type) {
                    case "comment":
                        t = 0;
                        break;
                    case "follow":
                        t = 1;
                        break;
                }
                // 0 is a comment and 1 a follow notice; any other type hides the whole row, so
                // messages with unknown types take no space.
                switch (t) {
                    case 0:
                        try {
                            // Final so the span click listener can post this user when the linked
                            // text is tapped.
                            final LiveMsgUserInfo userInfo = orderInfo.getUser_info();
                            String avatarUrl = userInfo.getUser_pic();
                            if(!TextUtils.isEmpty(avatarUrl)){
                                ImageLoader.getInstance().displayImage(avatarUrl, messageViewHolder.avatarView,ImageOptions.avatarOptions);
                            }
                            Spannable spannable=LinkTextUtil.buildSpannable(orderInfo, new LinkTextUtil.SpanClickListener() {
                                @Override
                                public void onSpanClick(String s) {
                                    EventBusHolder.getEventBus().post(userInfo);
                                }
                            });
                            messageViewHolder.contentText.setMovementMethod(LinkMovementMethod.getInstance());
                            messageViewHolder.contentText.setText(spannable);
                        } catch (Exception e) {
                            Logger.debug("LiveMsgAdapter", "" + e.toString());
                        }
                        break;
                    case 1:
                        try {
                            String avatarUrl=orderInfo.getUser_info().getUser_pic();
                            if(!TextUtils.isEmpty(avatarUrl)){
                                ImageLoader.getInstance().displayImage(avatarUrl, messageViewHolder.avatarView,ImageOptions.avatarOptions);
                            }
                            // Follow notices show the content's comment with a plain setText,
                            // without link spans.
                            messageViewHolder.contentText.setText(orderInfo.getContent().getComment());
                        } catch (Exception e) {
                            Logger.debug("LiveMsgAdapter", "" + e.toString());
                        }
                        break;
                    default:
                        holder.itemView.setVisibility(View.GONE);
                        break;
                }
                messageViewHolder.setPosition(position);
            } else if (holder instanceof FollowViewHolder) {
                try {
                    FollowViewHolder followViewHolder = (FollowViewHolder) holder;
                    String avatarUrl =orderInfo.getUser_info().getUser_pic();
                    // The default image is set explicitly because this branch does not reset the
                    // holder before binding.
                    if(TextUtils.isEmpty(avatarUrl)){
                        followViewHolder.avatarView.setImageResource(R.drawable.default_avatar_small);
                    }else{
                        ImageLoader.getInstance().displayImage(avatarUrl,followViewHolder.avatarView,ImageOptions.avatarOptions);
                    }
                    // The label follows is_follow, which followUser and updateFollow set and then
                    // rebind this row to show.
                    if("1".equals(orderInfo.getUser_info().getIs_follow())){
                        followViewHolder.followText.setText(context.getString(R.string.live_followed));
                    }else{
                        followViewHolder.followText.setText(context.getString(R.string.live_add_follow));
                    }
                    followViewHolder.setPosition(position);
                }catch (Exception e){
                    e.printStackTrace();
                }
            } else if (holder instanceof GiftViewHolder) {
                try {
                    final GiftViewHolder giftViewHolder = (GiftViewHolder) holder;
                    final LiveMsgUserInfo userInfo = orderInfo.getUser_info();
                    ImageLoader.getInstance().displayImage(userInfo.getUser_pic(), giftViewHolder.avatarView,ImageOptions.avatarOptions);

                    final LiveMsgInfo.Content content = orderInfo.getContent();
                    Logger.debug("LiveMsgAdapter", "gift identifier:" + content.getId() + "pic:" + content.getGift_url());
                    // The bean's comment is overwritten with "send" on every bind, so the message
                    // carries that text when it is passed to buildSpannable.
                    content.setComment("send");
                    Spannable spannable=LinkTextUtil.buildSpannable(orderInfo, new LinkTextUtil.SpanClickListener() {
                        @Override
                        public void onSpanClick(String s) {
                            EventBusHolder.getEventBus().post(userInfo);
                        }
                    });
                    giftViewHolder.contentText.setMovementMethod(LinkMovementMethod.getInstance());
                    giftViewHolder.contentText.setText(spannable);
                    giftViewHolder.giftImage.setVisibility(View.VISIBLE);
                    // The gift picture is loaded with Picasso, while the avatar above uses
                    // ImageLoader with avatarOptions.
                    Picasso.with(context).load(content.getGift_url()).into(giftViewHolder.giftImage);
                    giftViewHolder.setPosition(position);
                } catch (Exception e) {
                    Logger.debug("LiveMsgAdapter", "" + e.toString());
                }
            }else if(holder instanceof SystemViewHolder){
                SystemViewHolder systemViewHolder = (SystemViewHolder) holder;
                try {
                    // System rows show only getMsg; the title view stays hidden, as set in the
                    // holder's constructor.
                    systemViewHolder.contentText.setText(orderInfo.getMsg());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // One more than the message count for the footer, so an empty list still yields 1.
        return messages.size() + 1;
    }

    /**
     * Plain chat row. Its avatar is the view given this listener, and onClick reads the message at
     * the stored position.
     */
    private class MessageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView avatarView;
        private TextView contentText;
        private View rootLayout;
        /**
         * Set on each bind; onClick uses it to fetch the message from the list.
         */
        private int position;

        private MessageViewHolder(View view) {
            super(view);
            rootLayout = view.findViewById(R.id.rl_live_msg_up);
            avatarView = (ImageView) view.findViewById(R.id.iv_live_msg_avatar);
            contentText = (TextView) view.findViewById(R.id.tv_live_msg_content);
            avatarView.setOnClickListener(this);
        }

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            try {
                // Exceptions, such as from a stale position or missing user info, are printed and
                // the tap is dropped.
                LiveMsgUserInfo liveMsgUserInfo=messages.get(position).getUser_info();
                switch (view.getId()) {
                    case R.id.iv_live_msg_avatar:
                        CommonTools.trackEventWithLabel("头像点击", "live-userpic-click", "直播间页");
                        // Posting hands the tap to whichever subscriber on the bus handles
                        // LiveMsgUserInfo; this adapter has no such subscriber.
                        EventBusHolder.getEventBus().post(liveMsgUserInfo);
                        break;
                    case R.id.iv_live_msg_follow_avatar:
                        CommonTools.trackEventWithLabel("头像点击", "live-userpic-click", "直播间页");
                        EventBusHolder.getEventBus().post(liveMsgUserInfo);
                        break;
                    case R.id.rl_live_msg_follow:
                        followUser(position);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Follow card: the avatar posts the user the way a message row does, and the follow area calls
     * followUser.
     */
    private class FollowViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView avatarView;
        private TextView followText;
        private View followLayout;
        private int position;

        private FollowViewHolder(View view) {
            super(view);
            followText = (TextView) view.findViewById(R.id.tv_live_msg_follow_add);
            followLayout = view.findViewById(R.id.rl_live_msg_follow);
            avatarView = (ImageView) view.findViewById(R.id.iv_live_msg_follow_avatar);
            avatarView.setOnClickListener(this);
            followLayout.setOnClickListener(this);
        }

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            try {
                LiveMsgUserInfo liveMsgUserInfo=messages.get(position).getUser_info();
                switch (view.getId()) {
                    case R.id.iv_live_msg_follow_avatar:
                        CommonTools.trackEventWithLabel("头像点击", "live-userpic-click", "直播间页");
                        EventBusHolder.getEventBus().post(liveMsgUserInfo);
                        break;
                    case R.id.rl_live_msg_follow:
                        followUser(position);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class FooterViewHolder extends RecyclerView.ViewHolder {
        private FooterViewHolder(View view) {
            super(view);
        }
    }

    private class GiftViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView giftImage;
        private ImageView avatarView;
        private TextView contentText;
        private int position;

        private GiftViewHolder(View view) {
            super(view);
            giftImage = (ImageView) view.findViewById(R.id.iv_live_msg_gift);
            avatarView = (ImageView) view.findViewById(R.id.iv_live_msg_avatar);
            contentText = (TextView) view.findViewById(R.id.tv_live_msg_content);
            avatarView.setOnClickListener(this);
        }

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            try {
                LiveMsgUserInfo liveMsgUserInfo=messages.get(position).getUser_info();
                switch (view.getId()) {
                    case R.id.iv_live_msg_avatar:
                        CommonTools.trackEventWithLabel("头像点击", "live-userpic-click", "直播间页");
                        // Gift rows skip the post when user info is missing.
                        if(liveMsgUserInfo!=null){
                            EventBusHolder.getEventBus().post(liveMsgUserInfo);
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class SystemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView contentText,titleText;

        private SystemViewHolder(View view) {
            super(view);
            contentText = (TextView) view.findViewById(R.id.tv_live_system_msg);
            titleText = (TextView) view.findViewById(R.id.tv_live_system_msg_title);
            titleText.setVisibility(View.GONE);
        }

        @Override
        public void onClick(View view) {

        }
    }

    /**
     * Sends a follow request for the message's user unless is_follow is already "1". On success
     * the bean is marked followed, this row is rebound to show the followed label, and a
     * FollowUser event is posted, which updateFollow here also receives and applies to every other
     * message from that user. If the user is not logged in, the login screen opens instead.
     */
    private void followUser(final int position) {
        try {
            CommonTools.trackEventWithLabel("关注点击", "live-follow-click", "直播间页");
            LiveMsgInfo liveMsgInfo=messages.get(position);
            final LiveMsgUserInfo userInfo=liveMsgInfo.getUser_info();
            if(!"1".equals(userInfo.getIs_follow())){
                final String userId=userInfo.getU_id();
                // The message's room id is sent along with the user id.
                ApiClient.followUser(userId, liveMsgInfo.getRoomId(), new FollowCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onSuccess(int statusCode, String result) {
                        userInfo.setIs_follow("1");
                        // position is the index captured when the follow was tapped.
                        notifyItemChanged(position);
                        EventBusHolder.getEventBus().post(new FollowUser(true, userId));
                    }

                    @Override
                    public void onNotLoggedIn() {
                        if(context!=null){
                            LoginActivity.start(context);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Throwable error) {

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * For each message whose user id equals the event's id, sets is_follow to "1" or "0" and
     * rebinds that row; for example, if messages 3 and 7 come from the same user, one event
     * updates both. Events without a user id, or arriving once context is null, are ignored.
     */
    @Subscribe
    public void updateFollow(FollowUser followUser){
        if(context==null||followUser==null||TextUtils.isEmpty(followUser.getUserId())){
            return;
        }
        for(int i=0;i<messages.size();i++) {
            LiveMsgUserInfo user_info=messages.get(i).getUser_info();
            // Rows with no user info or an empty user id are skipped.
            if(user_info!=null&&!TextUtils.isEmpty(user_info.getU_id())&&followUser.getUserId().equals(user_info.getU_id())){
                user_info.setIs_follow(followUser.isFollow()?"1":"0");
                notifyItemChanged(i);
            }
        }
    }

    /**
     * Positions are message indices; the footer sits at messages.size(), so messages appended to
     * the list are inserted just before it.
     */
    public void notifyItemsInserted(int positionStart, int itemCount) {
        notifyItemRangeInserted(positionStart, itemCount);
    }

    /**
     * Empties the caller's list as well; the footer row remains because getItemCount still returns
     * 1.
     */
    public void clear() {
        messages.clear();
        notifyDataSetChanged();
    }
}
