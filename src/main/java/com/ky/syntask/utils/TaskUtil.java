/*
 * Wraps a RequestTask in a thread whose result reaches the callback on the main thread unless the
 * thread was interrupted first. Callers create it with createTaskThread and then start it.
 */
package com.ky.syntask.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.ky.syntask.exception.KyException;
import com.ky.syntask.request.RequestTask;

/**
 * Runs a RequestTask off the main thread and reports on the main thread: code 1 on success, else
 * the failure's code with its KyException. An interrupted thread reports nothing.
 */
public class TaskUtil {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public interface TaskCallback {
        void onComplete(int code, KyException e, Bundle bundle);
    }

    public static class TaskThread extends Thread {

        private final RequestTask task;
        private final TaskCallback callback;
        /**
         * Volatile because interrupt sets it from the caller's thread while the worker and the
         * main thread read it.
         */
        private volatile boolean cancelled;

        TaskThread(RequestTask task, TaskCallback callback) {
            this.task = task;
            this.callback = callback;
        }

        @Override
        public void run() {
            int code = 1;
            KyException error = null;
            try {
                task.execute();
            } catch (KyException e) {
                // A failure never reports 1, so a callback may treat code 1 as success alone.
                code = e.getCode() == 1 ? 0 : e.getCode();
                error = e;
            }
            // Skips posting if cancelled during the request.
            if (cancelled || callback == null) {
                return;
            }
            final int result = code;
            final KyException failure = error;
            MAIN.post(() -> {
                // Checked again on the main thread, because an interrupt may arrive after the post
                // but before it runs.
                if (!cancelled) {
                    callback.onComplete(result, failure, new Bundle());
                }
            });
        }

        @Override
        public void interrupt() {
            // The flag is set before the interrupt, so the checks above see it whatever the
            // request does when interrupted.
            cancelled = true;
            super.interrupt();
        }
    }

    /**
     * Returns an unstarted thread; nothing runs until the caller calls start().
     */
    public static TaskThread createTaskThread(RequestTask task, TaskCallback callback) {
        return new TaskThread(task, callback);
    }
}
