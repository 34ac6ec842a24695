package app.loading;

/**
 * Progress of the first-run data load (DatabaseInstaller, BibleRepository.startLoading), reported to
 * the loading screen. Calls may come from a worker thread.
 */
public interface LoadCallback {

    /**
     * Percentage done (0-100) and the step being worked on.
     */
    void onProgress(int percent, String message);

    /**
     * A status line, such as an extraction error.
     */
    void onStatus(String message);

    /**
     * The load has ended.
     */
    void onFinished();
}
