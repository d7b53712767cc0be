/*
 * Shows channels as a three-column grid. On view setup it configures the grid and asks the
 * presenter for data with an empty parameter array, and each load result builds a new adapter that
 * is attached to the list.
 */
package fm.pogo.app.module.main.channel.list;

import android.os.Bundle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import fm.pogo.app.R;
import fm.pogo.app.bean.ChannelListBean;
import fm.pogo.app.module.base.BaseFragment;

public class ChannelListFragment extends BaseFragment<ChannelListView, ChannelListPresenter> implements ChannelListView{
    @BindView(R.id.recyclerview)
    public RecyclerView recyclerView;

    private void initRecyclerView() {
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
    }

    public static ChannelListFragment newInstance() {
        ChannelListFragment fragment = new ChannelListFragment();
        return fragment;
    }

    @Override
    protected void initView(Bundle savedInstanceState, View rootView) {
        initRecyclerView();
        // This screen has no arguments, so the request carries zero parameters.
        requestData(new String[0]);
    }

    @Override
    protected Object getLayout() {
        return R.layout.fragment_channel_list;
    }

    @Override
    protected ChannelListPresenter createPresenter() {
        return new ChannelListPresenter();
    }

    @Override
    public <D> void onDataLoaded(D data) {
        ChannelListBean channels = (ChannelListBean) data;
        // A fresh adapter for each load replaces the previous one entirely instead of updating it
        // in place.
        ChannelListAdapter adapter = new ChannelListAdapter();
        adapter.setChannels(channels);
        recyclerView.setAdapter(adapter);
    }
}
