/*
 * AsyncTask base whose executeInParallel runs tasks on one large thread pool shared by all
 * subclasses, instead of the default executor.
 */
package br.com.jc.android.amigosecreto.util;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class AsyncTaskParallel<Params, Progress, Result>
        extends AsyncTask<Params, Progress, Result> {
    private static final int CORE_POOL_SIZE = 60;
    private static final int MAX_POOL_SIZE = 80;
    private static final int KEEP_ALIVE_TIME = 10;

    /**
     * The queue is bounded to 80. Once 60 core threads are busy, new tasks wait here; when the
     * queue is full, up to 80 threads start, and further submissions are rejected with
     * RejectedExecutionException.
     */
    private static final BlockingQueue<Runnable> WORK_QUEUE =
            new LinkedBlockingQueue<>(MAX_POOL_SIZE);

    private static final Executor BIG_POOL_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_TIME,
            TimeUnit.SECONDS, WORK_QUEUE);

    @SuppressLint("NewApi")
    public final AsyncTask<Params, Progress, Result> executeInParallel(
            Params... params) {
        // Below Honeycomb executeOnExecutor is unavailable, so plain execute is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            return executeOnExecutor(BIG_POOL_EXECUTOR, params);
        else
            return super.execute(params);
    }
}
