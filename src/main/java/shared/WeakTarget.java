package shared;

/**
 * Type of the object that WeakRefHolder holds weakly; the holder reads nothing from it.
 */
public interface WeakTarget {
}
