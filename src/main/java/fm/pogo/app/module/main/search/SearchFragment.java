/*
 * Runs album search. Pressing the keyboard's search action stores the typed text as keyword, asks
 * for data through requestData and hides the keyboard. When results arrive, onDataLoaded builds a
 * new SearchAdapter with those albums and the same keyword, so rows can highlight it. The clear
 * button empties both the search box and the current result list.
 */
package fm.pogo.app.module.main.search;

import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import fm.pogo.app.R;
import fm.pogo.app.util.KeyboardUtils;
import fm.pogo.app.bean.AlbumListBean;
import fm.pogo.app.module.base.BaseFragment;

public class SearchFragment extends BaseFragment<PageView, PagePresenter> implements PageView {

    @BindView(R.id.search_edit_text)
    EditText searchEditTextView;
    @BindView(R.id.recyclerview)
    RecyclerView recyclerView;

    /**
     * Set before the request goes out, so onDataLoaded hands the adapter the keyword that produced
     * the results.
     */
    private String keyword;
    private SearchAdapter adapter;

    private void setupEditorListener() {
        this.searchEditTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    keyword = searchEditTextView.getText().toString();
                    requestData(new String[]{keyword});
                    KeyboardUtils.hideKeyboard(searchEditTextView);
                    // Returning true consumes the search action; other actions return false and
                    // keep their default handling.
                    return true;
                }
                return false;
            }
        });
    }

    private void setupRecyclerView() {
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    public static SearchFragment newInstance() {
        Bundle args = new Bundle();

        SearchFragment fragment = new SearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected Object getLayout() {
        return R.layout.fragment_search;
    }

    @Override
    protected void initView(Bundle savedInstanceState, View v) {
        this.setupEditorListener();
        this.setupRecyclerView();
    }

    @OnClick(R.id.search_clear)
    public void onSearchClearClick() {
        this.searchEditTextView.getText().clear();

        // Null albums make getItemCount return 0, so notifying empties the list while the adapter
        // stays attached. Before any search there is no adapter to clear.
        if (this.adapter != null) {
            this.adapter.setAlbums(null);
            this.adapter.notifyDataSetChanged();
        }
    }

    @OnClick(R.id.search_edit_text)
    public void onSearchEditTextClick() {
        if (!this.searchEditTextView.hasFocus()) {
            this.searchEditTextView.requestFocus();
        }
    }

    @Override
    protected PagePresenter createPresenter() {
        return new PagePresenter();
    }

    @Override
    public <D> void onDataLoaded(D data) {
        // The cast assumes the delivered data is an AlbumListBean, which is then passed to
        // setAlbums as the album list.
        AlbumListBean albums = (AlbumListBean) data;

        this.adapter = new SearchAdapter();
        this.adapter.setAlbums(albums);
        this.adapter.setKeyword(keyword);
        this.recyclerView.setAdapter(adapter);
    }

}
