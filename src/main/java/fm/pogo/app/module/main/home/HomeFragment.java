/*
 * Hosts the home screen. initView sets up a vertical list and asks the presenter for data, and the
 * result arrives in showData, which builds a HomeAdapter and attaches it. Fragment pause and
 * resume are forwarded to the adapter so the banner auto-scroll stops and restarts with the
 * screen. Before data arrives the adapter is null and both calls are skipped.
 */
package fm.pogo.app.module.main.home;

import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import fm.pogo.app.R;
import fm.pogo.app.bean.HomeBean;
import fm.pogo.app.module.base.BaseFragment;
import fm.pogo.app.module.main.channel.list.ChannelListActivity;

public class HomeFragment extends BaseFragment<HomeView, HomePresenter> implements HomeView {
  @BindView(R.id.recyclerview)
  RecyclerView recyclerView;

  private HomeAdapter adapter;

  private void setupRecyclerView() {
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
  }

  public static HomeFragment newInstance() {
    HomeFragment fragment = new HomeFragment();
    return fragment;
  }

  @Override
  public void onPause() {
    super.onPause();
    if (adapter != null) {
      adapter.pauseFocus();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    if (adapter != null) {
      adapter.resumeFocus();
    }
  }

  @Override
  protected void initView(Bundle bundle, View root) {
    setupRecyclerView();
    requestData(new String[0]);
  }

  @Override
  protected Object getLayout() {
    return R.layout.fragment_home;
  }

  @OnClick(R.id.home_menu)
  public void onMenuClick() {
    ChannelListActivity.start(getContext(), "ALL CHANNEL");
  }

  @Override
  protected HomePresenter createPresenter() {
    return new HomePresenter();
  }

  @Override
  public <D> void showData(D data) {
    HomeBean homeBean = (HomeBean) data;
    // A new adapter is built on every delivery instead of updating the old one.
    adapter = new HomeAdapter(getContext());
    adapter.setData(homeBean);
    // Called here because onResume may already have run while the adapter was still null, in which
    // case it skipped the resume.
    adapter.resumeFocus();
    recyclerView.setAdapter(adapter);

  }
}
