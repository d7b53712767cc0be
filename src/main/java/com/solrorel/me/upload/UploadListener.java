/*
 * Callbacks an upload task fires on start, progress, success with the server reply, cancellation
 * and failure.
 */
package com.solrorel.me.upload;

public interface UploadListener<T extends UploadBaseTask> {
    public void start(T context);

    public void cancel(T context);

    public void updateProgress(T context, long uploadSize, long totalSize, int id, int capacity);

    public void finish(T context, String receiveStr);

    public void fail(T context);
}
