/*
 * Shows a vertical list of albums whose selection depends on type and its filters. The four
 * arguments written by newInstance are read in onLayoutReady. initView then sets up the list and
 * asks the base class to load data with all four values. onDataLoaded wraps the result in a new
 * adapter. Values not used by the chosen type stay null and are still passed along.
 */
package fm.pogo.app.module.main.album.list;

import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import fm.pogo.app.R;
import fm.pogo.app.bean.AlbumListBean;
import fm.pogo.app.module.base.BaseFragment;

public class AlbumListFragment extends BaseFragment<AlbumListView, AlbumListPresenter> implements AlbumListView {

    @BindView(R.id.recyclerview)
    RecyclerView recyclerView;
    private String channelId;
    private String type;
    private String by;
    private String albumId;

    /**
     * The id is stored under "channelId" and channelOrder under "by", the keys onLayoutReady reads
     * back.
     */
    public static AlbumListFragment newInstance(String type, String id, String channelOrder, String albumId) {
        AlbumListFragment fragment = new AlbumListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putString("channelId", id);
        bundle.putString("by", channelOrder);
        bundle.putString("albumId", albumId);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    protected Object getLayout() {
        return R.layout.fragment_album_list;
    }

    @Override
    protected void onLayoutReady(Bundle bundle) {
        type = bundle.getString("type");
        channelId = bundle.getString("channelId");
        by = bundle.getString("by");
        albumId = bundle.getString("albumId");
    }

    @Override
    protected AlbumListPresenter createPresenter() {
        return new AlbumListPresenter();
    }

    @Override
    protected void initView(Bundle savedInstanceState, View rootView) {
        setupRecyclerView();
        // Passes the values in the order type, channel id, ordering, album id.
        requestData(type, channelId, by, albumId);
    }

    @Override
    public <D> void onDataLoaded(D data) {
        // The cast assumes the loaded data is an AlbumListBean, and the result is handed to the
        // adapter directly as its album list.
        AlbumListBean bean = (AlbumListBean) data;
        AlbumListAdapter albumListAdapter = new AlbumListAdapter();
        albumListAdapter.setAlbums(bean);
        recyclerView.setAdapter(albumListAdapter);
    }
}
