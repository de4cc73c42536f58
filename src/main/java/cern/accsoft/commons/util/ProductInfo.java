/*
 * Immutable record of one search hit holding its relative path, responsible user, version and
 * name; ordering compares relative paths only, so sorting lists hits by path.
 */
package cern.accsoft.commons.util;

class ProductInfo implements Comparable<ProductInfo> {
  final String relativeProductPath;

  final String responsibleUserName;

  final String version;

  final String name;

  ProductInfo(String relativeProductPath, String responsibleUserName, String version, String name) {
    this.relativeProductPath = relativeProductPath;
    this.responsibleUserName = responsibleUserName;
    this.version = version;
    this.name = name;
  }

  public int compareTo(ProductInfo o) {
    return this.relativeProductPath.compareTo(o.relativeProductPath);
  }
}
