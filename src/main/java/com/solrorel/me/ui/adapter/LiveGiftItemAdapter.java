/*
 * Shows gifts as rows with a cover image, price and name, and pulses the cover of one chosen row.
 * selectItem records the chosen position and starts startPulseAnimation on that row's cover. The
 * pulse chains a shrink set into a grow set and back, for as long as animating is true and
 * animatingView still points at the view it started on. getView moves the pulse when views are
 * recycled, and notifyDataSetChanged stops it.
 */
package com.solrorel.me.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.solrorel.me.R;
import com.solrorel.me.bean.LiveGiftInfoBean;
import com.solrorel.me.tools.Logger;

import java.util.List;

public class LiveGiftItemAdapter extends BaseAdapter {
    private Context context;
    private List<LiveGiftInfoBean.LiveGiftInfo> gifts;
    private String logTag="LiveGiftItemAdapter";
    /**
     * Position from the last selectItem call; -1 until the first one, so no row matches and
     * getView starts no pulse before then.
     */
    private int selectedPosition = -1;
    /**
     * Length in milliseconds of each shrink or grow pass; the constructor replaces this 400 with
     * 700.
     */
    private long animDuration = 400;
    /**
     * The cover shrinks to 80% of its size around its centre, then grows back to 100%.
     */
    private float scaleFactor = 0.8f;
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {

            }
        }
    };
    /**
     * Each chained pass checks this flag before starting the next, so setting it false ends the
     * loop after the current pass.
     */
    private boolean animating = false;
    /**
     * Cover view that is pulsing, or null; getView and the listeners compare it by identity to
     * tell whether a recycled view still belongs to the selected row.
     */
    private View animatingView;

    public LiveGiftItemAdapter(Context context, List<LiveGiftInfoBean.LiveGiftInfo> gifts) {
        this.context = context;
        this.gifts = gifts;
        animDuration = 700;
        scaleFactor = 0.8f;
    }

    @Override
    public void notifyDataSetChanged() {
        // The flag is cleared first so the listener chain does not restart; the pulse stays off
        // until selectItem picks a different position.
        animating = false;
        if (animatingView != null) {
            animatingView.clearAnimation();
        }
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return gifts.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        GiftViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_live_gift, parent, false);
            viewHolder = new GiftViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GiftViewHolder) convertView.getTag();
        }
        // A recycled cover that was pulsing now shows another position, so the pulse is dropped;
        // animating stays true so the selected row can take the pulse back when it is bound.
        if (viewHolder.coverImage == animatingView && position != selectedPosition) {
            animatingView = null;
            viewHolder.coverImage.clearAnimation();
        } else if (animating && position == selectedPosition && animatingView != viewHolder.coverImage) {
            View oldView = animatingView;
            animatingView = viewHolder.coverImage;
            if (oldView != null) {
                oldView.clearAnimation();
            }
            startPulseAnimation();
        }
        LiveGiftInfoBean.LiveGiftInfo info = gifts.get(position);
        if (info != null) {
            Logger.debug(logTag,"item:"+info.getPrice());
            String giftUrl = info.getImg_url();
            if (!TextUtils.isEmpty(giftUrl)) {
                Picasso.with(context).load(giftUrl).into(viewHolder.coverImage);
            }
            viewHolder.priceText.setText(info.getPrice());
            viewHolder.descText.setText(info.getName());
            // The highlight comes from the bean's selected flag, not from selectedPosition, which
            // drives only the pulse.
            viewHolder.rootView.setSelected(info.isSelected());
        }
        return convertView;
    }

    /**
     * The shrink set has repeat count 1, so it plays twice (2 × 700 = 1400 ms). Its end listener
     * starts the grow set, which also plays twice, and the grow set's end listener calls this
     * method again, so one cycle lasts about 2800 ms.
     */
    private void startPulseAnimation() {
        Logger.debug(logTag,"bigToSmall start");
        // Captured so the listeners can tell whether animatingView has since moved to another
        // view.
        final View view = animatingView;
        ScaleAnimation bigToSmall = new ScaleAnimation(
                1.0f, scaleFactor, 1.0f, scaleFactor,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        AnimationSet bigToSmallSet = new AnimationSet(true);
        bigToSmallSet.setInterpolator(new AccelerateDecelerateInterpolator());
        bigToSmallSet.addAnimation(bigToSmall);
        bigToSmallSet.setDuration(animDuration);
        bigToSmallSet.setRepeatCount(1);
        bigToSmallSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Logger.debug(logTag,"bigToSmall end");
                ScaleAnimation smallToBig = new ScaleAnimation(
                        scaleFactor, 1.0f, scaleFactor, 1.0f,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                AnimationSet smallToBigSet = new AnimationSet(true);
                smallToBigSet.setInterpolator(new AccelerateDecelerateInterpolator());
                smallToBigSet.addAnimation(smallToBig);
                smallToBigSet.setDuration(animDuration);
                smallToBigSet.setRepeatCount(1);
                smallToBigSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        Logger.debug(logTag,"smallToBig end");
                        // Loops only while the pulse is on and has not moved; otherwise the chain
                        // ends here.
                        if(animating && view == animatingView){
                            startPulseAnimation();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                // Runs only while this view is still the pulsing one and animating is true.
                if (animating && view == animatingView) {
                    view.startAnimation(smallToBigSet);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        if (animating) {
            animatingView.startAnimation(bigToSmallSet);
        }
    }

    /**
     * The view's tag must be the GiftViewHolder set in getView. Selecting the position that is
     * already selected does nothing, so the pulse is not restarted.
     */
    public void selectItem(View view, int position) {
        GiftViewHolder viewHolder = (GiftViewHolder) view.getTag();
        if (selectedPosition != position) {
            selectedPosition = position;
            // animating is turned off before the old cover is cleared, so its chain cannot restart
            // there; it is turned back on only once animatingView is the new cover.
            animating = false;
            if (animatingView != null) {
                animatingView.clearAnimation();
            }
            handler.removeMessages(1);
            handler.removeMessages(2);

            animatingView = viewHolder.coverImage;
            animating = true;
            startPulseAnimation();
        }
    }

    private static class GiftViewHolder {
        private View spaceView;
        private View rootView;
        private ImageView coverImage;
        private TextView priceText;
        private TextView descText;

        private GiftViewHolder(View view) {
            spaceView = view.findViewById(R.id.live_gift_space);
            rootView = view.findViewById(R.id.rl_item_live_gift_root);
            coverImage = (ImageView) view.findViewById(R.id.iv_item_live_gift);
            descText = (TextView) view.findViewById(R.id.tv_item_live_gift_des);
            priceText = (TextView) view.findViewById(R.id.tv_item_live_gift_price);
        }
    }
}
