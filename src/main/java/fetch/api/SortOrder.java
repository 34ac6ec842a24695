package fetch.api;

/**
 * Declaration order fixes ordinal(): ASC is 0, DESC is 1.
 */
public enum SortOrder {
  ASC, DESC
}
