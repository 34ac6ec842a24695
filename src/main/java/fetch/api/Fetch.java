package fetch.api;

import com.tonyodev.fetch2.Request;

import zc.Handler2;
import uc.Registry;

public interface Fetch {
  /**
   * Same object as Factory.INSTANCE.
   */
  Factory FACTORY = Factory.INSTANCE;

  Fetch reset();

  Fetch addListener(FetchListener listener);

  Fetch enqueue(Request request, Handler2 onSuccess, Handler2 onError);

  void close();

  Fetch removeListener(FetchListener listener);

  public static final class Factory {

    static final Factory INSTANCE = new Factory();
    private static final Object lock = new Object();

    /**
     * Each call builds a new Fetch from the configuration; nothing here reuses an earlier
     * instance.
     */
    public final Fetch create(FetchConfiguration fetchConfiguration) {
      return Registry.instance.create(uc.ModuleFactory.instance.create(fetchConfiguration));
    }

    private Factory() {
    }
  }
}
