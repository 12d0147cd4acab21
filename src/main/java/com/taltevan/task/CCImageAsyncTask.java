package com.taltevan.task;

import android.os.AsyncTask;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * An AsyncTask for decoding images, run on EXECUTOR (two threads of its own) so large decodes
 * don't hold up the app's other background tasks.
 */
public abstract class CCImageAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    public static final Executor EXECUTOR = Executors.newFixedThreadPool(2);

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> executeOn(Executor executor, Params... params) {
        return executeOnExecutor(executor, params);
    }
}
