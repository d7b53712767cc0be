/*
 * Feeds a RecyclerView on the discover screen from two lists. The rows are, in order: a header
 * row, one row per activity, an extra load-more row (only when there are more than DEFAULT_SIZE
 * activities), a title row, and then tag rows holding up to two tags each. getItemCount,
 * getItemViewType and onBindViewHolder must agree on this layout, which depends only on the sizes
 * of activityList and tagList. Load-more state lives in isLoading and hasLoadMore: a click sets
 * isLoading, redraws and calls the registered OnLoadMoreClickListener, and the host clears it with
 * completeLoadMore or turns it off with setHasLoadMore. One DuNativeAd, created in the
 * constructor, can be loaded by showADNative and drawn into a tag row by showBigAdView.
 */
package com.solrorel.me.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.duapps.ad.AdError;
import com.duapps.ad.DuAdListener;
import com.duapps.ad.DuNativeAd;
import com.solrorel.me.R;
import com.solrorel.me.bean.DiscoverBean;
import com.solrorel.me.tools.MainThreadUtil;
import com.solrorel.me.tools.DensityUtils;
import com.solrorel.me.tools.ImageLoaderCfg;
import com.solrorel.me.tools.ImageLoaderManager;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.ui.activity.ActivitiesActivity;
import com.solrorel.me.ui.activity.NearbyActivity;
import com.solrorel.me.ui.activity.TopRankingActivity;
import com.solrorel.me.ui.widgets.CircleProgressBar;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DiscoverAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View types returned by getItemViewType. TYPE_TITLE is 0, so the header, load-more and
     * section title rows all share the ViewHolderTitle class.
     */
    private final static int TYPE_TITLE = 0;
    private final static int TYPE_ACITIVTY = 1;
    private final static int TYPE_TAG = 2;
    /**
     * When activityList holds more than this many entries, a load-more row follows the activities
     * and every later position shifts down by one.
     */
    private final static int DEFAULT_SIZE = 4;


    /**
     * One ad object for the whole adapter, not one per row; showADNative sets its listener and
     * starts its load.
     */
    DuNativeAd nativeAd;
    /**
     * Taken from ImageLoaderManager in the constructor and used only for ad images; activity
     * covers go through ImageLoader.getInstance() instead.
     */
    private ImageLoader imageLoader;
    Context context;
    /**
     * Both lists are stored as passed in, so the caller's later edits appear after a notify call
     * on this adapter.
     */
    private List<DiscoverBean.DiscoverDetailBean> tagList;
    private List<DiscoverBean.DiscoverDetailBean> activityList;

    public DiscoverAdapter(Context context, List<DiscoverBean.DiscoverDetailBean> activities, List<DiscoverBean.DiscoverDetailBean> tags) {
        this.context = context;
        this.activityList = activities;
        this.tagList = tags;
        imageLoader = ImageLoaderManager.getInstance(context.getApplicationContext());
        //广告
        nativeAd = new DuNativeAd(context, PID, CACHESZIE);
        // fill is called once here, before any load that showADNative schedules.
        nativeAd.fill();
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public int getItemCount() {

        // Counts titles, activities and tag rows; tags pair up, rounding up. Example: 5 activities
        // and 5 tags give 3 + 5 + 3 = 11 rows, while 4 activities and 4 tags give 2 + 4 + 2 = 8.
        return (activityList.size() > DEFAULT_SIZE ? 3 : 2) + activityList.size() + (tagList.size() + 1) / 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Traces the layout for n activities. Position 0 is TITLE. With n > 4, position n+1 is
        // TITLE (load more), 1..n are ACTIVITY, n+2 is TITLE and later positions are TAG. With n ≤
        // 4, 1..n are ACTIVITY, n+1 is TITLE and n+2 onward are TAG.
        boolean is;

        int showMoreSize = 0;
        is = position != 0;
        boolean hasMoreRow = activityList.size() > DEFAULT_SIZE;
        if (is) {
            showMoreSize = hasMoreRow ? 1 : 0;
            is = !hasMoreRow || position != activityList.size() + showMoreSize;
        }
        if (is) {
            is = position > 0;
            // size is the first position after the activity rows and any load-more row. For n = 5
            // it is 7, the section title row, and tags start at 8.
            int size = showMoreSize + activityList.size() + 1;
            is = is && position < size;
            if (is) {
                return TYPE_ACITIVTY;
            }

            is = position != size;
            if (is) {
                is = position > size;
                if (is) {
                    return TYPE_TAG;
                } else {
                    return super.getItemViewType(position);
                }
            }

        }
        return TYPE_TITLE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Returns null for a viewType outside the three constants. getItemViewType only yields
        // those, since RecyclerView's default getItemViewType returns 0, which is TYPE_TITLE.
        RecyclerView.ViewHolder holder = null;
        boolean b = viewType == TYPE_ACITIVTY;
        if (b) {
            View view = LayoutInflater.from(context).inflate(R.layout.discover_item_activity, parent, false);
            holder = new ViewHolderActivity(view);
        } else {
            b = (viewType == TYPE_TAG);
            if (b) {
                View view = LayoutInflater.from(context).inflate(R.layout.discover_item_tag, parent, false);
                holder = new ViewHolderTag(view);
            } else {
                b = viewType == TYPE_TITLE;
                if (b) {
                    View view = LayoutInflater.from(context).inflate(R.layout.discover_item_title, parent, false);
                    holder = new ViewHolderTitle(view);
                }
            }
        }
        return holder;
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder class created for this position, then fills that row from the
        // same position arithmetic getItemViewType uses.
        boolean is = holder instanceof ViewHolderActivity;
        if (is) {
            ViewHolderActivity viewHolderActivity = (ViewHolderActivity) holder;
            is = position > 0;
            if (is) {
                is = activityList.size() > position - 1;
                if (is) {
                    DiscoverBean.DiscoverDetailBean bean = activityList.get(position - 1);
                    viewHolderActivity.setBean(bean);
                    //活动名
                    viewHolderActivity.tv_discover_item_activity_name.setText("#" + bean.getTag_name());
                    // Set visible on every bind because a recycled holder may have had the spacer
                    // hidden while it was the last activity row.
                    viewHolderActivity.discover_item_activity_space.setVisibility(View.VISIBLE);
                    //浏览次数,视频个数
                    StringBuilder sb = new StringBuilder(CommonTools.formatViewCount(bean.getPlay_count(), true))
                            .append("        ")
                            .append(bean.getVideo_count())
                            .append(" ")
                            .append("videos");
                    viewHolderActivity.tv_discover_item_activity_video_count.setText(sb);

                    //活动是否在线
                    is = "1".equals(bean.getIs_online());
                    if (is) {
                        viewHolderActivity.iv_discover_item_activity_hot.setVisibility(View.VISIBLE);
                    } else {
                        viewHolderActivity.iv_discover_item_activity_hot.setVisibility(View.GONE);
                    }
                    //异步加载图片
                    String newUrl = bean.getImg_url();
                    // The URL last shown is kept as the image view's tag, so rebinding the same
                    // activity skips a new displayImage request; a different URL, or a fresh
                    // holder whose tag is null, loads again.
                    boolean bl = newUrl.equals(viewHolderActivity.iv_discover_item_activity_icon.getTag());
                    if (!bl) {
                        ImageLoader.getInstance().displayImage(bean.getImg_url(), viewHolderActivity.iv_discover_item_activity_icon,
                                ImageLoaderCfg.default_options_videoCover);
                        viewHolderActivity.iv_discover_item_activity_icon.setTag(newUrl);
                    }

                    is = position == activityList.size();
                    if (is) {
                        viewHolderActivity.discover_item_activity_space.setVisibility(View.GONE);
                    }

                    //排行显示
                    is = position == 1;
                    if (is) {
                        viewHolderActivity.tv_discover_item_activity_ranking.setText("1");
                        viewHolderActivity.discover_item_activity_ranking_bg.setVisibility(View.VISIBLE);
                    } else {
                        is = position == 2;
                        if (is) {
                            viewHolderActivity.tv_discover_item_activity_ranking.setText("2");
                            viewHolderActivity.discover_item_activity_ranking_bg.setVisibility(View.VISIBLE);
                        } else {
                            is = position == 3;
                            if (is) {
                                viewHolderActivity.tv_discover_item_activity_ranking.setText("3");
                                viewHolderActivity.discover_item_activity_ranking_bg.setVisibility(View.VISIBLE);
                            } else {
                                viewHolderActivity.discover_item_activity_ranking_bg.setVisibility(View.GONE);
                                viewHolderActivity.tv_discover_item_activity_ranking.setText("");
                            }

                        }
                    }

                    // Applies the same position ≤ 3 rule to the badge a second time.
                    viewHolderActivity.discover_item_activity_ranking_bg.setVisibility(position <= 3 ? View.VISIBLE : View.GONE);
                }
            }
        } else {
            is = holder instanceof ViewHolderTag;
            if (is) {
                ViewHolderTag viewHolderTag = (ViewHolderTag) holder;
                // The ad container starts hidden on every tag bind, and each branch of the check
                // further down also sets it to GONE.
                viewHolderTag.show_native.setVisibility(View.GONE);
                // Offsets tag rows by one more position when the load-more row exists.
                int extraSize = activityList.size() > DEFAULT_SIZE ? 1 : 0;
                is = tagList.size() > (position - (activityList.size() + extraSize + 2)) * 2;
                if (is) {
                    final DiscoverBean.DiscoverDetailBean bean = tagList.get((position - (activityList.size() + extraSize + 2)) * 2);
                    viewHolderTag.tv_discover_item_tag_name1.setText("#" + bean.getTag_name());
                    viewHolderTag.tv_discover_item_tag_name1
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // bean is final so the listener keeps this row's tag; the
                                    // click is logged and then opens ActivitiesActivity with that
                                    // tag id.
                                    CommonTools.trackEventWithLabel("发现页操作","discove-tag-" +bean.getTag_name() +"-click", "发现页");
                                    ActivitiesActivity.start(context, bean.getTag_id());
                                }
                            });
                }
                is = tagList.size() > (position - (activityList.size() + extraSize + 2)) * 2 + 1;
                if (is) {
                    final DiscoverBean.DiscoverDetailBean bean = tagList.get((position - (activityList.size() + extraSize + 2)) * 2 + 1);
                    viewHolderTag.tv_discover_item_tag_name2.setText("#" + bean.getTag_name());
                    viewHolderTag.tv_discover_item_tag_name2.setVisibility(View.VISIBLE);
                    viewHolderTag.tv_discover_item_tag_name2
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    CommonTools.trackEventWithLabel("发现页点击","discove-tag-" +bean.getTag_name() +"-click", "发现页");
                                    ActivitiesActivity.start(context, bean.getTag_id());
                                }
                            });
                } else {
                    // Hides the second slot when the tag count is odd and this is the last row, so
                    // a recycled row doesn't show an old tag.
                    viewHolderTag.tv_discover_item_tag_name2.setVisibility(View.GONE);
                }

                //ad处理
                is = tagList.size() > 2 && tagList.size() - 2 == (position - (activityList.size() + extraSize + 2)) * 2;
                if (is) {
                    viewHolderTag.show_native.setVisibility(View.GONE);
                } else {
                    is = tagList.size() > 2 && tagList.size() - 1 == (position - (activityList.size() + extraSize + 2)) * 2;
                    if (is) {
                        viewHolderTag.show_native.setVisibility(View.GONE);
                    } else {
                        viewHolderTag.show_native.setVisibility(View.GONE);
                    }
                }
            } else {
                is = holder instanceof ViewHolderTitle;
                if (is) {
                    // All TYPE_TITLE positions reach here; the header row, the load-more row and
                    // any other title row are told apart only by position.
                    final ViewHolderTitle viewHolderTitle = (ViewHolderTitle) holder;
                    final RelativeLayout rl = viewHolderTitle.rl_title_layout;
                    ViewGroup.LayoutParams layoutParams = rl.getLayoutParams();
                    TextView tv = viewHolderTitle.tv_discover_item_title;
                    // layoutParams and layoutParams1 are the same object returned by
                    // rl.getLayoutParams; the cast requires it to be RelativeLayout.LayoutParams.
                    RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) rl.getLayoutParams();
                    final ImageView iv = viewHolderTitle.iv_discover_item_load_more;
                    final CircleProgressBar iv_loading = viewHolderTitle.iv_discover_item_load_more_loading;
                    // The header and title container are reset first because this holder is
                    // recycled across different title positions.
                    viewHolderTitle.rl_discover_header.setVisibility(View.GONE);
                    rl.setVisibility(View.VISIBLE);

                    is = position == 0;
                    if (is) {
                        viewHolderTitle.rl_discover_header.setVisibility(View.VISIBLE);
                        viewHolderTitle.rl_discover_item_icon1.setVisibility(View.VISIBLE);
                        viewHolderTitle.rl_discover_item_icon2.setVisibility(View.VISIBLE);
                        viewHolderTitle.top_h_divider.setVisibility(View.VISIBLE);
                        rl.setVisibility(View.GONE);
                    } else {
                        is = activityList.size() > DEFAULT_SIZE && position == activityList.size() + 1;
                        if (is) {
                            rl.setVisibility(View.VISIBLE);
                            viewHolderTitle.rl_discover_header.setVisibility(View.GONE);
                            // In RelativeLayout rules, 0 removes a verb, so the title is centred and
                            // no longer pinned left.
                            layoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                            layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                            rl.setLayoutParams(layoutParams1);
                            // setTextSize with a bare number uses sp; the row height of 38 dp is
                            // converted to pixels before it is applied.
                            tv.setTextSize(13);
                            layoutParams.height = DensityUtils.dp2px(context, 38);
                            rl.setLayoutParams(layoutParams);
                            iv.setVisibility(View.VISIBLE);
                            //是否可以点击加载更多
                            if (hasLoadMore) {
                                rl.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Ignores clicks while a load is in progress or when no
                                        // listener is registered, so onLoadMore isn't called twice
                                        // for one load.
                                        boolean b = isLoading || onLoadMoreClickListener == null;
                                        if (!b) {
                                            CommonTools.trackEventWithLabel("发现页点击", "discove-more-click", "发现页");
                                            isLoading = true;
                                            // isLoading is set and a redraw requested before
                                            // onLoadMore, so the next bind shows the loading text
                                            // and spinner until completeLoadMore clears it.
                                            notifyDataSetChanged();
                                            onLoadMoreClickListener.onLoadMore();
                                        }
                                    }
                                });

                            } else {
                                rl.setOnClickListener(null);
                            }
                            // Loading takes priority over the no-more state. Otherwise the row
                            // shows "none" with no icons, or the load-more text with its arrow
                            // image.
                            if (isLoading) {
                                tv.setText(context.getResources().getString(R.string.load_more_loading));
                                //加载更多的指示器显示
                                iv_loading.setVisibility(View.VISIBLE);
                                iv.setVisibility(View.GONE);
                            } else if (!hasLoadMore) {
                                tv.setText(context.getResources().getString(R.string.load_more_none));
                                iv.setVisibility(View.GONE);
                                iv_loading.setVisibility(View.GONE);
                            } else {

                                tv.setText(context.getResources().getString(R.string.discover_load_more));
                                //显示图片
                                iv.setVisibility(View.VISIBLE);
                                iv_loading.setVisibility(View.GONE);
                            }
                        } else {
                            // Every other title position, such as the section title row, hides
                            // both the header and the title container.
                            rl.setVisibility(View.GONE);
                            viewHolderTitle.rl_discover_header.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

    class ViewHolderTag extends RecyclerView.ViewHolder {

        private TextView tv_discover_item_tag_name1;
        private TextView tv_discover_item_tag_name2;

        /**
         * Container for a native ad, kept hidden by onBindViewHolder and shown by showADNative.
         */
        RelativeLayout show_native;
        private RelativeLayout fb_header;
        private TextView titleView;
        private ImageView iconView;
        private RatingBar ratingView;
        private TextView descView;
        private ImageView bigImgView;
        private TextView btnView;
        ProgressBar mProgressBar;

        /**
         * The spinner starts visible and stays until showBigAdView's cover image finishes loading;
         * fb_header and the description start hidden.
         */
        public ViewHolderTag(View itemView) {
            super(itemView);
            tv_discover_item_tag_name1 = (TextView) itemView.findViewById(R.id.tv_discover_item_tag_name1);
            tv_discover_item_tag_name2 = (TextView) itemView.findViewById(R.id.tv_discover_item_tag_name2);
            show_native = (RelativeLayout) itemView.findViewById(R.id.show_native);
            fb_header = (RelativeLayout) itemView.findViewById(R.id.fb_header);
            titleView = (TextView) itemView.findViewById(R.id.card_name);
            iconView = (ImageView) itemView.findViewById(R.id.card_icon);
            ratingView = (RatingBar) itemView.findViewById(R.id.card_rating);
            descView = (TextView) itemView.findViewById(R.id.card__des);
            bigImgView = (ImageView) itemView.findViewById(R.id.card_image);
            btnView = (TextView) itemView.findViewById(R.id.card_btn);

            mProgressBar = (ProgressBar) itemView.findViewById(R.id.image_loading);
            mProgressBar.setVisibility(View.VISIBLE);
            fb_header.setVisibility(View.GONE);
            descView.setVisibility(View.GONE);
        }
    }

    /**
     * Copies the ad's title, rating, icon, description and call-to-action into the tag row, then
     * loads the large cover image.
     */
    final void showBigAdView(final DuNativeAd ad, final ViewHolderTag tag) {
        tag.titleView.setText(ad.getTitle());
        tag.ratingView.setRating(ad.getRatings());

        imageLoader.displayImage(ad.getIconUrl(), tag.iconView, ImageLoaderCfg.default_options);
        tag.descView.setText(ad.getShortDesc());
        tag.btnView.setText(ad.getCallToAction());
        imageLoader.displayImage(ad.getImageUrl(), tag.bigImgView, ImageLoaderCfg.default_options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                tag.mProgressBar.setVisibility(View.GONE);
                // Registration uses the nativeAd field, not the ad parameter, and happens only
                // once the cover image has loaded; a failed or cancelled load leaves the spinner
                // showing and nothing registered.
                nativeAd.registerViewForInteraction(tag.show_native);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
            }
        });
    }

    /**
     * Does nothing when nativeAd is null. Otherwise it shows the row's ad container, sets a
     * listener that draws into this holder, and schedules a load.
     */
    private void showADNative(final ViewHolderTag tag) {
        if (nativeAd != null) {
            tag.show_native.setVisibility(View.VISIBLE);
            nativeAd.setMobulaAdListener(new DuAdListener() {
                @Override
                public void onError(DuNativeAd _nativeAd, AdError error) {
                    Logger.e("TAG", "onError : " + error.getErrorMessage());
                }

                @Override
                public void onClick(DuNativeAd _nativeAd) {
                    Logger.e("TAG", "onClick : click ad");
                    CommonTools.trackEventWithLabel("ad打开", "discover-ad-click", "活动页");
                }

                @Override
                public void onAdLoaded(final DuNativeAd _nativeAd) {
                    Logger.e("TAG", "onAdLoaded : " + _nativeAd.getTitle());
                    // The views are changed inside a Runnable handed to MainThreadUtil.post, not
                    // directly in the callback.
                    MainThreadUtil.post(new Runnable() {

                        @Override
                        public void run() {

                            String url = _nativeAd.getImageUrl();
                            Logger.e("TAG", "广告位封面图url：  " + url);
                            // An ad missing either a cover URL or call-to-action text is logged
                            // but not drawn, leaving the container empty with its spinner.
                            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(_nativeAd.getCallToAction())) {
                                showBigAdView(_nativeAd, tag);
                            }

                        }
                    });

                }
            });

            // Each call creates a new java.util.Timer that runs nativeAd.load on its own thread
            // 500 ms later, after the listener above has been set.
            new Timer().schedule(new TimerTask() {

                @Override
                public void run() {
                    nativeAd.load();
                }
            }, 500);
        }
    }

    /**
     * Handles whole-row clicks itself, using the bean that onBindViewHolder last stored through
     * setBean.
     */
    private class ViewHolderActivity extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView iv_discover_item_activity_icon;
        private TextView tv_discover_item_activity_name;
        private ImageView iv_discover_item_activity_hot;//热门图标
        private ImageView iv_discover_item_activity_video_icon;
        private TextView tv_discover_item_activity_video_count;
        private View discover_item_activity_space;
        private TextView tv_discover_item_activity_ranking;
        private View discover_item_activity_ranking_bg;
        private View rl_discover_item_activity;

        public ViewHolderActivity(View itemView) {
            super(itemView);
            iv_discover_item_activity_hot = (ImageView) itemView.findViewById(R.id.iv_discover_item_activity_hot);
            iv_discover_item_activity_icon = (ImageView) itemView.findViewById(R.id.iv_discover_item_activity_icon);
            tv_discover_item_activity_name = (TextView) itemView.findViewById(R.id.tv_discover_item_activity_name);
            iv_discover_item_activity_video_icon = (ImageView) itemView.findViewById(R.id.iv_discover_item_activity_video_icon);
            tv_discover_item_activity_video_count = (TextView) itemView.findViewById(R.id.tv_discover_item_activity_video_count);
            discover_item_activity_space = itemView.findViewById(R.id.discover_item_activity_space);
            tv_discover_item_activity_ranking = (TextView) itemView.findViewById(R.id.tv_discover_item_activity_ranking);
            discover_item_activity_ranking_bg = itemView.findViewById(R.id.discover_item_activity_ranking_bg);
            rl_discover_item_activity = itemView.findViewById(R.id.rl_discover_item_activity);
            rl_discover_item_activity.setOnClickListener(this);
        }

        private DiscoverBean.DiscoverDetailBean bean;

        /**
         * Called on every bind, before the row can be clicked, because onClick reads bean.
         */
        public void setBean(DiscoverBean.DiscoverDetailBean bean) {
            this.bean = bean;
        }

        @Override
        public void onClick(View v) {
            // Logs the click with the activity's tag name, then opens ActivitiesActivity for its
            // tag id.
            CommonTools.trackEventWithLabel("发现页点击","discove-activity-" +bean.getTag_name() +"-click", "发现页");
            ActivitiesActivity.start(context, bean.getTag_id());
        }
    }

    //标题ViewHolder
    private class ViewHolderTitle extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final RelativeLayout rl_discover_item_icon1;
        private final RelativeLayout rl_discover_item_icon2;
        private final RelativeLayout rl_discover_item_icon3;
        private final RelativeLayout rl_discover_item_icon4;
        private final View top_h_divider;
        private RelativeLayout rl_discover_header;
        private RelativeLayout rl_title_layout;
        private TextView tv_discover_item_title;
        private ImageView iv_discover_item_load_more;
        private CircleProgressBar iv_discover_item_load_more_loading;

        /**
         * All four shortcut icons send clicks to onClick here, though onBindViewHolder makes only
         * the first two visible.
         */
        public ViewHolderTitle(View itemView) {
            super(itemView);
            top_h_divider = itemView.findViewById(R.id.top_h_divider);
            rl_discover_header = (RelativeLayout) itemView.findViewById(R.id.rl_discover_header);
            rl_title_layout = (RelativeLayout) itemView.findViewById(R.id.rl_title_layout);
            tv_discover_item_title = (TextView) itemView.findViewById(R.id.tv_discover_item_title);
            iv_discover_item_load_more = (ImageView) itemView.findViewById(R.id.iv_discover_item_load_more);
            iv_discover_item_load_more_loading = (CircleProgressBar) itemView.findViewById(R.id.iv_discover_item_load_more_loading);
            rl_discover_item_icon1 = (RelativeLayout) itemView.findViewById(R.id.rl_discover_item_icon1);
            rl_discover_item_icon2 = (RelativeLayout) itemView.findViewById(R.id.rl_discover_item_icon2);
            rl_discover_item_icon3 = (RelativeLayout) itemView.findViewById(R.id.rl_discover_item_icon3);
            rl_discover_item_icon4 = (RelativeLayout) itemView.findViewById(R.id.rl_discover_item_icon4);

            rl_discover_item_icon1.setOnClickListener(this);
            rl_discover_item_icon2.setOnClickListener(this);
            rl_discover_item_icon3.setOnClickListener(this);
            rl_discover_item_icon4.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Routes by view id: the first three icons open TopRankingActivity with "star",
            // "newuser" or "video", and the fourth opens NearbyActivity. Each click is logged
            // first and skipped if context is null.
            switch (v.getId()) {
                case R.id.rl_discover_item_icon1:
                    CommonTools.trackEventWithLabel("发现页点击", "discove-superstar-click", "发现页");
                    if (context != null) {
                        TopRankingActivity.start(context, "star");
                    }
                    break;
                case R.id.rl_discover_item_icon2:
                    CommonTools.trackEventWithLabel("发现页点击", "discove-newusers-click", "发现页");
                    if (context != null) {
                        TopRankingActivity.start(context, "newuser");
                    }
                    break;
                case R.id.rl_discover_item_icon3:
                    CommonTools.trackEventWithLabel("发现页点击", "discove-ranking-click", "发现页");
                    if (context != null) {
                        TopRankingActivity.start(context, "video");
                    }
                    break;
                case R.id.rl_discover_item_icon4:
                    CommonTools.trackEventWithLabel("发现页点击", "discove-nearby-click", "发现页");
                    if (context != null) {
                        NearbyActivity.start(context);
                    }
                    break;
            }
        }
    }

    /**
     * Implemented by the host to fetch more activities; the load-more row calls it once per click,
     * and only while no load is in progress.
     */
    public interface OnLoadMoreClickListener {
        void onLoadMore();
    }

    /**
     * True from a load-more click until completeLoadMore; while true, further clicks are ignored
     * and the row shows the loading state.
     */
    boolean isLoading;
    /**
     * Starts true, so the load-more row is clickable until the host calls setHasLoadMore(false).
     */
    private boolean hasLoadMore = true;
    OnLoadMoreClickListener onLoadMoreClickListener;

    public void setOnLoadMoreClickListener(OnLoadMoreClickListener onLoadMoreClickListener) {
        this.onLoadMoreClickListener = onLoadMoreClickListener;
    }

    /**
     * Lets the host check whether a load it started is still marked as pending.
     */
    public boolean isLoading() {
        return isLoading;
    }

    /**
     * Clears the loading flag and redraws, so the load-more row returns to its idle or "none"
     * text.
     */
    public void completeLoadMore() {
        isLoading = false;
        notifyDataSetChanged();
    }

    /**
     * Redraws so the load-more row switches its text and click handling at once.
     */
    public void setHasLoadMore(boolean hasLoadMore) {
        this.hasLoadMore = hasLoadMore;
        notifyDataSetChanged();
    }

    /**
     * Placement id and cache size passed to the DuNativeAd constructor.
     */
    private static final int PID = 20250;
    private static final int CACHESZIE = 2;
}
