package fm.pogo.app.module.base;

import fm.pogo.net.exception.ResponseThrowable;

/**
 * What a presenter tells its screen about a request: it starts, it is loading, its content is
 * ready, or it failed.
 */
public interface BaseView {
    void onRequestStart();

    void onError(ResponseThrowable throwable);

    <D> void onDataReceived(D data);

    /**
     * BasePresenter sets true when a request starts, and false only on failure.
     */
    void setLoading(boolean isLoading);

    void showContent();
}
