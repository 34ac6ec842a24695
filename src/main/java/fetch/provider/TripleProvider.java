package fetch.provider;

import ce.Dispatcher;
import mb.Store;
import ob.Provider;
import ob.Supplier;
import y0.Timer;

public final class TripleProvider implements Provider {
  private final Supplier firstProvider;

  private final Supplier secondProvider;

  private final Supplier thirdProvider;

  private TripleProvider(
      Supplier firstProvider, Supplier secondProvider, Supplier thirdProvider) {
    this.firstProvider = firstProvider;
    this.secondProvider = secondProvider;
    this.thirdProvider = thirdProvider;
  }

  /**
   * Suppliers are held unresolved until get() is called.
   */
  public static TripleProvider of(
      Supplier firstProvider, Supplier secondProvider, Supplier thirdProvider) {
    return new TripleProvider(firstProvider, secondProvider, thirdProvider);
  }

  public static Downloader create(Dispatcher firstProvider, Store secondProvider, Timer thirdProvider) {
    return new Downloader(firstProvider, secondProvider, thirdProvider);
  }

  @Override
  public Downloader get() {
    // Each call builds a fresh Downloader. Casts follow supplier order: first Dispatcher, second
    // Store, third Timer; a mismatch throws ClassCastException.
    return create(
        (Dispatcher) firstProvider.get(), (Store) secondProvider.get(), (Timer) thirdProvider.get());
  }
}
