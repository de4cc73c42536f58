package cern.accsoft.commons.util;

/**
 * How the version of a dependency found in the repository is compared with the searched version.
 */
public enum ProductVersionSearchOption {

  VERSION_IGNORED,

  VERSION_EQUAL_TO_SPECIFIED,

  VERSION_DIFFERENT_THAN_SPECIFIED,

  VERSION_GREATER_THAN_SPECIFIED,

  VERSION_GREATER_OR_EQUAL_THAN_SPECIFIED,

  VERSION_LOWER_THAN_SPECIFIED,

  VERSION_LOWER_OR_EQUAL_THAN_SPECIFIED
}
