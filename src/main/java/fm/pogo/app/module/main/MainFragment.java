/*
 * Main screen with a content area showing either the home tab or the personal tab, plus a play
 * button showing the last played album's cover. initView selects the home tab first. Event-bus
 * play-state events switch the button icon and start or stop a spinning cover, and each resume
 * reloads the cover from the stored play history.
 */
package fm.pogo.app.module.main;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;

import fm.pogo.app.R;
import fm.pogo.app.util.ImageLoader;
import fm.pogo.app.util.PlayManager;
import fm.pogo.app.bean.common.PlayHistoryBean;
import fm.pogo.app.module.base.BaseFragment;
import fm.pogo.app.module.common.event.PlayStateEvent;
import fm.pogo.app.module.main.audio.detail.AudioDetailActivity;
import fm.pogo.app.module.main.home.HomeFragment;
import fm.pogo.app.module.main.my.MyFragment;

public class MainFragment extends BaseFragment<MainView, MainPresenter> implements MainView {

  @BindView(R.id.home_tab_play_status) ImageView tabPlayStatus;


  @BindView(R.id.content) FrameLayout content;
  @BindView(R.id.main_tab_home) View tabHome;
  @BindView(R.id.main_tab_my) View tabMy;
  @BindView(R.id.main_tab_play_img) SimpleDraweeView tabPlayImg;


  public static MainFragment newInstance() {
    return new MainFragment();
  }


  @Override
  public void onResume() {
    // Runs on every resume, so the cover follows the latest stored play history.
    super.onResume();
    //如果本地有播放记录 加载封面图
    loadPlayPic();
  }

  /**
   * Required for the play-state events handled in onPlayStateChanged.
   */
  @Override protected boolean useEventBus() {
    return true;
  }

  @Override protected MainPresenter createPresenter() {
    return new MainPresenter();
  }

  @Override protected Object getLayout() {
    return R.layout.activity_main;
  }

  @OnClick(R.id.main_tab_home) public void onTabHomeClick(){
    selectTab(0);
  }

  @OnClick(R.id.main_tab_my) public void onTabMyClick(){
    selectTab(1);
  }


  @OnClick(R.id.main_tab_play) public void onTabPlayClick(){
    openPlayer();
  }




  /**
   * Looks up an existing fragment using the tab index as its tag. A new fragment is made, and the
   * highlight set (1.0 alpha on the chosen tab, 0.4 on the other), only when none is found.
   */
  private void selectTab(int position) {
    if (getActivity() == null) {
      return;
    }

    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
    Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag(position + "");
    if (fragment == null) {
      if (position == 0) {
        fragment = HomeFragment.newInstance();
        tabHome.setAlpha(1.0f);
        tabMy.setAlpha(0.4f);
      } else if (position == 1) {
        fragment = MyFragment.newInstance();
        tabHome.setAlpha(0.4f);
        tabMy.setAlpha(1.0f);
      }
    }
    if (fragment != null) {
      // Tagging with the position lets a later selectTab call for the same tab find this instance.
      transaction.replace(R.id.content, fragment, String.valueOf(position));
      transaction.commit();
    }
  }

  /**
   * Opens the detail screen for the album and track in the stored history; does nothing when there
   * is no history.
   */
  private void openPlayer(){
    PlayHistoryBean playHistoryBean = PlayManager.getInstance().getPlayHistory();
    if (playHistoryBean != null){
      AudioDetailActivity.start(getActivity(),playHistoryBean.getAlbumId(),playHistoryBean.getAudioBean().getId(),playHistoryBean.getAlbumName());
    }
  }

  @Override protected void initView(Bundle savedInstanceState, View contentView) {
    onTabHomeClick();
  }

  @Override
  protected void onPlayStateChanged(PlayStateEvent event) {
    // State 2 shows the pause icon and halts the cover; state 1 shows the play icon and spins it;
    // other states change nothing.
    if (event.getState() == 2){
      tabPlayStatus.setImageResource(R.drawable.icon_player_pause);
      stopRotate(tabPlayImg);
    }else if (event.getState() == 1){
      tabPlayStatus.setImageResource(R.drawable.icon_player_play);
      startRotate(tabPlayImg);
    }
  }

  private void loadPlayPic(){
    PlayHistoryBean playHistoryBean = PlayManager.getInstance().getPlayHistory();
    if (playHistoryBean != null){
      ImageLoader.load(tabPlayImg, playHistoryBean.getAlbumPic());
    }
  }

  /**
   * The animator is kept in the view's tag, so later calls restart the same one instead of
   * stacking new animators. It turns 0 to 359 degrees every 8000 ms at constant speed and repeats
   * without end.
   */
  private void startRotate(View view) {
    LinearInterpolator lin = new LinearInterpolator();
    ObjectAnimator objectAnim = (ObjectAnimator)view.getTag();
    if(objectAnim == null){
      objectAnim = ObjectAnimator.ofFloat(view,"rotation",0,359);
      objectAnim.setRepeatCount(ValueAnimator.INFINITE);
      objectAnim.setDuration(8000L);
      objectAnim.setInterpolator(lin);
      view.setTag(objectAnim);
    }
    objectAnim.start();
  }

  private void stopRotate(View view){
    if(view.getTag() instanceof ObjectAnimator){
      ((ObjectAnimator)view.getTag()).end();
    }
  }
}
