package notification;

/**
 * Outcome of a push registration: the server's reply, or the error.
 */
public interface ResultCallback {

    void onSuccess(String result);

    /**
     * The error arrives as message text, not as an exception.
     */
    void onFailure(String error);
}
