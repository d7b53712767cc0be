/*
 * Hosts the My page, where a favourites tab and a play-history tab share one RecyclerView.
 * initView sets up the list and then selects the history tab, so history is shown first. A tab
 * click marks its tab as selected. Unless that tab's adapter is already attached, it then builds a
 * fresh adapter from the current PlayManager list.
 */
package fm.pogo.app.module.main.my;

import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import fm.pogo.app.R;
import fm.pogo.app.util.PlayManager;
import fm.pogo.app.bean.common.AlbumBean;
import fm.pogo.app.bean.common.PlayHistoryBean;
import fm.pogo.app.module.base.BaseFragment;
import fm.pogo.app.widget.DividerItemDecoration;

import java.util.List;

public class MyFragment extends BaseFragment<PageView, PagePresenter> implements PageView {

    /**
     * MyFragment_ViewBinding fills these fields by writing to them directly, so they must not be
     * private.
     */
    @BindView(R.id.recyclerview)
    public RecyclerView recyclerView;
    @BindView(R.id.my_tab_fav)
    View tabFav;
    @BindView(R.id.my_tab_history)
    View tabHistory;

    private MyHistoryAdapter historyAdapter;
    private MyFavAdapter favAdapter;

    private void setupRecyclerView() {
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Runs once from initView; the layout manager and divider stay in place while adapters are
        // swapped.
        this.recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL, 1, R.color.line));
    }

    public static MyFragment newInstance() {
        return new MyFragment();
    }

    @Override
    protected void initView(Bundle savedInstanceState, View rootView) {
        setupRecyclerView();
        // Reuses the tab handler, so the first screen sets tab state and adapter exactly as a
        // click on the history tab would.
        onHistoryClick();
    }

    @Override
    protected Object getLayout() {
        return R.layout.fragment_my;
    }

    @OnClick(R.id.my_tab_fav)
    public void onFavClick() {
        this.tabFav.setSelected(true);
        this.tabHistory.setSelected(false);

        // Skips rebuilding when favourites are already showing. Switching away and back creates a
        // new adapter, so the list is re-read from PlayManager each time.
        if (this.favAdapter != null && recyclerView.getAdapter() == favAdapter) {
            return;
        }

        List<AlbumBean> albums = PlayManager.getInstance().getFavAlbums();

        this.favAdapter = new MyFavAdapter();
        this.favAdapter.setAlbums(albums);
        this.recyclerView.setAdapter(this.favAdapter);
    }

    @OnClick(R.id.my_tab_history)
    public void onHistoryClick() {
        this.tabFav.setSelected(false);
        this.tabHistory.setSelected(true);

        // Same guard as the favourites tab: a repeated click keeps the attached adapter, and a
        // switch back re-reads play histories.
        if (this.historyAdapter != null && recyclerView.getAdapter() == historyAdapter) {
            return;
        }

        List<PlayHistoryBean> histories = PlayManager.getInstance().getPlayHistories();

        this.historyAdapter = new MyHistoryAdapter();
        this.historyAdapter.setHistories(histories);
        this.recyclerView.setAdapter(this.historyAdapter);
    }

    @Override
    protected PagePresenter createPresenter() {
        return new PagePresenter();
    }

}
