/*
 * Shows one album: a header with artwork, texts and a favorite toggle above a vertical list of its
 * tracks. The album id arrives in the arguments Bundle made by newInstance and is read in
 * onLayoutReady. initView then asks the base class to load data for that id, so onLayoutReady has
 * to run first or the request carries a null id. onDataLoaded receives the result, fills the
 * header and attaches a fresh adapter holding the track list.
 */
package fm.pogo.app.module.main.album.detail;

import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import fm.pogo.app.R;
import fm.pogo.app.bean.AlbumDetailBean;
import fm.pogo.app.module.base.BaseFragment;

public class AlbumDetailFragment extends BaseFragment<AlbumDetailView, AlbumDetailPresenter> implements AlbumDetailView {


    @BindView(R.id.recyclerview)
    RecyclerView recyclerView;
    @BindView(R.id.album_detail_header)
    AlbumDetailHeaderView albumDetailHeaderView;

    public static String playNewAudioAction = "fm.pogo.app.player.PlayNewAudio";

    private String albumId;

    /**
     * Passing the id through arguments rather than a field lets it survive the system recreating
     * the fragment.
     */
    public static AlbumDetailFragment newInstance(String id) {
        AlbumDetailFragment fragment = new AlbumDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    protected void initView(Bundle savedInstanceState, View rootView) {
        setupRecyclerView();
        requestData(albumId);
    }

    @Override
    protected Object getLayout() {
        return R.layout.fragment_album_detail;
    }

    @Override
    protected void onLayoutReady(Bundle bundle) {
        albumId = bundle.getString("id");
    }

    @Override
    protected AlbumDetailPresenter createPresenter() {
        return new AlbumDetailPresenter();
    }

    @Override
    public <D> void onDataLoaded(D data) {
        // The cast assumes the loaded data is an AlbumDetailBean; any other type throws
        // ClassCastException.
        AlbumDetailBean bean = (AlbumDetailBean) data;
        albumDetailHeaderView.bindAlbum(
                bean.getId(),
                bean.getName(),
                bean.getPicture(),
                bean.getDescription(),
                bean.getTotalCount(),
                bean.getShowCount()
        );

        // A new adapter is built on every load, and it is given the album id and name so that
        // track taps can pass them on to the audio screen.
        AlbumDetailAdapter albumAdapter = new AlbumDetailAdapter(bean.getId(), bean.getName());
        albumAdapter.setAudios(bean.getList());
        recyclerView.setAdapter(albumAdapter);
    }
}
