package fetch.provider;

import ce.Invocation;
import we.Preferences;
import yd.Unit;

public interface Options {
  Boolean getEnabled();

  Preferences getSettings();

  Double getRatio();

  Object resolve(Invocation inv);

  abstract class Defaults {
    /**
     * Ignores both arguments and always returns Unit.INSTANCE.
     */
    public static Object resolveDefault(Options _this, Invocation inv) {
      return Unit.INSTANCE;
    }
  }
}
