/*
 * Shows the detail page for one audio item. onLayoutReady copies the album and audio ids from the
 * arguments into fields, and initView sets up a three-column grid and passes those ids to
 * requestData, inherited from BaseFragment. showData receives an AudioDetailBean, fills a new
 * AudioDetailAdapter with the related albums, and gives the audio and its album to the header
 * view. The header's once-a-second progress timer runs between onResume and onPause.
 */
package fm.pogo.app.module.main.audio.detail;

import android.os.Bundle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import fm.pogo.app.R;
import fm.pogo.app.bean.AudioDetailBean;
import fm.pogo.app.module.base.BaseFragment;
import fm.pogo.app.module.main.audio.detail.widget.AudioDetailHeaderView;

public class AudioDetailFragment extends BaseFragment<AudioDetailView, AudioDetailPresenter> implements AudioDetailView {
    public static final String EXTRA_ALBUM_ID = "albumId";
    public static final String EXTRA_AUDIO_ID = "audioId";

    /**
     * The ids travel as fragment arguments, and onLayoutReady later copies them into the albumId
     * and audioId fields.
     */
    public static AudioDetailFragment newInstance(String albumId, String audioId) {
        AudioDetailFragment fragment = new AudioDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_ALBUM_ID, albumId);
        bundle.putString(EXTRA_AUDIO_ID, audioId);
        fragment.setArguments(bundle);
        return fragment;
    }

    private String albumId;
    private String audioId;

    @BindView(R.id.recyclerview)
    public RecyclerView recyclerView;
    @BindView(R.id.audio_detail_header)
    public AudioDetailHeaderView audioDetailHeaderView;

    @Override
    protected boolean useEventBus() {
        return true;
    }

    private void setupRecyclerView() {
        // The related albums are laid out three per row.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
    }

    @Override
    public void onPause() {
        // Progress polling stops here and restarts in onResume, so the header's once-a-second timer runs
        // only between those two callbacks.
        super.onPause();
        audioDetailHeaderView.stopProgress();
    }

    @Override
    public void onResume() {
        super.onResume();
        audioDetailHeaderView.startProgress();
    }

    @Override
    protected void initView(Bundle savedInstanceState, View view) {
        setupRecyclerView();
        loadAudio(albumId, audioId);
    }

    @Override
    protected Object getLayout() {
        return R.layout.fragment_audio_detail;
    }

    @Override
    protected void onLayoutReady(Bundle arguments) {
        albumId = arguments.getString(EXTRA_ALBUM_ID);
        audioId = arguments.getString(EXTRA_AUDIO_ID);
    }

    @Override
    protected AudioDetailPresenter createPresenter() {
        return new AudioDetailPresenter();
    }

    /**
     * Stores the ids and requests data for them. The activity's onNewIntent calls requestData
     * directly instead of calling this method.
     */
    public void loadAudio(String albumId, String audioId) {
        this.albumId = albumId;
        this.audioId = audioId;
        requestData(new String[]{albumId, audioId});
    }

    @Override
    public <D> void showData(D data) {
        // The result is cast without a check, so the presenter must deliver an AudioDetailBean.
        AudioDetailBean audioDetailBean = (AudioDetailBean) data;
        // A new adapter is made on every result, which replaces any previous list.
        AudioDetailAdapter adapter = new AudioDetailAdapter();
        adapter.setItems(audioDetailBean.getRelate());
        // When the response carries no audio, the album's entry at index 0 stands in for it, so an
        // empty album would throw here.
        if (audioDetailBean.getAudio() == null) {
            audioDetailBean.setAudio(audioDetailBean.getAlbum().get(0));
        }
        audioDetailHeaderView.bindData(audioDetailBean.getAudio(), audioDetailBean.getAlbum());
        recyclerView.setAdapter(adapter);
    }
}
