package com.talvovio.android.utils.asynctask;

import android.os.AsyncTask;

/**
 * Shaped like AsyncTask: doInBackground runs on a pool thread, the other steps on the main
 * thread. Tasks run side by side, so a long one does not hold up the others.
 */
public abstract class OYUAsyncTask<Params, Progress, Result> {

    private final AsyncTask<Params, Progress, Result> task = new AsyncTask<Params, Progress, Result>() {
        @Override
        protected void onPreExecute() {
            OYUAsyncTask.this.onPreExecute();
        }

        @Override
        protected Result doInBackground(Params... params) {
            return OYUAsyncTask.this.doInBackground(params);
        }

        @Override
        protected void onPostExecute(Result result) {
            OYUAsyncTask.this.onPostExecute(result);
        }
    };

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    public final OYUAsyncTask<Params, Progress, Result> execute(Params... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        return this;
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        return task.cancel(mayInterruptIfRunning);
    }

    public final boolean isCancelled() {
        return task.isCancelled();
    }
}
