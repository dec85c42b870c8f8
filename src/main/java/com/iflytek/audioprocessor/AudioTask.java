/*
 * Common base for the audio processing Runnables: it stores the input and output paths and the
 * listener, and passes results to the listener tagged with taskType, which each subclass sets in
 * its constructor. cancel may be called from another thread; once it is set, reportSuccess and
 * reportError deliver nothing.
 */
package com.iflytek.audioprocessor;

/**
 * 音频处理线程 用于和后台线程中转发操作
 */
public class AudioTask implements Runnable {

    public interface ProcessListener {
        /**
         * 处理成功
         *
         * @param path     处理后的文件路径
         * @param taskType 任务类型
         */
        void onSuccess(String path, int taskType);

        /**
         * 处理失败
         *
         * @param error    错误码
         * @param taskType 任务类型
         */
        void onError(int error, int taskType);

        /**
         * 进度通知
         *
         * @param progress 0~100
         * @param process  总进度
         */
        void onProgress(int progress, int process, int taskType);
    }

    protected ProcessListener listener;
    protected String inPath;
    protected String outPath;
    protected int taskType;
    /**
     * Volatile so that a cancel made on another thread is seen by the thread executing run.
     */
    protected volatile boolean cancelled = false;
    protected final int bufferSize = 4096;

    protected AudioTask(String inPath, String outPath, ProcessListener listener) {
        this.inPath = inPath;
        this.outPath = outPath;
        this.listener = listener;
    }

    @Override
    public void run() {
        //do nothing
    }

    public void cancel() {
        cancelled = true;
    }

    /**
     * Dropped silently when there is no listener or the task was cancelled, so subclasses can call
     * these without checks.
     */
    protected void reportError(int errorCode) {
        if (listener != null && !cancelled) {
            listener.onError(errorCode, taskType);
        }
    }

    protected void reportSuccess() {
        if (!cancelled && listener != null) {
            listener.onSuccess(outPath, taskType);
        }
    }

}
