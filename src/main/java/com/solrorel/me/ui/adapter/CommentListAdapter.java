/*
 * Backs a ListView of comments, with an optional loading row after the last comment. getCount adds
 * one row while showLoadMore is true, and getView shows the loading view for the position equal to
 * comments.size() and fills a comment row for every earlier position. Row views are reused through
 * a CommentViewHolder kept in the view's tag. The holder also records the bound position, which
 * its click handler uses to find the comment. An avatar tap opens that user's page, and a row tap
 * is forwarded to the listener given to setCommentClickListener.
 */
package com.solrorel.me.ui.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrorel.me.R;
import com.solrorel.me.bean.CommentListBean;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.DateFormatter;
import com.solrorel.me.tools.ImageOptions;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.StringCompareTools;
import com.solrorel.me.ui.activity.UserCenterActivity;
import com.solrorel.me.ui.widgets.MyCommentContentTextView;

import java.util.List;

public class CommentListAdapter extends BaseAdapter {

    private Context                    context;
    /**
     * Kept by reference, so changes the caller makes to this list show up after the next
     * notifyDataSetChanged.
     */
    private List<CommentListBean.Comment> comments;
    /**
     * True by default, so a loading row follows the comments until setHasMore(false) is
     * called.
     */
    private boolean                    showLoadMore = true;
    /**
     * Optional and null until setCommentClickListener is called. Row taps are ignored while it is
     * null.
     */
    private CommentClickListener listener;

    public CommentListAdapter(Context context, List<CommentListBean.Comment> comments) {
        this.context = context;
        this.comments = comments;
    }

    @Override
    public int getCount() {
        // For example, 10 comments with showLoadMore true give 11 rows, and row 10 is the loading
        // row.
        return showLoadMore ? comments.size() + 1 : comments.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommentViewHolder cvh;
        // Inflates the layout and builds the holder only for a new view. A recycled view brings
        // its holder back through getTag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_videodetail_comment, null);
            cvh = new CommentViewHolder(convertView);
            convertView.setTag(cvh);
        } else {
            cvh = (CommentViewHolder) convertView.getTag();
        }
        // A single layout holds both the loading view and the comment view, and exactly one of the
        // two is shown per row.
        if (comments.size() == position) {
            cvh.loadingView.setVisibility(View.VISIBLE);
            cvh.rootView.setVisibility(View.GONE);
        } else {
            cvh.loadingView.setVisibility(View.GONE);
            cvh.rootView.setVisibility(View.VISIBLE);
            CommentListBean.Comment comment = comments.get(position);
            ImageLoader.getInstance().displayImage(comment.getUser_icon(), cvh.avatarView, ImageOptions.avatarOptions);
            if (comment.getUser_name() != null) {
                // Names longer than 20 characters become their first 17 plus "...", which is 20
                // characters in all. A 25-character name is cut this way, and a name of exactly 20
                // is kept whole.
                if (comment.getUser_name().length() > 20) {
                    cvh.usernameText.setText(comment.getUser_name().substring(0, 17) + "...");
                } else {
                    cvh.usernameText.setText(comment.getUser_name());
                }
            }
            // Cleared first so that a recycled row does not keep the previous comment's text if
            // span building throws or returns empty text.
            cvh.contentText.setText("");
            List<CommentListBean.AtUserVideo> ats = comment.getAt_user();
            cvh.contentText.setVisibility(View.VISIBLE);
            try {
                // Builds the comment text with user links. A tap on a link whose uid is null or
                // empty does nothing.
                Spannable spannable = StringCompareTools.buildCommentSpan(comment, new StringCompareTools.SpanClickListener() {
                    @Override
                    public void onSpanClick(String uid) {
                        if (!CommonTools.isNullOrEmpty(uid)) {
                            UserCenterActivity.start(context, uid);
                        }
                    }
                });

                // The @user spans are added to the same spannable before it is set on the view,
                // and only when the base text is not empty.
                if (!TextUtils.isEmpty(spannable)) {
                    StringCompareTools.applyAtUserVideoSpans(spannable, ats, new StringCompareTools.SpanClickListener() {
                        @Override
                        public void onSpanClick(String uid) {
                            if (!CommonTools.isNullOrEmpty(uid)) {
                                UserCenterActivity.start(context, uid);
                            }
                        }
                    });
                    cvh.contentText.setText(spannable);
                    cvh.contentText.setMovementMethod(MyCommentContentTextView.CommentMovementMethod.getInstance());
                    // The movement method makes the text clickable; a tap outside the links goes to the row.
                    cvh.contentText.setClickable(false);
                    cvh.contentText.setLongClickable(false);
                }
            } catch (Exception e) { Logger.debug("commentList", e.toString());
            }
            cvh.timeText.setVisibility(View.VISIBLE);
            cvh.timeText.setText(DateFormatter.formatDate(comment.getCreate_time()));
        }
        // Stores the position on every call, because the holder moves between positions as views
        // are recycled and onClick reads this value.
        cvh.setPosition(position);
        return convertView;
    }

    /**
     * Notifies the list so the trailing loading row is added or removed at once.
     */
    public void setHasMore(boolean showLoadMore) {
        this.showLoadMore = showLoadMore;
        notifyDataSetChanged();
    }

    private class CommentViewHolder implements View.OnClickListener {
        private RelativeLayout loadingView;
        private ImageView      avatarView;
        private TextView       usernameText;
        private TextView       timeText;
        private TextView       contentText;
        private View           rootView;
        private int            position;

        private CommentViewHolder(View view) {
            loadingView = (RelativeLayout) view.findViewById(R.id.rl_videodetail_comment_loading);
            avatarView = (ImageView) view.findViewById(R.id.civ_videodetail_comment_avatar);
            usernameText = (TextView) view.findViewById(R.id.tv_videodetail_comment_username);
            timeText = (TextView) view.findViewById(R.id.tv_videodetail_comment_createtime);
            contentText = (TextView) view.findViewById(R.id.tv_videodetail_comment_commentcontent);
            rootView = view.findViewById(R.id.ll_videodetail_comment_root);
            // The row and the avatar share one listener, and onClick tells them apart by view id.
            rootView.setOnClickListener(this);
            avatarView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Looks up the comment by the position stored at the last getView, so that bind must
            // have come before the click.
            CommentListBean.Comment comment = comments.get(position);
            switch (view.getId()) {
                case R.id.civ_videodetail_comment_avatar:
                    CommonTools.trackEventWithLabel("lovecard排行榜用户头像", "detail-reward-uesrpic-click", "内容播放页");
                    UserCenterActivity.start(context, comment.getUser_id());
                    break;
                case R.id.ll_videodetail_comment_root:
                    if (listener != null) {
                        listener.onCommentClick(comment);
                    }
                    break;
            }
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }

    public void setCommentClickListener(CommentClickListener listener) {
        this.listener = listener;
    }

    public interface CommentClickListener {
        void onCommentClick(CommentListBean.Comment comment);
    }
}
