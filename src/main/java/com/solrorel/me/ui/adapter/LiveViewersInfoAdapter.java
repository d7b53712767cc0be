/*
 * Lists the viewers of a live room in a RecyclerView, with one row per viewer bean. A row shows
 * the avatar, name, follower count, and a second line that depends on whether the current user is
 * the host. A user id of "0" marks an anonymous visitor, who gets a placeholder row. Each row has
 * a follow button that calls ApiClient.followUser. The adapter-wide followPending flag lets only
 * one follow request run at a time across all rows. Row taps and completed follows are reported
 * through OnViewerActionListener, which the caller sets with setListener.
 */
package com.solrorel.me.ui.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrorel.me.R;
import com.solrorel.me.bean.BaseBean;
import com.solrorel.me.bean.LiveViewersBean;
import com.solrorel.me.bean.UserProfileBean;
import com.solrorel.me.network.ApiClient;
import com.solrorel.me.network.FollowCallback;
import com.solrorel.me.tools.AppSettings;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.ImageOptions;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.ToastUtils;
import com.solrorel.me.ui.widgets.CircleImageView;

import java.util.ArrayList;
import com.solrorel.me.json.JsonUtils;

public class LiveViewersInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

    private Context context;
    /**
     * When true, each row's second stat line shows gifts sent to the current user, and row taps
     * are not forwarded.
     */
    private boolean isHost;

    /**
     * Shared by every row. Set when a follow request starts and cleared in onSuccess and
     * onFailure, so taps made while it is true are ignored.
     */
    private boolean followPending = false;
    private UserProfileBean.UserDetail userProfile;

    private ArrayList<LiveViewersBean.LiveViewer> viewers;

    public LiveViewersInfoAdapter(Context context, ArrayList<LiveViewersBean.LiveViewer> viewers, boolean isHost)
    {
        super();
        this.context = context;
        this.viewers = viewers;
        this.isHost = isHost;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Every position reports type 0, so onCreateViewHolder builds a ViewerViewHolder for each
        // row.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        RecyclerView.ViewHolder viewHolder;
        // Type 1 inflates the header layout into a HostViewHolder. Any other type gets a viewer
        // row.
        if (viewType == 1)
        {
            View view = LayoutInflater.from(context).inflate(R.layout.live_viewers_info_header, parent, false);
            viewHolder = new HostViewHolder(view);
        } else
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_live_viewer_info, parent, false);
            viewHolder = new ViewerViewHolder(view);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
    {
        Logger.log("LiveViewersInfoFragment", "onBindViewHolder " + position);
        if (viewHolder instanceof HostViewHolder)
        {
            HostViewHolder hostHolder = (HostViewHolder) viewHolder;
        } else
        {
            ViewerViewHolder viewerHolder = (ViewerViewHolder) viewHolder;
            LiveViewersBean.LiveViewer viewer = viewers.get(position);
            // The id "0" marks a visitor, who has no profile. INVISIBLE keeps the follow button's
            // space so row alignment stays the same, while GONE collapses the info block.
            if (viewer.getUser_id().equals("0"))
            {
                viewerHolder.avatar.setImageResource(R.drawable.avatar_visitor);
                viewerHolder.nameText.setText("Visitor");
                viewerHolder.infoLayout.setVisibility(View.GONE);
                viewerHolder.followButton.setVisibility(View.INVISIBLE);
            } else
            {
                ImageLoader.getInstance().displayImage(viewer.getUser_icon(), viewerHolder.avatar, ImageOptions.avatarOptions);
                viewerHolder.nameText.setText(viewer.getUser_name());

                // Visibility is restored explicitly because this holder may last have shown a
                // visitor row, which hid the block.
                viewerHolder.infoLayout.setVisibility(View.VISIBLE);

                viewerHolder.followersText.setText(viewer.getFans_count() + " followers");
                if (isHost)
                {
                    // A null, empty or "0" gift count hides the line. A count of "3" reads "3
                    // gifts to me".
                    if (TextUtils.isEmpty(viewer.getGift_count()) || viewer.getGift_count().equals("0"))
                    {
                        viewerHolder.followingText.setVisibility(View.INVISIBLE);
                    } else
                    {
                        viewerHolder.followingText.setVisibility(View.VISIBLE);
                        viewerHolder.followingText.setText(viewer.getGift_count() + " gifts to me");
                    }
                } else
                {
                    viewerHolder.followingText.setText(viewer.getFollow_count() + " following");
                }


                // This check runs only when a user is signed in. It compares ids so the viewer's
                // own row hides the follow button.
                if (CommonTools.hasUserId())
                {
                    if (viewer.getUser_id().equals(AppSettings.getInstance().getUser().getUser_id()))
                    {
                        viewerHolder.followButton.setVisibility(View.INVISIBLE);
                    } else
                    {
                        viewerHolder.followButton.setVisibility(View.VISIBLE);
                    }
                }

                // Written as "0".equals so a null flag does not throw. Any value other than "0",
                // including null, shows the button selected and disabled, so a followed viewer
                // cannot be tapped again.
                if ("0".equals(viewer.getIs_followed()))
                {
                    viewerHolder.followButton.setSelected(false);
                    viewerHolder.followButton.setEnabled(true);
                } else
                {
                    viewerHolder.followButton.setSelected(true);
                    viewerHolder.followButton.setEnabled(false);
                }
            }

            // Clicks read this stored index to find the viewer in the list.
            viewerHolder.setPosition(position);
            viewerHolder.itemView.setTag(viewer);
        }
    }

    @Override
    public int getItemCount()
    {
        // A null list is treated as empty.
        return viewers == null ? 0 : viewers.size();
    }

    /**
     * Binds the header views. Only the homepage button is registered with this click handler.
     */
    private class HostViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        private CircleImageView hostAvatar;
        private TextView hostName;
        private TextView followersText;
        private TextView followingText;
        private Button homepageButton;
        private TextView viewerCountText;

        public HostViewHolder(View view)
        {
            super(view);
            hostAvatar = (CircleImageView) view.findViewById(R.id.iv_live_viewers_host_avatar);
            hostName = (TextView) view.findViewById(R.id.tv_live_viewers_host_name);
            followersText = (TextView) view.findViewById(R.id.tv_live_viewers_followers);
            followingText = (TextView) view.findViewById(R.id.tv_live_viewers_following);
            homepageButton = (Button) view.findViewById(R.id.btn_live_viewers_homepage);
            viewerCountText = (TextView) view.findViewById(R.id.tv_live_viewers_number);

            homepageButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view)
        {
            switch (view.getId())
            {
                case R.id.tv_live_viewers_number:
                    if (!isHost)
                    {
                        if (userProfile.getIs_followed().equals("0"))
                        {

                        } else
                        {

                        }
                    }
                    break;
            }
        }
    }

    /**
     * One listener serves both the whole row and the follow button, and the two are told apart by
     * view id.
     */
    private class ViewerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {

        LinearLayout rootLayout;
        /**
         * The index into viewers is refreshed on every bind so clicks act on the row's current
         * viewer.
         */
        private int position;
        private CircleImageView avatar;
        private TextView nameText;
        private TextView followersText;
        private TextView followingText;
        private ImageButton followButton;
        private LinearLayout infoLayout;

        public ViewerViewHolder(View view)
        {
            super(view);
            rootLayout = (LinearLayout) view.findViewById(R.id.ll_live_viewer_item_root);
            avatar = (CircleImageView) view.findViewById(R.id.iv_live_viewer_item_avatar);
            nameText = (TextView) view.findViewById(R.id.tv_live_viewer_item_name);
            followersText = (TextView) view.findViewById(R.id.tv_live_viewer_item_follower);
            followingText = (TextView) view.findViewById(R.id.tv_live_viewer_item_following);
            followButton = (ImageButton) view.findViewById(R.id.imgbtn_live_viewer_item_follow);
            infoLayout = (LinearLayout) view.findViewById(R.id.ll_live_viewer_item_info);

            rootLayout.setOnClickListener(this);
            followButton.setOnClickListener(this);
        }

        public void setPosition(int position)
        {
            this.position = position;
        }

        @Override
        public void onClick(View view)
        {
            switch (view.getId())
            {
                case R.id.imgbtn_live_viewer_item_follow:
                    followViewer(followButton, position);
                    break;
                case R.id.ll_live_viewer_item_root:
                    // Row taps are forwarded only for non-hosts and only once a listener has been
                    // set. The listener receives the viewer's user id.
                    if (!isHost)
                    {
                        if (listener != null)
                        {
                            listener.onViewerClick(viewers.get(position).getUser_id());
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Does nothing while another follow request is pending. It captures the viewer bean up front,
     * so the callback updates that same object. The callback then drives the button state. onStart
     * marks it selected before the reply arrives, and onSuccess either confirms the follow or
     * reverts the button.
     */
    private void followViewer(final ImageButton followButton, final int position)
    {
        // Records a follow-click analytics event before the pending check, so ignored taps are
        // counted too.
        CommonTools.trackEventWithLabel("关注点击", "search-follow-click", "个人中心页");
        if (!followPending)
        {
            followPending = true;
            final LiveViewersBean.LiveViewer viewer = viewers.get(position);
            followButton.isSelected();
            ApiClient.followUser(viewer.getUser_id(), new FollowCallback()
            {
                @Override
                public void onFollowed()
                {
                    // The listener is optional and may still be null.
                    if (listener != null)
                    {
                        listener.onFollowed();
                    }
                }

                @Override
                public void onNetworkError()
                {
                    ToastUtils.show(context, context.getResources().getString(R.string.network_error));
                }

                @Override
                public void onStart()
                {
                    followButton.setSelected(true);
                }

                @Override
                public void onSuccess(int statusCode, String response)
                {
                    // The flag is cleared first, so another follow can start no matter how the
                    // response parses.
                    followPending = false;
                    BaseBean bean = JsonUtils.fromJson(response, BaseBean.class);
                    // A follow is accepted only when the body parses, has a head, has status 0,
                    // and has a message equal to "ok" in any letter case, for example "OK". Any
                    // other case reverts the optimistic selection.
                    if (bean == null || bean.getHead() == null || bean.getHead().getStatus() != 0
                            || !"ok".equals(bean.getHead().getMsg().toLowerCase()))
                    {
                        followButton.setSelected(false);
                    } else
                    {
                        Logger.log("RecommendAdapter", "REALLY  FOLLOW");
                        // The bean is marked followed, and the full refresh then rebinds the row,
                        // which shows the button selected and disabled.
                        viewer.setIs_followed("1");
                        notifyDataSetChanged();
                    }
                }

                @Override
                public void onFailure(int statusCode, Throwable error)
                {
                    followPending = false;
                    // The optimistic selection set in onStart is undone.
                    followButton.setSelected(false);


                }
            });
        }
    }

    /**
     * onViewerClick comes from row taps by non-hosts. onFollowed is relayed from
     * FollowCallback.onFollowed.
     */
    public interface OnViewerActionListener
    {
        void onViewerClick(String userId);

        void onFollowed();
    }

    private OnViewerActionListener listener;

    public void setListener(OnViewerActionListener listener)
    {
        this.listener = listener;
    }

    public void refresh() {
        notifyDataSetChanged();
    }
}
