/*
 * Wraps one platform AsyncTask so subclasses override plain hooks: the inner task forwards each
 * platform callback to the matching method of this object, and execute, cancel and isCancelled act
 * on that inner task. Because execute uses the thread pool executor, several of these tasks can
 * run at the same time rather than one after another.
 */
package ru.evsatix.kiosk.apv;

/** The viewer's background task, run by the platform's AsyncTask; execute answers this task. */
public abstract class AsyncTask<Params, Progress, Result> {

    private final android.os.AsyncTask<Params, Progress, Result> mTask =
            new android.os.AsyncTask<Params, Progress, Result>() {
                @Override
                protected void onPreExecute() {
                    AsyncTask.this.onPreExecute();
                }

                @Override
                protected Result doInBackground(Params... params) {
                    return AsyncTask.this.doInBackground(params);
                }

                @Override
                protected void onPostExecute(Result result) {
                    AsyncTask.this.onPostExecute(result);
                }

                @Override
                protected void onCancelled(Result result) {
                    AsyncTask.this.onCancelled(result);
                }
            };

    protected abstract Result doInBackground(Params... params);

    protected void onPreExecute() {
    }

    protected void onPostExecute(Result result) {
    }

    /**
     * The platform calls this form on cancellation; it falls through to the no-argument hook, so a
     * subclass may override either one.
     */
    protected void onCancelled(Result result) {
        onCancelled();
    }

    protected void onCancelled() {
    }

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> execute(Params... params) {
        mTask.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR, params);
        return this;
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        return mTask.cancel(mayInterruptIfRunning);
    }

    public final boolean isCancelled() {
        return mTask.isCancelled();
    }
}
