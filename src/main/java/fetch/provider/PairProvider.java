package fetch.provider;

import ob.Provider;
import ob.Supplier;

public final class PairProvider implements Provider {
  private final Supplier firstProvider;

  private final Supplier secondProvider;

  private PairProvider(Supplier firstProvider, Supplier secondProvider) {
    this.firstProvider = firstProvider;
    this.secondProvider = secondProvider;
  }

  public static PairProvider of(Supplier firstProvider, Supplier secondProvider) {
    return new PairProvider(firstProvider, secondProvider);
  }

  /**
   * Builds a new Coordinator from already resolved Options, without going through any supplier.
   */
  public static Coordinator create(Options firstProvider, Options secondProvider) {
    return new Coordinator(firstProvider, secondProvider);
  }

  @Override
  public Coordinator get() {
    // Builds a new Coordinator on every call; a supplier yielding anything other than Options
    // throws ClassCastException here.
    return create((Options) firstProvider.get(), (Options) secondProvider.get());
  }
}
