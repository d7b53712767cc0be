/*
 * Binds a RecyclerView of barrage rows, one BarrageBean each, using a single holder type. A gift
 * bean shows the gift row with its icon and hides the text. A comment bean shows emoji-rendered
 * text, either the bare comment or a "Reply @name : text" line when it answers a user. Beans
 * flagged empty keep their slot but are not drawn. The caller changes the list itself and then
 * calls notifyBarrageInserted or notifyBarrageRemoved with the same positions.
 */
package com.solrorel.me.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import androidx.recyclerview.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;
import com.solrorel.me.R;
import com.solrorel.me.bean.BarrageBean;
import com.solrorel.me.bean.CommentListBean;
import com.solrorel.me.tools.ImageOptions;
import com.solrorel.me.tools.EmojiHelper;

import java.util.List;

public class BarrageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<BarrageBean> barrages;

    public BarrageAdapter(Context context, List<BarrageBean> barrages) {
        this.barrages = barrages;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_barrage_layout, viewGroup, false);
        return new BarrageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        if (holder instanceof BarrageViewHolder) {
            BarrageBean bean = barrages.get(i);
            BarrageViewHolder barrageViewHolder = (BarrageViewHolder) holder;
            // INVISIBLE, unlike GONE, keeps the row's space, so empty entries still hold their
            // place in the list.
            holder.itemView.setVisibility(bean.isEmpty()? View.INVISIBLE : View.VISIBLE);
            ImageLoader.getInstance().displayImage(bean.getAvatar(), barrageViewHolder.avatarView, ImageOptions.avatarOptions);
            // Clears the text first, so a recycled row whose bean has no comment does not show the
            // previous row's text.
            barrageViewHolder.contentText.setText("");
            if (bean.isGift()) {
                barrageViewHolder.giftLayout.setVisibility(View.VISIBLE);
                barrageViewHolder.contentText.setVisibility(View.GONE);
                // Picasso loads the gift icon. The bean's getGift() must be non-null whenever
                // isGift() is true.
                Picasso.with(context).load(bean.getGift().getIcon()).into(barrageViewHolder.giftIcon);
            } else {
                barrageViewHolder.contentText.setVisibility(View.VISIBLE);
                final CommentListBean.Comment comment = bean.getComment();
                if (bean.getComment() != null) {
                    // A reply_to that is missing or has an empty user id is treated as a plain
                    // comment, and gets the same trailing space as the branch below.
                    if (comment.getReply_to() != null) {
                        if (TextUtils.isEmpty(comment.getReply_to().getUser_id())) {
                            barrageViewHolder.contentText.setText(EmojiHelper.buildEmojiText(context,comment.getComment() + " ",1),TextView.BufferType.SPANNABLE);
                        } else {
                            bindReplyText(barrageViewHolder, comment);
                        }
                    }else {
                        barrageViewHolder.contentText.setText(EmojiHelper.buildEmojiText(context,comment.getComment() + " ",1),TextView.BufferType.SPANNABLE);
                    }
                }
                barrageViewHolder.giftLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Link movement and a red highlight are enabled only here. They stay set on the TextView when
     * the holder is later reused for a plain comment.
     */
    private void bindReplyText(BarrageViewHolder holder, CommentListBean.Comment comment) {
        String replyText = "@" + comment.getReply_to().getUser_name();
        holder.contentText.setMovementMethod(LinkMovementMethod.getInstance());
        holder.contentText.setHighlightColor(Color.RED);
        holder.contentText.setText(EmojiHelper.buildEmojiText(context,(CharSequence) buildReplyText(replyText,comment),1), TextView.BufferType.SPANNABLE);
    }

    private SpannableStringBuilder buildReplyText(String replyName,  CommentListBean.Comment comment) {
        SpannableString tip = new SpannableString("Reply ");
        SpannableStringBuilder builder = new SpannableStringBuilder(tip);
        if (replyName != null) {
            builder.append(replyName);
        }
        builder.append(" : ");
        if (comment != null && comment.getComment() != null) {
            builder.append(comment.getComment());
        }
        return builder;
    }

    @Override
    public int getItemCount() {
        // The list must be non-null, because its size is read directly.
        return barrages.size();
    }

    private class BarrageViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatarView;
        private TextView contentText;
        private ImageView giftIcon;
        private LinearLayout giftLayout;

        private BarrageViewHolder(View itemView) {
            super(itemView);
            giftLayout = (LinearLayout) itemView.findViewById(R.id.ll_barrage_gift);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_comment_avatar);
            contentText = (TextView) itemView.findViewById(R.id.tv_comment_content);
            giftIcon = (ImageView) itemView.findViewById(R.id.iv_gift_icon);
        }
    }

    /**
     * The position must match an insertion already made in the shared list, or the view falls out
     * of step with the data.
     */
    public void notifyBarrageInserted(int position) {
        notifyItemInserted(position);
    }

    public void notifyBarrageRemoved(int position) {
        notifyItemRemoved(position);
    }
}
