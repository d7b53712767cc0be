/*
 * Shows live-stream gift notices in a RecyclerView and runs a combo counter on each, pulsing the
 * "xN" label once per step until it reaches the gift's count. A full bind fills the row and starts
 * the counter from the gift's count, while a bind with a LiveGiftInfo payload swaps the row's
 * stored gift and can restart the counter so it climbs toward a larger count. Running animator
 * sets are kept per number view in runningCombos, so a rebind cancels the old chain before a new
 * one starts. The gift's show time is stamped on bind and after each step, and its combo-finished
 * flag is cleared while a chain runs and set when it ends.
 */
package com.solrorel.me.ui.adapter;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;
import com.solrorel.me.R;
import com.solrorel.me.tools.ImageOptions;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.ui.widgets.live.LiveGiftInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LiveGiftAnimAdapter extends RecyclerView.Adapter
{
    private String TAG = "LiveGiftAnimAdapter";

    private Context context;
    private ArrayList<LiveGiftInfo> gifts;
    /**
     * Maps each number TextView to the animator set driving its current step; entries are replaced
     * each step and removed when a chain ends or the row is rebound.
     */
    private final Map<View, AnimatorSet> runningCombos = new HashMap<>();

    public LiveGiftAnimAdapter(Context context, ArrayList<LiveGiftInfo> gifts) {
        this.context = context;
        this.gifts = gifts;
    }

    @Override
    public int getItemCount() {
        return gifts == null ? 0 : gifts.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindGift((GiftAnimHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List list) {
        bindGiftPayloads((GiftAnimHolder) holder, position, list);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        return createHolder(parent, i);
    }

    public GiftAnimHolder createHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout
                .item_live_gift_animal, parent, false);
        return new GiftAnimHolder(view);
    }

    public void bindGift(final GiftAnimHolder holder, int position) {
        final LiveGiftInfo gift = gifts.get(position);
        // A recycled holder may still be counting for an earlier gift; cancelling stops that
        // chain, since the listener's cancel flag blocks its next step.
        AnimatorSet running = runningCombos.remove(holder.numberText);
        if (running != null) {
            running.cancel();
        }
        // A gift id equal to the literal string "null" hides the row, though its show time is
        // still stamped.
        if ("null".equals(gift.getGiftId())) {
            holder.itemView.setVisibility(View.GONE);
            gift.setShowTime(System.currentTimeMillis());
        } else {
            // A count of zero hides the number label.
            if (gift.getGiftCount() == 0) {
                holder.numberText.setVisibility(View.GONE);
            } else {
                holder.numberText.setVisibility(View.VISIBLE);
            }
            holder.itemView.setVisibility(View.VISIBLE);

            // 设置用户头像图标
            ImageLoader.getInstance().displayImage(gift.getUserIcon(), holder.userIcon, ImageOptions.avatarOptions);

            // 设置文字
            String giftContent = String.format(context.getResources().getString(R
                    .string.live_gift_tip), gift.getGiftName());
            holder.contentText.setText(giftContent);
            holder.sendUserText.setText(gift.getUserName());

            // 设置礼物图标
            Picasso.with(context).load(gift.getGiftIcon()).into(holder.giftIcon);
            // 设置连击数
            holder.numberText.setTag(gift.getGiftCount());
            gift.setShowTime(System.currentTimeMillis());
            // 设置布局tag
            holder.itemView.setTag(gift);
            // 设置连击动画
            holder.numberText.setText("x" + holder.numberText.getTag());
            // The label's tag holds the count on screen and the itemView tag holds the gift whose
            // count is the target; both are set before animateCount, which reads them. A fresh
            // bind with count 3 shows x3, the step ends, the tag becomes 4, and 4 > 3 finishes the
            // combo.
            animateCount(holder.numberText, holder.itemView, gift);
        }
    }

    public void bindGiftPayloads(final GiftAnimHolder holder, int position, List<Object>
            payloads) {
        // With no payload, the base three-argument bind calls the two-argument bind and so reaches
        // bindGift.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            // Only the first payload is read; it replaces the itemView tag, so a running chain now
            // counts toward the new gift's count.
            if (payloads.get(0) instanceof LiveGiftInfo) {
                try {
                    LiveGiftInfo giftInfo = (LiveGiftInfo) payloads.get(0);
                    holder.itemView.setTag(giftInfo);
                    // On restart the label resumes from its tag: after the x3 combo ended with tag
                    // 4, a payload with count 5 shows x4, then x5, and stops when the tag reaches
                    // 6.
                    if (giftInfo.needRestart()) {
                        Logger.log(TAG, "重启连击动画:礼物数量" + giftInfo.getGiftCount());
                        holder.numberText.setText("x" + holder.numberText.getTag());
                        animateCount(holder.numberText, holder.itemView, giftInfo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Plays one 300 ms pulse scaling the label from 1.5 down to 1.0 with overshoot; each end calls
     * this method again, so a combo is a chain of separate animator sets. The method is
     * synchronized on the adapter instance.
     */
    public synchronized void animateCount(final View textView, final View infoView, final
    LiveGiftInfo gift) {
        ((LiveGiftInfo) infoView.getTag()).setComboFinished(false);
        //执行礼物数量增长动画
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(textView, "scaleX", 1.5f, 1.0f);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(textView, "scaleY", 1.5f, 1.0f);
        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300);
        animatorSet.setInterpolator(new OvershootInterpolator());
        animatorSet.playTogether(scaleXAnim, scaleYAnim);
        // Registering before start lets a later bind find and cancel this step.
        runningCombos.put(textView, animatorSet);
        animatorSet.start();
        animatorSet.addListener(new Animator.AnimatorListener() {
            // Animator.cancel reports onAnimationCancel and then onAnimationEnd, so this flag
            // keeps a cancelled step from advancing the counter or marking the combo finished.
            private boolean cancelled;

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled) {
                    return;
                }
                gift.setShowTime(System.currentTimeMillis());
                try {
                    textView.setTag(((int) textView.getTag()) + 1);
                    // The target is re-read from the itemView tag each step rather than from the
                    // captured gift, so a payload can raise it mid-chain.
                    if ((int) textView.getTag() <= ((LiveGiftInfo) infoView.getTag()).getGiftCount()) {
                        ((TextView) textView).setText("x" + textView.getTag());
                        animateCount(textView, infoView, gift);
                    } else {
                        runningCombos.remove(textView);
                        ((LiveGiftInfo) infoView.getTag()).setComboFinished(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    public class GiftAnimHolder extends RecyclerView.ViewHolder {
        private final TextView numberText;
        private final TextView sendUserText;
        private final TextView contentText;
        private final ImageView giftIcon;
        private final ImageView userIcon;

        private GiftAnimHolder(View view) {
            super(view);
            numberText = (TextView) view.findViewById(R.id.tv_item_live_gift_number);
            sendUserText = (TextView) view.findViewById(R.id.tv_item_live_gift_send_user);
            contentText = (TextView) view.findViewById(R.id.tv_item_live_gift_content);
            giftIcon = (ImageView) view.findViewById(R.id.iv_item_live_gift_gift_icon);
            userIcon = (ImageView) view.findViewById(R.id.iv_item_live_gift_user_icon);
        }

    }
}
