package fetch.api;

import zc.Client.Listener;

/**
 * Each constant carries a fixed integer code; 12 and 18 belong to no constant, so fromCode maps
 * them to UNKNOWN.
 */
public enum DownloadError {
  UNKNOWN(-1),
  NONE(0),
  FILE_NOT_CREATED(1),
  CONNECTION_TIMED_OUT(2),
  UNKNOWN_HOST(3),
  HTTP_NOT_FOUND(4),
  WRITE_PERMISSION_DENIED(5),
  NO_STORAGE_SPACE(6),
  NO_NETWORK_CONNECTION(7),
  EMPTY_RESPONSE_FROM_SERVER(8),
  REQUEST_ALREADY_EXIST(9),
  DOWNLOAD_NOT_FOUND(10),
  FETCH_DATABASE_ERROR(11),
  REQUEST_WITH_ID_ALREADY_EXIST(13),
  REQUEST_WITH_FILE_PATH_ALREADY_EXIST(14),
  REQUEST_NOT_SUCCESSFUL(15),
  UNKNOWN_IO_ERROR(16),
  FILE_NOT_FOUND(17),
  FETCH_FILE_SERVER_URL_INVALID(19),
  INVALID_CONTENT_HASH(20),
  FAILED_TO_UPDATE_REQUEST(21),
  FAILED_TO_ADD_COMPLETED_DOWNLOAD(22),
  FETCH_FILE_SERVER_INVALID_RESPONSE(23),
  REQUEST_DOES_NOT_EXIST(24),
  ENQUEUE_NOT_SUCCESSFUL(25),
  COMPLETED_NOT_ADDED_SUCCESSFULLY(26),
  ENQUEUED_REQUESTS_ARE_NOT_DISTINCT(27),
  FAILED_TO_RENAME_INCOMPLETE_DOWNLOAD_FILE(28),
  FAILED_TO_RENAME_FILE(29),
  FILE_ALLOCATION_FAILED(30),
  HTTP_CONNECTION_NOT_ALLOWED(31);

  /**
   * Single stateless holder for fromCode, reached as DownloadError.Companion.
   */
  public static final Companion Companion = new Companion();

  /**
   * Changing a code here needs the matching case in fromCode changed too.
   */
  private final int code;

  /**
   * Enum constants are single shared instances, so throwable and listener set on one are seen by
   * every user of that constant.
   */
  private Throwable throwable;

  private Listener listener;

  private DownloadError(int code, Throwable throwable, Listener listener) {
    this.code = code;
    this.throwable = throwable;
    this.listener = listener;
  }

  /**
   * All constants use this constructor, so throwable and listener start null.
   */
  private DownloadError(int code) {
    this(code, null, null);
  }

  public final int getCode() {
    return this.code;
  }

  public final void setListener(Listener listener) {
    this.listener = listener;
  }

  public final void setThrowable(Throwable throwable) {
    this.throwable = throwable;
  }

  public static final class Companion {
    /**
     * Returns UNKNOWN for -1 and for any code with no case, such as 12, 18 or anything below -1.
     */
    public final DownloadError fromCode(int code) {
      DownloadError error;
      switch (code) {
        case -1:
          error = DownloadError.UNKNOWN;
          break;
        case 0:
          error = DownloadError.NONE;
          break;
        case 1:
          error = DownloadError.FILE_NOT_CREATED;
          break;
        case 2:
          error = DownloadError.CONNECTION_TIMED_OUT;
          break;
        case 3:
          error = DownloadError.UNKNOWN_HOST;
          break;
        case 4:
          error = DownloadError.HTTP_NOT_FOUND;
          break;
        case 5:
          error = DownloadError.WRITE_PERMISSION_DENIED;
          break;
        case 6:
          error = DownloadError.NO_STORAGE_SPACE;
          break;
        case 7:
          error = DownloadError.NO_NETWORK_CONNECTION;
          break;
        case 8:
          error = DownloadError.EMPTY_RESPONSE_FROM_SERVER;
          break;
        case 9:
          error = DownloadError.REQUEST_ALREADY_EXIST;
          break;
        case 10:
          error = DownloadError.DOWNLOAD_NOT_FOUND;
          break;
        case 11:
          error = DownloadError.FETCH_DATABASE_ERROR;
          break;
        // The position of default inside the switch does not matter; it runs only when no case
        // matches.
        default:
          error = DownloadError.UNKNOWN;
          break;
        case 13:
          error = DownloadError.REQUEST_WITH_ID_ALREADY_EXIST;
          break;
        case 15:
          error = DownloadError.REQUEST_NOT_SUCCESSFUL;
          break;
        case 16:
          error = DownloadError.UNKNOWN_IO_ERROR;
          break;
        case 17:
          error = DownloadError.FILE_NOT_FOUND;
          break;
        case 19:
          error = DownloadError.FETCH_FILE_SERVER_URL_INVALID;
          break;
        case 20:
          error = DownloadError.INVALID_CONTENT_HASH;
          break;
        case 21:
          error = DownloadError.FAILED_TO_UPDATE_REQUEST;
          break;
        case 22:
          error = DownloadError.FAILED_TO_ADD_COMPLETED_DOWNLOAD;
          break;
        case 23:
          error = DownloadError.FETCH_FILE_SERVER_INVALID_RESPONSE;
          break;
        case 24:
          error = DownloadError.REQUEST_DOES_NOT_EXIST;
          break;
        case 25:
          error = DownloadError.ENQUEUE_NOT_SUCCESSFUL;
          break;
        case 26:
          error = DownloadError.COMPLETED_NOT_ADDED_SUCCESSFULLY;
          break;
        case 27:
          error = DownloadError.ENQUEUED_REQUESTS_ARE_NOT_DISTINCT;
          break;
        case 28:
          error = DownloadError.FAILED_TO_RENAME_INCOMPLETE_DOWNLOAD_FILE;
          break;
        case 29:
          error = DownloadError.FAILED_TO_RENAME_FILE;
          break;
        case 30:
          error = DownloadError.FILE_ALLOCATION_FAILED;
          break;
        // Last case, so no break is needed; every path assigns error before the return.
        case 31:
          error = DownloadError.HTTP_CONNECTION_NOT_ALLOWED;
      }

      return error;
    }

    private Companion() {
    }
  }
}
