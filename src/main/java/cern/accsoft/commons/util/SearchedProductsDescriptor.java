package cern.accsoft.commons.util;

class SearchedProductsDescriptor {

  // The list of product names
  String[] productNames;

  // The searched product version, e.g. "4.5.0" or "PRO"
  String version;

  // Rules to compare the searched version with the real version in the repository
  ProductVersionSearchOption versionSearchOption;

  // The "version" attribute converted to int
  int versionAsInt;

  /**
   * Builds the searched products descriptor.
   * @param version can be "PRO" or a version like "2.1.0"
   * @param searchOption set rules to check the product version
   *        found in the repository with the descriptor version
   * @param productNames Name of the products to search
   */
  SearchedProductsDescriptor(String version, ProductVersionSearchOption searchOption, String... productNames) {

    // At least one product name is required.
    Assert.isTrue(productNames.length > 0);

    this.version = version;
    // Computed once here. "PRO" converts to 0, which disables the ordered search options.
    this.versionAsInt = convertVersionToInt(version);
    this.versionSearchOption = searchOption;

    this.productNames = productNames;

  }

  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer(" Search query: \n");
    sb.append("  . Version=             [");
    sb.append(version);
    sb.append("] \n");
    sb.append("  . VersionAsInt=        [");
    sb.append(versionAsInt);
    sb.append("] \n");
    sb.append("  . VersionSearchOption= [");
    sb.append(versionSearchOption);
    sb.append("] \n");
    sb.append("  . Product names=       [");
    for (int i = 0; i < productNames.length; i++) {
      if (i != 0) {
        sb.append(", ");
      }
      sb.append(productNames[i]);
    }
    sb.append("]");
    return sb.toString();
  }

  /**
   * Converts a dotted version (like 25.0.1) to an integer, so that the searched version
   * can be compared with the found one (lower, greater...).
   * @param version of the searched or to be checked product
   * @return the version converted in integer
   */
  int convertVersionToInt(String version) {
    int returnedVersion = 0;
    String[] splittedVersion = version.split("\\.");
    int weigth = 1;
    try {
      // Parts are read from right to left, so "x.2.3" gives 2003 while "1.2.x" gives 0.
      for (int i = splittedVersion.length - 1; i >= 0; i--) {
        returnedVersion += Integer.valueOf(splittedVersion[i]) * weigth;
        weigth *= 1000;
      }
    } catch (Exception e) {
      // a non-numeric part stops the conversion, keeping the value computed so far
    }
    return returnedVersion;
  }
}
