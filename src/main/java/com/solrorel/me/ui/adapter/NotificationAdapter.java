/*
 * Shows a list of notification messages in a RecyclerView, one row per message. Each row's avatar,
 * text, video cover, follow button and gift icon depend on the string msg_type. Taps on the
 * avatar, nickname or cover go to the holder's own listener, and taps elsewhere on the row go to a
 * per-type item listener; both read the message at the position stored during binding. The follow
 * button calls followUser, which sends a request, flips the follow state of every message from
 * that user in the shared list and then rebinds the whole list.
 */
package com.solrorel.me.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import androidx.recyclerview.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;
import com.solrorel.me.MainApplication;
import com.solrorel.me.R;
import com.solrorel.me.network.ApiClient;
import com.solrorel.me.network.FollowCallback;
import com.solrorel.me.bean.MessageListBean;
import com.solrorel.me.tools.AppSettings;
import com.solrorel.me.tools.AnalyticsTracker;
import com.solrorel.me.tools.ClickThrottle;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.EmojiHelper;
import com.solrorel.me.tools.GiftIconCache;
import com.solrorel.me.tools.ImageOptions;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.TimeFormatter;
import com.solrorel.me.tools.ToastUtils;
import com.solrorel.me.ui.activity.LoginActivity;
import com.solrorel.me.ui.activity.UserCenterActivity;
import com.solrorel.me.ui.activity.VideoDetailActivity;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Renders rows from a caller-supplied list without copying it, so the caller and followUser both
 * change the same data the adapter reads.
 */
public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Read by binding and by the click handlers, and edited in place by followUser's success
     * callback; getItemCount and the bind guard both depend on its size.
     */
    private ArrayList<MessageListBean.Message> messages;
    private Context context;
    /**
     * Passed unchanged to every EmojiHelper.toSpannable call as its last argument.
     */
    private int textColor = 1;

    public NotificationAdapter(Context context, ArrayList<MessageListBean.Message> messages) {
        this.messages = messages;
        this.context = context;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false because RecyclerView attaches the row itself; the
        // root's layout params still come from the parent.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notification, parent, false);
        return new NotificationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof NotificationViewHolder) {

            final NotificationViewHolder viewHolderl = (NotificationViewHolder) holder;

            // Skips binding when the position is past the end of the list, leaving the holder as
            // it was.
            if (position < messages.size()) {

                final MessageListBean.Message message = messages.get(position);
                String msg_type = message.getMsg_type();
                String user_icon = message.getUser_icon();
                String user_name = message.getUser_name();
                String img_url = message.getImg_url();
                message.getIs_read();
                String msg_time = message.getMsg_time();
                message.getUser_id();
                message.getV_id();
                String msg_info = message.getMsg_info();
                message.getLovecard_count();
                String self_name = message.getSelf_name();
                String is_follow = message.getIs_follow();

                // Holders are recycled, so text and cover visibility are cleared first; otherwise
                // a row with no name or time would keep the previous message's values.
                viewHolderl.infoView.setText("");
                viewHolderl.nicknameView.setText("");
                viewHolderl.timeView.setText("");
                viewHolderl.videoCoverView.setVisibility(View.GONE);

                viewHolderl.videoCoverView.setClickable(true);
                viewHolderl.iconView.setClickable(true);
                viewHolderl.nicknameView.setClickable(true);
                // An empty or null name leaves the nickname blank, as cleared above.
                if (user_name == null || user_name.equals("")) {

                } else {
                    viewHolderl.nicknameView.setText(user_name);
                }
                if (msg_time == null || msg_time.equals("")) {

                } else {
                    // TimeFormatter turns the raw msg_time string into display text; an empty or
                    // null time leaves the time blank.
                    String time = TimeFormatter.format(msg_time);
                    viewHolderl.timeView.setText("" + time);
                }

                // Both are hidden before the switch, so only type 1 can show the follow button and
                // only type 7 shows the gift icon.
                viewHolderl.followButton.setVisibility(View.GONE);
                viewHolderl.giftIconView.setVisibility(View.GONE);
                // Selects the row layout by type: 1 follows, 2 comments, 3 replies and 4 plain
                // text, each with a cover except type 1; 5 is a fixed system row; 6 and 8 mention
                // rows; 7 gifts. Any other value keeps the cleared row.
                switch (msg_type) {
                    case "1":
                        ImageLoader.getInstance().displayImage(user_icon, viewHolderl.iconView, ImageOptions.avatar);
                        viewHolderl.infoView
                                .setText(
                                        EmojiHelper
                                                .toSpannable(
                                                        MainApplication.getAppContext(),
                                                        msg_info,
                                                        textColor),
                                        TextView.BufferType.SPANNABLE);
                        // A value of "1" marks the user as already followed, so the button is
                        // hidden; any other value, including null, shows it unselected.
                        if ("1".equals(is_follow)) {
                            Logger.debug("hhhhh", "position:" + position);
                            viewHolderl.followButton.setSelected(true);
                            viewHolderl.followButton.setVisibility(View.GONE);
                        } else {
                            viewHolderl.followButton.setSelected(false);
                            viewHolderl.followButton.setVisibility(View.VISIBLE);
                            // The listener is set again on every bind so it captures this row's
                            // message rather than whatever the recycled holder showed before.
                            viewHolderl.followButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    followUser(message, viewHolderl.followButton);
                                }
                            });
                        }
                        break;
                    case "2":
                        ImageLoader.getInstance().displayImage(user_icon, viewHolderl.iconView, ImageOptions.avatar);
                        viewHolderl.infoView
                                .setText(
                                        EmojiHelper.toSpannable(
                                                MainApplication.getAppContext(),
                                                MainApplication.getAppContext().getString(R.string.message_comment)
                                                        + " : "
                                                        + msg_info + " ",
                                                textColor),
                                        TextView.BufferType.SPANNABLE);
                        // Types 2, 3, 4, 6, 7 and 8 show a cover; when img_url is empty a fixed
                        // drawable is shown in place of a network image.
                        viewHolderl.videoCoverView.setVisibility(View.VISIBLE);

                        if (img_url == null || img_url.equals("")) {
                            viewHolderl.videoCoverView
                                    .setImageResource(R.drawable.video_delete);
                        } else {
                            ImageLoader.getInstance().displayImage(img_url, viewHolderl.videoCoverView,
                                    ImageOptions.videoCover);
                        }
                        break;
                    case "3":
                        ImageLoader.getInstance().displayImage(user_icon, viewHolderl.iconView, ImageOptions.avatar);
                        // With a self_name the text becomes the reply string, then " @name : ",
                        // then msg_info, passed through highlightMention; without one it is the
                        // reply string plus " : " plus msg_info.
                        if (!TextUtils.isEmpty(self_name)) {
                            String nickName = "@" + self_name;
                            String allmessage = MainApplication.getAppContext()
                                    .getString(
                                            R.string.message_reply) + " "
                                    + nickName + " : "
                                    + msg_info;
                            // LinkMovementMethod lets the ClickableSpan from highlightMention
                            // receive taps; without it the span is only drawn.
                            viewHolderl.infoView.setMovementMethod(LinkMovementMethod.getInstance());
                            viewHolderl.infoView.setHighlightColor(Color.RED);
                            viewHolderl.infoView
                                    .setText(EmojiHelper.toSpannable(MainApplication.getAppContext(),
                                                    highlightMention(allmessage, message),
                                                    textColor),
                                            TextView.BufferType.SPANNABLE);
                        } else {
                            // Cleared so a recycled holder that had link handling does not keep it
                            // for plain text.
                            viewHolderl.infoView.setMovementMethod(null);
                            viewHolderl.infoView
                                    .setText(
                                            EmojiHelper.toSpannable(
                                                    MainApplication.getAppContext(),
                                                    MainApplication.getAppContext().getString(R.string.message_reply)
                                                            + " : "
                                                            + msg_info
                                                            + " ",
                                                    textColor),
                                            TextView.BufferType.SPANNABLE);
                        }
                        viewHolderl.videoCoverView.setVisibility(View.VISIBLE);
                        if (img_url == null || img_url.equals("")) {
                            viewHolderl.videoCoverView
                                    .setImageResource(R.drawable.video_delete);
                        } else {
                            ImageLoader.getInstance().displayImage(img_url, viewHolderl.videoCoverView,
                                    ImageOptions.videoCover);
                        }
                        break;
                    case "4":
                        ImageLoader.getInstance().displayImage(user_icon, viewHolderl.iconView, ImageOptions.avatar);
                        viewHolderl.infoView
                                .setText(EmojiHelper.toSpannable(MainApplication.getAppContext(), msg_info + " ", textColor),
                                        TextView.BufferType.SPANNABLE);
                        viewHolderl.videoCoverView.setVisibility(View.VISIBLE);
                        if (img_url == null || img_url.equals("")) {
                            viewHolderl.videoCoverView
                                    .setImageResource(R.drawable.video_delete);
                        } else {
                            ImageLoader.getInstance().displayImage(img_url, viewHolderl.videoCoverView,
                                    ImageOptions.videoCover);
                        }
                        break;
                    case "5":
                        //系统消息
                        ImageLoader.getInstance().displayImage("", viewHolderl.iconView, ImageOptions.systemAvatar);
                        viewHolderl.nicknameView
                                .setText("Vshow");
                        viewHolderl.infoView
                                .setText(EmojiHelper.toSpannable(MainApplication.getAppContext(), msg_info + " ", textColor),
                                        TextView.BufferType.SPANNABLE);
                        break;
                    case "6":
                        //被@
                        ImageLoader.getInstance().displayImage(user_icon, viewHolderl.iconView, ImageOptions.avatar);
                        if (!TextUtils.isEmpty(self_name)) {

                            // The mention is moved to the front: for self_name "amy" and msg_info
                            // "hello @amy", every "@amy" is removed and the text becomes "@amy
                            // hello ".
                            String nickName = "@" + self_name;
                            String allmessage = nickName + " "
                                    + (msg_info == null ? "" : msg_info.replace(nickName, ""));
                            viewHolderl.infoView.setHighlightColor(Color.RED);
                            viewHolderl.infoView
                                    .setText(EmojiHelper.toSpannable(MainApplication.getAppContext(),
                                                    highlightMention(allmessage, message),
                                                    textColor),
                                            TextView.BufferType.SPANNABLE);
                            viewHolderl.infoView.setMovementMethod(LinkMovementMethod.getInstance());
                        } else {
                            viewHolderl.infoView.setMovementMethod(null);
                            viewHolderl.infoView
                                    .setText(EmojiHelper.toSpannable(MainApplication.getAppContext(), msg_info + " ", textColor),
                                            TextView.BufferType.SPANNABLE);
                        }
                        viewHolderl.videoCoverView.setVisibility(View.VISIBLE);
                        if (img_url == null || img_url.equals("")) {
                            viewHolderl.videoCoverView
                                    .setImageResource(R.drawable.video_delete);
                        } else {
                            ImageLoader.getInstance().displayImage(img_url, viewHolderl.videoCoverView,
                                    ImageOptions.videoCover);
                        }
                        break;
                    case "7":

                        ImageLoader.getInstance().displayImage(user_icon, viewHolderl.iconView, ImageOptions.avatar);

                        viewHolderl.giftIconView.setVisibility(View.VISIBLE);
                        // The gift icon URL is looked up by the message's g_id; when the lookup is
                        // empty the icon view stays visible but is not loaded.
                        String icon = GiftIconCache.getInstance().getIconUrl(message.getG_id());
                        Logger.debug("NotificationFragment", "ICON  " + icon
                                + "   " + message.getG_id());
                        if (!TextUtils.isEmpty(icon)) {
                            Picasso.with(context).load(icon).into(viewHolderl.giftIconView);
                        }
                        viewHolderl.infoView.setHighlightColor(Color.RED);

                        // highlightDigits colours the digits in msg_info; msg_info is passed
                        // without a trailing space, unlike the other types.
                        viewHolderl.infoView
                                .setText(EmojiHelper.toSpannable(MainApplication.getAppContext(),
                                                highlightDigits(msg_info  ),
                                                textColor),
                                        TextView.BufferType.SPANNABLE);


                        viewHolderl.videoCoverView.setVisibility(View.VISIBLE);

                        if (TextUtils.isEmpty(img_url)) {
                            viewHolderl.videoCoverView
                                    .setImageResource(R.drawable.video_delete);
                        } else {
                            ImageLoader.getInstance().displayImage(img_url, viewHolderl.videoCoverView,
                                    ImageOptions.videoCover);
                        }
                        break;
                    case "8":

                        ImageLoader.getInstance().displayImage(user_icon, viewHolderl.iconView, ImageOptions.avatar);

                        if (!TextUtils.isEmpty(self_name)) {

                            String nickName = "@" + self_name;
                            // Built in the same way as type 6; a null msg_info yields just "@name
                            // ".
                            String allmessage = nickName + " "
                                    + (msg_info == null ? "" : msg_info.replace(nickName, ""));
                            viewHolderl.infoView.setHighlightColor(Color.RED);
                            viewHolderl.infoView
                                    .setText(EmojiHelper.toSpannable(MainApplication.getAppContext(),
                                                    highlightMention(allmessage, message),
                                                    textColor),
                                            TextView.BufferType.SPANNABLE);
                            viewHolderl.infoView.setMovementMethod(LinkMovementMethod.getInstance());
                        } else {
                            viewHolderl.infoView.setMovementMethod(null);
                            viewHolderl.infoView
                                    .setText(EmojiHelper.toSpannable(MainApplication.getAppContext(), msg_info + " ", textColor),
                                            TextView.BufferType.SPANNABLE);
                        }
                        viewHolderl.videoCoverView.setVisibility(View.VISIBLE);
                        if (img_url == null || img_url.equals("")) {
                            viewHolderl.videoCoverView
                                    .setImageResource(R.drawable.video_delete);
                        } else {
                            ImageLoader.getInstance().displayImage(img_url, viewHolderl.videoCoverView,
                                    ImageOptions.videoCover);
                        }
                        break;
                    default:
                        break;
                }
                // Saves the bound position so the click handlers can fetch the same message later.
                viewHolderl.setPosition(position);
            }
        }
    }


    @Override
    public int getItemCount() {
        // Counts every message, so the bind guard above only applies when the list shrinks between
        // counting and binding.
        return messages.size();
    }


    /**
     * Returns the text as a SpannableStringBuilder with a clickable, theme-coloured span over the
     * first "@" plus the logged-in user's name. Callers build the text from self_name, so the span
     * appears only when that name matches the logged-in user's name.
     */
    private SpannableStringBuilder highlightMention(String allmessage, final MessageListBean.Message message) {
        // The name is read from AppSettings' current user, not from the message, and is read again
        // on every call.
        String nickName = "@" + AppSettings.getInstance().getUser().getUser_name();

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(allmessage);

        // contains and indexOf find only the first match; for "@amy hi @amy" only characters 0 to
        // 4 get the span.
        if (allmessage.contains(nickName)) {
            int start = allmessage.indexOf(nickName);
            ClickableSpan clickableSpan = new ClickableSpan() {

                @Override
                public void onClick(View widget) {
                    // The tap opens the user center for the logged-in user's id, not for the
                    // sender; nothing starts when the adapter's context is null.
                    Intent intent = new Intent(MainApplication.getAppContext(),
                            UserCenterActivity.class);
                    intent.putExtra("u_id", AppSettings.getInstance()
                            .getUser().getUser_id());
                    if (NotificationAdapter.this.context != null) {
                        NotificationAdapter.this.context.startActivity(intent);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(MainApplication.getAppContext().getResources().getColor(R.color.theme_color));

                    // Setting the colour after super keeps the default link styling except for
                    // colour and underline.
                    ds.setUnderlineText(false);//设置连接没有下划线；
                }
            };

            // Flags 0 are used here; the span covers exactly the mention, e.g. start 0, end 4 for
            // "@amy".
            spannableStringBuilder.setSpan(clickableSpan, start, start + nickName.length(), 0);
        }

        return spannableStringBuilder;
    }


    /**
     * Joins every digit in the text into one string and spans its first occurrence, so only a
     * single run of digits is coloured. For "sent 12 roses" the pattern removes the non-digits and
     * gives "12", which is found at index 5, so the span covers 5 to 7.
     */
    private SpannableStringBuilder highlightDigits(String allmessage) {
        if (allmessage == null) {
            allmessage = "";
        }
        Pattern pattern = Pattern.compile("[^0-9]");
        Matcher matcher = pattern.matcher(allmessage);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(allmessage);
        String number = matcher.replaceAll("").trim();
        // With digits split up, as in "a1b2" giving "12", the joined string is not in the text and
        // no span is added.
        if (allmessage.contains(number)) {
            int start = allmessage.indexOf(number);
            ClickableSpan clickableSpan = new ClickableSpan() {

                @Override
                public void onClick(View widget) {
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(MainApplication.getAppContext().getResources().getColor(R.color.theme_color));

                    ds.setUnderlineText(false);//设置连接没有下划线；
                }
            };

            spannableStringBuilder.setSpan(clickableSpan, start, start + number.length(), 0);
        }
        return spannableStringBuilder;
    }

    /**
     * Set while a follow request is in flight so that taps on any follow button in the list are
     * ignored until a callback clears it.
     */
    private boolean followInProgress = false;

    /**
     * Sends a follow request for the message's sender and updates the button and the shared list
     * from the callbacks. The button's selected state is flipped when the request starts and
     * flipped back if it fails.
     */
    private void followUser(final MessageListBean.Message userBean, final ImageView followButton) {

        // onLoginRequired clears this flag itself; onNetworkError is followed by onFailure.
        if (!followInProgress) {

            followInProgress = true;
            ApiClient.followUser(userBean.getUser_id(), new FollowCallback() {

                @Override
                public void onLoginRequired() {
                    followInProgress = false;
                    if (context != null) {
                        context.startActivity(new Intent(context, LoginActivity.class));
                    }
                }

                @Override
                public void onNetworkError() {
                    ToastUtils
                            .show(context, context.getResources()
                                    .getString(R.string.network_error));
                }

                @Override
                public void onStart() {
                    // Toggles the selected state before the response arrives; onFailure toggles it
                    // again to restore it.
                    followButton.setSelected(!followButton.isSelected());
                }

                @Override
                public void onSuccess(int statusCode, String res) {
                    try {
                        followInProgress = false;
                        if (context != null) {
                            // Read before the loop because the tapped message is itself in the
                            // list and the loop overwrites its is_follow.
                            String is_follow = userBean.getIs_follow();
                            // Every message from the same user_id gets the new state, so all of
                            // that user's rows agree after the rebind; "0" becomes "1" and any
                            // other value becomes "0".
                            for (MessageListBean.Message message : messages) {
                                if (userBean.getUser_id().equals(message.getUser_id())) {
                                    if ("0".equals(is_follow)) {
                                        message.setIs_follow("1");

                                        AnalyticsTracker.getInstance().trackEvent("ABTest", "点击关注",
                                                "notification-page", null, "点击关注");

                                    } else {
                                        message.setIs_follow("0");
                                    }
                                    // The tapped button is hidden only while processing a message
                                    // with the same v_id as the tapped one.
                                    if (userBean.getV_id().equals(message.getV_id())) {
                                        followButton.setVisibility(View.GONE);
                                    }
                                }
                            }
                            // The full rebind redraws each row of this user, and type 1 rows whose
                            // state is now "1" hide their button.
                            NotificationAdapter.this.notifyDataSetChanged();
                        }
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onFailure(int statusCode, Throwable error) {
                    // The flag is cleared even when the context is gone; only the button revert
                    // depends on it.
                    followInProgress = false;
                    if (null != context) {
                        followButton.setSelected(!followButton.isSelected());
                    }
                }
            });
        }
    }

    /**
     * Holds the row's views and handles taps on the avatar, nickname and cover, while a separate
     * listener handles the rest of the row.
     */
    private class NotificationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView iconView;
        private ImageView videoCoverView;
        private TextView timeView;
        private TextView nicknameView;
        private TextView infoView;
        private ImageView followButton;
        private ImageView giftIconView;
        /**
         * Set by setPosition at each bind; the click handlers use it to fetch the message from the
         * shared list.
         */
        private int position;

        private NotificationViewHolder(View the_itemView) {
            super(the_itemView);
            iconView = (ImageView) the_itemView
                    .findViewById(R.id.iv_notification_icon);
            videoCoverView = (ImageView) the_itemView.findViewById(R.id.iv_notification_video_cover);
            nicknameView = (TextView) the_itemView.findViewById(R.id.tv_notification_nickname);
            infoView = (TextView) the_itemView.findViewById(R.id.tv_notification_info);
            timeView = (TextView) the_itemView.findViewById(R.id.tv_notification_time);
            followButton = (ImageView) the_itemView.findViewById(R.id.iv_notification_follow);
            giftIconView = (ImageView) the_itemView.findViewById(R.id.iv_notify_gift_icon);

            // Child views with their own listener take their taps, so the row listener below only
            // sees taps elsewhere on the row.
            nicknameView.setOnClickListener(this);
            iconView.setOnClickListener(this);
            videoCoverView.setOnClickListener(this);
            the_itemView.setOnClickListener(itemClickListener);
        }


        @Override
        public void onClick(View v) {
            // ClickThrottle drops taps that come too soon after an earlier one, which keeps a
            // double tap from opening two screens.
            if (!ClickThrottle.isWithinThrottle()) {
                MessageListBean.Message message = messages.get(position);
                if (message != null) {
                    switch (v.getId()) {
                        // The avatar and the nickname both open the sender's user center, after an
                        // analytics event.
                        case R.id.iv_notification_icon:
                        case R.id.tv_notification_nickname:
                            CommonTools.trackEventWithLabel("头像点击" ,"message-uespic-click", "消息页");
                            openUserCenter(message);
                            break;

                        case R.id.iv_notification_video_cover:
                            CommonTools.trackEventWithLabel("视频打开","message-video-paly", "消息页");
                            playVideo(message);
                            break;
                        default:
                            break;
                    }
                }
            }
        }


        /**
         * Row taps open the sender's page for type 1 and the video for types 2, 3, 4, 6, 7 and 8;
         * type 5 and unknown types do nothing.
         */
        private View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!ClickThrottle.isWithinThrottle()) {
                    MessageListBean.Message message = messages.get(NotificationViewHolder.this.position);
                    switch (message.getMsg_type()) {
                        case "1":
                            openUserCenter(message);
                            break;
                        case "2":
                        case "3":
                        case "4":
                        case "6":
                        case "7":
                        case "8":
                            playVideo(message);
                            break;
                        default:
                            break;
                    }
                }
            }

        };


        /**
         * Opens the video screen with the message's video id, cover, name, c_id, a source label
         * and size. A missing v_id, or a null context, shows a deleted-video toast instead.
         */
        private void playVideo(MessageListBean.Message message) {
            if (!TextUtils.isEmpty(message.getV_id()) && context != null) {
                try {
                    VideoDetailActivity.start(context, message.getV_id(),
                            message.getImg_url(),
                            message.getUser_name(),
                            message.getC_id(), "notification", message.getWidth(),message.getHeight());

                } catch (Exception e) {

                }
            } else {
                ToastUtils.show(context, "The video has been deleted !");
            }
        }

        public void setPosition(int position) {
            this.position = position;
        }

        /**
         * Does nothing when the message has no user_id or the context is null.
         */
        private void openUserCenter(MessageListBean.Message message) {
            String user_id = message.getUser_id();
            if (!TextUtils.isEmpty(user_id) && context != null) {
                UserCenterActivity.start(context, user_id);
            }
        }
    }

    /**
     * Rebinds every row after the caller has changed the shared list.
     */
    public void refreshData() {
        notifyDataSetChanged();
    }
}
