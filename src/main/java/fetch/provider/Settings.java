package fetch.provider;

import ce.Invocation;

public interface Settings {
  /**
   * Boxed getters may return null; only isEnabled yields a primitive.
   */
  Double getDoubleValue();

  boolean isEnabled();

  Boolean getFlag();

  Object resolve(Scope ctx, Invocation inv);

  Integer getCount();
}
