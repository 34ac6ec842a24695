package fetch.api;

import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2core.DownloadBlock;

import java.util.List;

public interface FetchListener {
  /**
   * downloadBlocks is a raw List, so receivers must cast its elements themselves.
   */
  void onQueued(Download download, List downloadBlocks, int totalBlocks);

  /**
   * The throwable comes as its own argument, so listeners need not read it from the shared error
   * constant.
   */
  void onError(Download download, DownloadError error, Throwable throwable);

  void onProgress(Download download, long etaInMilliSeconds, long downloadedBytesPerSecond);

  void onDownloadBlockUpdated(Download download, DownloadBlock downloadBlock, int totalBlocks);

  void onCompleted(Download download);

  void onPaused(Download download);

  void onResumed(Download download);

  void onCancelled(Download download);

  void onRemoved(Download download);

  void onDeleted(Download download);

  void onAdded(Download download);

  void onPrepared(Download download, boolean useFetchToManageFile);
}
