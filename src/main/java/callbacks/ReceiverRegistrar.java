package callbacks;

/**
 * Receiver hooks of the settings screen that the version dialogs call before they start work:
 * the import-progress receiver ("ytrumpSatis") before an import, the status ("mguardLighted")
 * and download ("jgywVeau") receivers before a download.
 */
public interface ReceiverRegistrar {

    /**
     * Called before a download starts, together with registerStatusReceiver.
     */
    void registerDownloadReceiver();

    void registerStatusReceiver();

    void registerUpdateReceiver();
}
