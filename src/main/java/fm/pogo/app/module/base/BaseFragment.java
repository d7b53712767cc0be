/*
 * Base fragment that ties a view to its presenter. onCreateView builds the content from getLayout,
 * creates the presenter and attaches this fragment as its view, and registers for event-bus
 * play-state events when asked. It then optionally wraps the content in a loading view, binds
 * annotated views and calls initView; onDestroyView undoes registration, bindings and the
 * presenter link in turn. The BaseView callbacks are empty hooks, while loading and content
 * switching go to the loading view when one exists.
 */
package fm.pogo.app.module.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import fm.pogo.app.module.common.event.EventBusUtil;
import fm.pogo.app.module.common.event.PlayStateEvent;
import fm.pogo.app.widget.LoadingView;
import fm.pogo.net.exception.ResponseThrowable;

import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseFragment<V extends BaseView, T extends BasePresenter<V>>
    extends Fragment
    implements BaseView {

  /**
   * Created anew in each onCreateView and detached in onDestroyView; null before the first view is
   * built.
   */
  protected T presenter;

  private LoadingView loadingView;
  private View contentView;

  private Unbinder unbinder;

  protected boolean useEventBus() {
    return false;
  }

  protected abstract T createPresenter();

  protected abstract void initView(Bundle savedInstanceState, View contentView);

  protected abstract Object getLayout();

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
  }

  public void onResultReceived(int requestCode, int resultCode, Bundle data) {

  }

  @Override
  public void onRequestStart() {
  }

  @Override
  public void onError(ResponseThrowable throwable) {

  }

  @Override public <D> void onDataReceived(D data) {
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
  }

  @Override
  public void onAttachFragment(Fragment fragment) {
    super.onAttachFragment(fragment);
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Arguments are handed over before the layout is read, so getLayout and initView can use
    // values taken from them.
    if (getArguments() != null){
      onLayoutReady(getArguments());
    }
    Object layout = getLayout();
    if (layout instanceof Integer) {
      contentView = inflater.inflate((Integer) layout, container, false);
    } else if (layout instanceof View) {
      contentView = (View) layout;
    } else {
      // Any other type, including null, is rejected.
      throw new ClassCastException("type of setLayout() must be int or View!");
    }
    presenter = createPresenter();
    // The cast is unchecked, so a subclass must itself implement V.
    presenter.attachView((V) this);
    // The isRegistered check keeps a second view creation from registering twice.
    if (useEventBus() && !EventBusUtil.isRegistered(this)) {
      EventBusUtil.register(this);
    }
    if (useLoadingView()){
      // the content view is wrapped in a loading view that becomes the fragment's root
      try {
        loadingView = createLoadingView();
      } catch (Throwable e) {
        e.printStackTrace();
      }
      // From here the loading view is the root: bindings and initView receive it instead of the
      // bare content view.
      loadingView.setContentView(contentView);
      unbinder = ButterKnife.bind(this, loadingView);
      initView(savedInstanceState, loadingView);
      return loadingView;
    } else {
      unbinder = ButterKnife.bind(this, contentView);
      initView(savedInstanceState, contentView);
      return contentView;
    }
  }

  protected boolean useLoadingView(){
    return true;
  }


  protected void onLayoutReady(Bundle arguments){

  }


  protected LoadingView createLoadingView(){
    return new LoadingView(Objects.requireNonNull(getContext()));
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Unregisters on the same useEventBus condition that governed registration.
    if (useEventBus()) {
      EventBusUtil.unregister(this);
    }
    if (unbinder != null){
      unbinder.unbind();
    }
    if (presenter != null) {
      presenter.detachView();
    }
  }

  @Override public void onStart() {
    super.onStart();
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onDetach() {
    super.onDetach();
  }

  /**
   * Only delivered while registered, that is when useEventBus returns true. It is final, so
   * subclasses react through onPlayStateChanged, which never sees a null event.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public final void onEventBusCome(PlayStateEvent event) {
    if (event != null) {
      onPlayStateChanged(event);
    }
  }

  protected void onPlayStateChanged(PlayStateEvent event) {
  }

  @Override
  public void setLoading(boolean isLoading) {
    // No-op when useLoadingView returned false or no view has been created yet.
    if (loadingView == null) {
      return;
    }
    loadingView.setLoading(isLoading);
  }

  @Override
  public void showContent(){
    if (loadingView == null) {
      return;
    }
    loadingView.showContent();
  }

  public final void requestData(String... param){
    // Ignored before the first onCreateView, when no presenter exists.
    if (presenter == null) {
      return;
    }
    presenter.requestData(param);
  }


  /**
   * @return 是否消耗返回事件
   */
  public boolean handleBackPressed(){
    return false;
  }
}
