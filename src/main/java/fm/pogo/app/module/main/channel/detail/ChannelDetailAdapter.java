/*
 * Wraps the per-channel section adapter in a header/footer container and puts a slide carousel
 * header above the sections whenever the loaded data carries slides. The hosting fragment feeds
 * data in with bindData and drives the carousel through startFocus and stopFocus.
 */
package fm.pogo.app.module.main.channel.detail;

import android.content.Context;

import fm.pogo.app.bean.HomeBean;
import fm.pogo.app.bean.common.ChannelsBean;
import fm.pogo.app.bean.common.SlideBean;
import fm.pogo.app.module.main.home.widget.HomeFocusView;
import fm.pogo.app.widget.headerfooterRecyclerView.HeaderFooterRecyclerViewAdapter;

import java.util.List;

public class ChannelDetailAdapter extends HeaderFooterRecyclerViewAdapter<ChannelDetailNewAdapter> {
    private Context context = null;
    private HomeFocusView focusView = null;
    private List<SlideBean> slides = null;
    private List<ChannelsBean> channels = null;

    public ChannelDetailAdapter(Context context) {
        super(new ChannelDetailNewAdapter());
        this.context = context;
    }

    private void showFocus(List<SlideBean> slides) {
        focusView = new HomeFocusView(context);
        focusView.setSlides(slides);
        addHeaderView(focusView);
    }

    private void refreshContent() {
        // Existing headers and footers are dropped first, so repeated bindData calls do not stack
        // a second carousel above the list.
        removeHeaderViews();
        removeFooterViews();

        // A null or empty slide list adds no header, so the channel sections start at the top.
        if(slides != null && slides.size() > 0) {
            showFocus(slides);
        }

        getInnerAdapter().setChannels(channels);
    }

    public void bindData(HomeBean homeBean) {
        slides = homeBean.getSlide();
        channels = homeBean.getChannels();
        refreshContent();
    }

    public void startFocus() {
        // Before any slides have been shown there is no carousel, so resuming does nothing.
        if(focusView != null) {
            focusView.resume();
        }
    }

    public void stopFocus() {
        if(focusView != null) {
            focusView.pause();
        }
    }

    public void setChannelId(String channelId) {
        getInnerAdapter().setChannelId(channelId);
    }
}
