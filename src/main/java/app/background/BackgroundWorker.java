/*
 * Runs one job off the main thread and hands its result back on the main thread. execute posts to
 * a main-looper Handler, which calls onPreExecute and then submits doInBackground to a single
 * daemon thread. The result is posted back to onPostExecute, and a job that throws delivers null
 * instead. With one worker thread, jobs run one at a time in the order they were submitted, and
 * once cancel runs every later execute is dropped.
 */
package app.background;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;

public abstract class BackgroundWorker {

    private final int priority;
    private final ExecutorService executor;
    private final Handler handler;

    protected BackgroundWorker() {
        this(Thread.NORM_PRIORITY);
    }

    protected abstract Object doInBackground(Object params);

    protected abstract void onPostExecute(Object result);

    protected BackgroundWorker(int priority) {

        this.priority = priority;

        // The thread is a daemon so it does not keep the process alive, and it gets the requested
        // priority, such as Thread.NORM_PRIORITY from the no-argument constructor.
        executor = Executors.newSingleThreadExecutor(new ThreadFactory() {

            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r);
                thread.setDaemon(true);
                thread.setPriority(priority);
                return thread;
            }
            
        });
        
        handler = new Handler(Looper.getMainLooper());
    }

    // Called on the main thread right before the task is handed to the executor.
    protected void onPreExecute() {}

    private void deliver(Object result) {
        onPostExecute(result);
    }

    private void executeTask(Object params) {
        // A shut down or terminated executor would reject the task, so onPreExecute is skipped too.
        if (isStopped()) {
            return;
        }

        onPreExecute();

        try {
            // If the executor shuts down between the isStopped check and this call, the rejection
            // is recorded; onPreExecute has already run, but onPostExecute never runs for this
            // job.
            executor.execute(() -> runInBackground(params));
        } catch (RejectedExecutionException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void runInBackground(Object params) {
        Object result = null;

        try {
            result = doInBackground(params);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // The copy lets the lambda capture an effectively final value; because an exception leaves
        // it null, onPostExecute must accept null.
        Object finalResult = result;
        getHandler().post(() -> deliver(finalResult));
    }

    public boolean isStopped() {
        return executor == null
                || executor.isTerminated()
                || executor.isShutdown();
    }

    public Handler getHandler() {
        return handler;
    }

    public void cancel() {
        if (executor != null) {
            executor.shutdownNow();
        }
    }

    public void execute() {
        execute(null);
    }

    public void execute(final Object params) {
        // Going through the handler keeps onPreExecute on the main thread whichever thread calls
        // execute.
        getHandler().post(() -> executeTask(params));
    }

}
