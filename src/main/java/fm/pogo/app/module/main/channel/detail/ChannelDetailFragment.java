/*
 * Shows one channel's detail page. It reads the channel id from its arguments, asks the presenter
 * for data with that id, and when the data arrives builds a fresh adapter that renders the
 * carousel and the channel sections. The carousel pauses and resumes with the fragment's own pause
 * and resume once an adapter exists.
 */
package fm.pogo.app.module.main.channel.detail;

import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import fm.pogo.app.R;
import fm.pogo.app.bean.ChannelDetailBean;
import fm.pogo.app.module.base.BaseFragment;

public class ChannelDetailFragment extends BaseFragment<ChannelDetailView, ChannelDetailPresenter> implements ChannelDetailView{
    @BindView(R.id.recyclerview)
    RecyclerView recyclerView = null;
    private String channelId = null;
    private ChannelDetailAdapter adapter = null;
    /**
     * Stores the id under the same "id" key that onLayoutReady reads back.
     */
    public static ChannelDetailFragment newInstance(String id) {
        ChannelDetailFragment fragment = new ChannelDetailFragment();
        Bundle args = new Bundle();
        args.putString("id", id);
        fragment.setArguments(args);
        return fragment;
    }

    private void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    @Override
    public void onPause() {
        super.onPause();
        // The adapter is null before the first data load, when there is no carousel to pause.
        if(adapter != null) {
            adapter.stopFocus();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(adapter != null) {
            adapter.startFocus();
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState, View rootView) {
        initRecyclerView();
        // Sends the id read in onLayoutReady; if that has not run yet, the request carries null.
        requestData(new String[]{channelId});
    }

    @Override
    protected Object getLayout() {
        return R.layout.fragment_channel_detail;
    }

    @Override
    protected void onLayoutReady(Bundle bundle) {
        channelId = bundle.getString("id");
    }

    @Override
    protected ChannelDetailPresenter createPresenter() {
        return new ChannelDetailPresenter();
    }

    @Override
    public <D> void onDataLoaded(D data) {
        ChannelDetailBean channelDetailBean = (ChannelDetailBean) data;
        // Each load replaces the adapter, so the pause and resume hooks act on the newest
        // carousel.
        adapter = new ChannelDetailAdapter(getContext());
        adapter.bindData(channelDetailBean);
        adapter.setChannelId(channelId);
        adapter.startFocus();
        recyclerView.setAdapter(adapter);
    }
}
