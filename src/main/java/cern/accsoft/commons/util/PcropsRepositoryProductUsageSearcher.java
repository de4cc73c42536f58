/*
 * Command-line search that walks every product entry of the repository XML and keeps those whose
 * link attribute contains "PRO" and whose PRO folder exists under the repository root. main builds
 * a SearchedProductsDescriptor, runs one search variant, sorts the hits by relative path and
 * prints them twice: per product, then grouped per responsible user. The variants differ only in
 * where dependencies are read: the dependencies inside the repository entry, the PRO/product.xml
 * file, or the jar hrefs of the PRO JNLP files. The repository DOM and one DocumentBuilder are
 * created on first use and cached in static fields, then reused for every later parse.
 * createProductInfo widens the static column widths as hits are collected, so printing must come
 * after the search.
 */
package cern.accsoft.commons.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class PcropsRepositoryProductUsageSearcher {

  /**
   * Created on first use by getXmlDocumentBuilder and reused for the repository file, JNLP files
   * and product.xml files alike.
   */
  private static DocumentBuilder documentBuilder;

  /**
   * Parsed once on first request; every search variant reads product elements from this same DOM.
   */
  private static Document repositoryXmlDocument;

  /**
   * Minimum width of the name column; createProductInfo only ever raises it to the longest name
   * seen.
   */
  private static int maxProductNameLength = 15;

  /**
   * Minimum width of the path column; grows like the name width.
   */
  private static int maxProductPathLength = 15;

  /**
   * Keeps only names ending in ".jnlp"; the check is case-sensitive.
   */
  private static FilenameFilter JNLP_FILTER = new FilenameFilter() {
    public boolean accept(File dir, String name) {
      return name.endsWith(".jnlp");
    }
  };

  public static void main(String args[]) throws Exception {

    // Finds PRO products depending on cps-inca-functioneditor in any version; with VERSION_IGNORED
    // the "PRO" version string is never compared.
    SearchedProductsDescriptor productsDescriptor = new SearchedProductsDescriptor("PRO",
        ProductVersionSearchOption.VERSION_IGNORED, new String[] { "cps-inca-functioneditor" });

    List<ProductInfo> productsFound = null;

    // Uses the dependencies embedded in the repository XML; searchProductXml and searchJnlps are
    // the alternative sources with the same return shape.
    productsFound = searchRepositoryXml(productsDescriptor);

    if (productsFound != null) {
      // Orders hits by relative path, as ProductInfo.compareTo defines, before both listings.
      Collections.sort(productsFound);
      displayProductsWithUsers(productsFound);
      displayUsersWithProducts(productsFound);
    }
  }

  /**
   * A product matches when one of its PRO JNLP files references a searched product jar in a
   * version the descriptor accepts.
   */
  private static List<ProductInfo> searchJnlps(SearchedProductsDescriptor searchedProducts)
      throws Exception {
    System.out.println(searchedProducts.toString());

    NodeList productElts = getProductElementListFromRepository();
    int productsCnt = productElts.getLength();

    System.out.println(" Start searching products from JNLP:");

    List<ProductInfo> result = new LinkedList<ProductInfo>();
    int progressInPercent = 0;
    for (int i = 0; i < productsCnt; i++) {
      Element productElt = (Element) productElts.item(i);
      if (isProVersion(productElt) == false) {
        // we search only in PRO versions
        continue;
      }
      if (proVersionFolderExists(productElt) == false) {
        // skip products without a PRO folder
        continue;
      }

      if (productContainsSearchedProductVersion(productElt, searchedProducts)) {
        result.add(createProductInfo(productElt));
      }

      progressInPercent = reportAndUpdateProcessingProgress(i, progressInPercent, productsCnt);
    }

    return result;
  }

  private static NodeList getProductElementListFromRepository() throws ParserConfigurationException, SAXException,
      IOException {
    Document doc = getRepositoryXmlDocument();
    // Returns every product element anywhere in the document, in document order.
    return doc.getElementsByTagName("product");
  }

  private static Document getRepositoryXmlDocument() throws ParserConfigurationException, IOException, SAXException {
    // Parsing happens only on the first call; later calls return the same document without reading
    // the file again.
    if (repositoryXmlDocument == null) {
      System.out.print(" Reading Repository.xml file...");
      DocumentBuilder documentBuilder = getXmlDocumentBuilder();
      repositoryXmlDocument = documentBuilder.parse(RepositoryDir.getRepositoryFile());
      System.out.println(" done.");
    }
    return repositoryXmlDocument;
  }

  private static DocumentBuilder getXmlDocumentBuilder() throws ParserConfigurationException {
    if (documentBuilder == null) {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // external entities and DTDs are not resolved
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      documentBuilder = factory.newDocumentBuilder();
    }
    return documentBuilder;
  }

  private static boolean isProVersion(Element productElt) {
    // A plain substring test, so any link value containing "PRO" anywhere passes.
    return productElt.getAttribute("link").contains("PRO");
  }

  private static boolean proVersionFolderExists(Element productElt) {
    return getProDirectoryForProduct(productElt).isDirectory();
  }

  private static File getProDirectoryForProduct(Element productElt) {
    String relativeDir = getRelativeDirectoryPathForProduct(productElt);
    // Example: directory "a/b" resolves to <repository root>/a/b/PRO.
    return new File(new File(RepositoryDir.getRepositoryRootDir(), relativeDir), "PRO");
  }

  private static String getRelativeDirectoryPathForProduct(Element productElt) {
    return productElt.getAttribute("directory");
  }

  private static String getProductVersion(Element productElt) {
    return productElt.getAttribute("version");
  }

  private static String getProductName(Element productElt) {
    return productElt.getAttribute("name");
  }

  private static boolean productContainsSearchedProductVersion(Element productElt,
      SearchedProductsDescriptor searchedProducts) {
    File productProVersionDir = getProDirectoryForProduct(productElt);
    // Callers check proVersionFolderExists first, because File.list returns null for a path that
    // is not a directory.
    String[] jnlpsFileNames = productProVersionDir.list(JNLP_FILTER);

    for (String jnlpFileName : jnlpsFileNames) {
      File jnlpFile = new File(productProVersionDir, jnlpFileName);
      if (jnlpFileContainsSearchedProductVersion(jnlpFile, searchedProducts)) {
        return true;
      }
    }
    return false;
  }

  private static boolean jnlpFileContainsSearchedProductVersion(File jnlpFile,
      SearchedProductsDescriptor searchedProducts) {
    try {
      // Any parse or read failure is printed and counted as no match, so one bad JNLP does not
      // stop the scan.
      Document jnlpDoc = getXmlDocumentBuilder().parse(jnlpFile);
      return jnlpDocumentContainsSearchedProductVersion(jnlpDoc, searchedProducts);
    } catch (Exception e) {
      System.err.println("Invalid JNLP: " + jnlpFile + " " + ExceptionUtils.extractExceptionMessage(e));
    }
    return false;
  }

  private static boolean jnlpDocumentContainsSearchedProductVersion(Document jnlpDoc,
      SearchedProductsDescriptor searchedProducts) {

    NodeList jarElts = jnlpDoc.getElementsByTagName("jar");

    // True as soon as any searched name is found; the remaining names are not checked.
    for (String product : searchedProducts.productNames) {
      if (jarNodesContainSearchedProductVersion(jarElts, product, searchedProducts)) {
        return true;
      }
    }

    return false;
  }

  private static boolean jarNodesContainSearchedProductVersion(NodeList jarElts, String productName,
      SearchedProductsDescriptor searchedProducts) {
    // Surrounding slashes make the match a whole path segment: "/cps-x/" does not match a href
    // containing "/cps-x-gui/".
    String productSubPath = "/" + productName + "/";

    int size = jarElts.getLength();
    for (int jarIdx = 0; jarIdx < size; jarIdx++) {
      Element jarElt = (Element) jarElts.item(jarIdx);
      // main jars are skipped
      if (jarElt.hasAttribute("main")) {
        continue;
      }
      String href = jarElt.getAttribute("href");
      if (href.contains(productSubPath)) {
        // The first non-main jar of that product decides the result; later jars of the same
        // product are not examined.
        return isVersionMatchingSearchOption(extractProductVersion(href), searchedProducts);
      }
    }
    return false;
  }

  /**
   * Example: ".../cps-x/2.1.0/build/a.jar" gives path ".../cps-x/2.1.0" and version "2.1.0";
   * without "/build", ".../cps-x/2.1.0/a.jar" gives the same.
   */
  private static String extractProductVersion(String href) {
    String productVersionPath = extractProductVersionPath(href);
    int lastSlash = productVersionPath.lastIndexOf('/');
    // A path with no slash, or only a leading one, has no version segment.
    if (lastSlash <= 0) {
      return "Invalid";
    }
    return productVersionPath.substring(lastSlash + 1);
  }

  private static String extractProductVersionPath(String href) {
    // "/build" counts only when it is not at position 0; the path is cut before it, otherwise
    // before the file name.
    if (href.indexOf("/build") > 0) {
      return href.substring(0, href.indexOf("/build"));
    }
    return href.substring(0, href.lastIndexOf('/'));
  }

  private static int reportAndUpdateProcessingProgress(int currentIndex, int progressInPercent, int totalProductsCnt) {
    // One-based percentage: with 200 products, index 0 gives 1 and index 199 gives 100; callers
    // only call it inside a loop, so the total is at least 1.
    int percent = (100 * currentIndex) / totalProductsCnt + 1;
    if (percent > progressInPercent) {
      progressInPercent = percent;
      // Pads single digits so columns line up; a newline follows every multiple of ten.
      if (progressInPercent < 10) {
        System.out.print(" ");
      }
      System.out.print(progressInPercent + "% ");
      if (progressInPercent % 10 == 0) {
        System.out.println();
      }
    }
    return progressInPercent;
  }

  private static ProductInfo createProductInfo(Element productElt) {
    String relativeProductPath = getRelativeDirectoryPathForProduct(productElt);
    String responsibleUserName = getResponsibleFromInstallationOutputFile(productElt);
    String version = getProductVersion(productElt);
    String name = getProductName(productElt);
    // Widths grow here, while hits are gathered, for use by displayProductsWithUsers afterwards.
    maxProductNameLength = Math.max(maxProductNameLength, name.length());
    maxProductPathLength = Math.max(maxProductPathLength, relativeProductPath.length());
    return new ProductInfo(relativeProductPath, responsibleUserName, version, name);

  }

  /**
   * Name-only variant: a product matches when its PRO/product.xml lists any of the given names as
   * a dependency, whatever the version.
   */
  private static List<ProductInfo> searchProductXml(String... productNames) throws Exception {
    Document doc = getRepositoryXmlDocument();

    System.out.println(" Start searching products from product.xml files:");
    NodeList productElts = doc.getElementsByTagName("product");
    int productsCnt = productElts.getLength();

    // Sorted set for lookup; duplicate names collapse.
    Set<String> productNamesSet = new TreeSet<String>(Arrays.asList(productNames));

    int progressInPercent = 0;
    List<ProductInfo> result = new LinkedList<ProductInfo>();
    for (int i = 0; i < productsCnt; i++) {
      Element productElt = (Element) productElts.item(i);

      if (isProVersion(productElt) == false) {
        // we search only in PRO versions
        continue;
      }
      if (proVersionFolderExists(productElt) == false) {
        // skip products without a PRO folder
        continue;
      }

      if (productDependenciesContainSearchedProducts(productElt, productNamesSet)) {
        result.add(createProductInfo(productElt));
      }

      progressInPercent = reportAndUpdateProcessingProgress(i, progressInPercent, productsCnt);
    }

    return result;
  }

  /**
   * Matches on the dependencies nested in each repository product element, with versions filtered
   * by the descriptor.
   */
  private static List<ProductInfo> searchRepositoryXml(SearchedProductsDescriptor searchedProducts) throws Exception {
    System.out.println(searchedProducts.toString());

    Document doc = getRepositoryXmlDocument();

    System.out.println(" Start searching products from repository.xml:");
    NodeList productElts = doc.getElementsByTagName("product");
    int productsCnt = productElts.getLength();

    int progressInPercent = 0;
    List<ProductInfo> result = new LinkedList<ProductInfo>();
    for (int i = 0; i < productsCnt; i++) {
      Element productElt = (Element) productElts.item(i);

      if (isProVersion(productElt) == false) {
        // we search only in PRO versions
        continue;
      }
      if (proVersionFolderExists(productElt) == false) {
        // skip products without a PRO folder
        continue;
      }

      if (productDependenciesContainSearchedProducts(productElt, searchedProducts)) {
        result.add(createProductInfo(productElt));
      }

      // Products skipped by either filter report no progress, so the printed percentage can jump
      // several steps at once.
      progressInPercent = reportAndUpdateProcessingProgress(i, progressInPercent, productsCnt);
    }

    return result;
  }

  /**
   * Like searchRepositoryXml, but dependencies and their versions come from each product's
   * PRO/product.xml file.
   */
  private static List<ProductInfo> searchProductXml(SearchedProductsDescriptor searchedProducts) throws Exception {
    System.out.println(searchedProducts.toString());

    Document doc = getRepositoryXmlDocument();

    System.out.println(" Start searching products from product.xml files:");
    NodeList productElts = doc.getElementsByTagName("product");
    int productsCnt = productElts.getLength();

    int progressInPercent = 0;
    List<ProductInfo> result = new LinkedList<ProductInfo>();
    for (int i = 0; i < productsCnt; i++) {
      Element productElt = (Element) productElts.item(i);

      if (isProVersion(productElt) == false) {
        // we search only in PRO versions
        continue;
      }
      if (proVersionFolderExists(productElt) == false) {
        // skip products without a PRO folder
        continue;
      }

      if (productDependenciesContainSearchedProductsByProductXMLFile(productElt, searchedProducts)) {
        result.add(createProductInfo(productElt));
      }

      progressInPercent = reportAndUpdateProcessingProgress(i, progressInPercent, productsCnt);
    }

    return result;
  }

  private static boolean productDependenciesContainSearchedProductsByProductXMLFile(Element productElt,
      SearchedProductsDescriptor searchedProducts) {
    File productProVersionDir = getProDirectoryForProduct(productElt);
    File productXmlFile = new File(productProVersionDir, "product.xml");

    Document prodDoc = null;
    try {
      prodDoc = getXmlDocumentBuilder().parse(productXmlFile);
    } catch (Exception e) {
      // An unreadable or missing product.xml rejects that product without stopping the scan.
      System.err.println("Invalid product.xml: " + productXmlFile);
      return false;
    }
    NodeList depElts = prodDoc.getElementsByTagName("dep");

    Set<String> productNamesSet = new TreeSet<String>(Arrays.asList(searchedProducts.productNames));

    String prodName;
    for (int j = 0; j < depElts.getLength(); j++) {
      Element dep = (Element) depElts.item(j);
      prodName = dep.getAttribute("product");
      if (productNamesSet.contains(prodName)) {
        // The first dep naming a searched product decides; later deps are not looked at.
        return isVersionMatchingSearchOption(dep.getAttribute("version"), searchedProducts);

      }
    }
    return false;
  }

  private static boolean productDependenciesContainSearchedProducts(Element productElt,
      SearchedProductsDescriptor searchedProducts) {
    // Only the first dependencies element is used; getElementsByTagName also finds it when it is
    // nested deeper.
    NodeList dependenciesElts = productElt.getElementsByTagName("dependencies");
    if (dependenciesElts != null && dependenciesElts.getLength() != 0) {
      NodeList depElts = ((Element) dependenciesElts.item(0)).getElementsByTagName("dep");
      Set<String> productNamesSet = new TreeSet<String>(Arrays.asList(searchedProducts.productNames));
      String prodName;
      for (int j = 0; j < depElts.getLength(); j++) {
        Element dep = (Element) depElts.item(j);
        prodName = dep.getAttribute("product");
        if (productNamesSet.contains(prodName)) {
          // As in the product.xml variant, the first matching dep alone decides the outcome.
          return isVersionMatchingSearchOption(dep.getAttribute("version"), searchedProducts);
        }
      }
    }
    return false;
  }

  private static boolean isVersionMatchingSearchOption(String versionToBeChecked,
      SearchedProductsDescriptor searchedProducts) {

    // A dep or jar without a version counts as "PRO".
    if ("".equals(versionToBeChecked)) {
      versionToBeChecked = "PRO";
    }

    switch (searchedProducts.versionSearchOption) {
    case VERSION_IGNORED:
      return true;
    case VERSION_EQUAL_TO_SPECIFIED:
      return versionToBeChecked.equals(searchedProducts.version);
    case VERSION_DIFFERENT_THAN_SPECIFIED:
      return !versionToBeChecked.equals(searchedProducts.version);
    case VERSION_GREATER_THAN_SPECIFIED: {
      // Example: "2.1.0" converts to 2*1000000 + 1*1000 + 0 = 2001000; a value of 0 or less, as
      // for "PRO" where conversion stops at once, makes every ordered comparison false.
      int versionAsInt = searchedProducts.convertVersionToInt(versionToBeChecked);
      if (versionAsInt <= 0 || searchedProducts.versionAsInt <= 0) {
        return false;
      }
      return (searchedProducts.convertVersionToInt(versionToBeChecked) > searchedProducts.versionAsInt);
    }
    case VERSION_GREATER_OR_EQUAL_THAN_SPECIFIED: {
      int versionAsInt = searchedProducts.convertVersionToInt(versionToBeChecked);
      if (versionAsInt <= 0 || searchedProducts.versionAsInt <= 0) {
        return false;
      }
      return (searchedProducts.convertVersionToInt(versionToBeChecked) >= searchedProducts.versionAsInt);
    }
    case VERSION_LOWER_THAN_SPECIFIED: {
      int versionAsInt = searchedProducts.convertVersionToInt(versionToBeChecked);
      if (versionAsInt <= 0 || searchedProducts.versionAsInt <= 0) {
        return false;
      }
      return (searchedProducts.convertVersionToInt(versionToBeChecked) < searchedProducts.versionAsInt);
    }
    case VERSION_LOWER_OR_EQUAL_THAN_SPECIFIED: {
      int versionAsInt = searchedProducts.convertVersionToInt(versionToBeChecked);
      if (versionAsInt <= 0 || searchedProducts.versionAsInt <= 0) {
        return false;
      }
      return (searchedProducts.convertVersionToInt(versionToBeChecked) <= searchedProducts.versionAsInt);
    }
    }

    // Reached for any option without a case above.
    return false;
  }

  /**
   * Ignores versions entirely: any dep in PRO/product.xml whose product name is in the set is
   * enough.
   */
  private static boolean productDependenciesContainSearchedProducts(Element productElt, Set<String> productNames) {

    File productProVersionDir = getProDirectoryForProduct(productElt);
    File productXmlFile = new File(productProVersionDir, "product.xml");

    Document prodDoc = null;
    try {
      prodDoc = getXmlDocumentBuilder().parse(productXmlFile);
    } catch (Exception e) {
      System.err.println("Invalid product.xml: " + productXmlFile);
      return false;
    }
    NodeList depElts = prodDoc.getElementsByTagName("dep");

    String prodName;
    for (int j = 0; j < depElts.getLength(); j++) {
      Element dep = (Element) depElts.item(j);
      prodName = dep.getAttribute("product");
      if (productNames.contains(prodName)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Reads the first line starting with "RELEASE" and takes the text between "by user " and the
   * next '.'. Example: "RELEASE ... by user abc." gives "abc". A missing file or a line without
   * that '.' is printed and yields "Unknown"; a line without "by user " yields "Unknown".
   */
  private static String getResponsibleFromInstallationOutputFile(Element productElt) {
    File productProDir = getProDirectoryForProduct(productElt);
    File installationOutputFile = new File(productProDir, "installation.output");
    BufferedReader br = null;
    try {
      FileReader fr = new FileReader(installationOutputFile);
      br = new BufferedReader(fr);
      String line = null;
      while ((line = br.readLine()) != null) {
        if (line.startsWith("RELEASE") == false) {
          continue;
        }
        int userIndex = line.indexOf("by user ");
        if (userIndex < 0) {
          return "Unknown";
        }
        int userStart = userIndex + "by user ".length();
        int userEnd = line.indexOf('.', userStart);
        return line.substring(userStart, userEnd);
      }

    } catch (Exception e) {
      System.err.println(e);
    } finally {
      // Closing errors are swallowed so they cannot replace the value already returned.
      try {
        if (br != null) {
          br.close();
        }
      } catch (IOException e) {
      }
    }

    return "Unknown";
  }

  /**
   * Groups hit paths by responsible user; TreeMap and TreeSet keep both users and paths sorted,
   * and a path listed twice for one user is printed once.
   */
  private static void displayUsersWithProducts(List<ProductInfo> usage) {
    // user -> [products of that user]
    Map<String, Set<String>> user2Products = new TreeMap<String, Set<String>>();

    Set<String> products;
    for (ProductInfo pi : usage) {
      products = user2Products.get(pi.responsibleUserName);
      if (products == null) {
        products = new TreeSet<String>();
        user2Products.put(pi.responsibleUserName, products);
      }
      products.add(pi.relativeProductPath);
    }
    System.out.println("-------- User with his products ------------");
    int cnt = 1;
    for (Map.Entry<String, Set<String>> e : user2Products.entrySet()) {
      // Counter right-aligned to width 3; the set prints as "[path1, path2]".
      System.out.println(setStringLength(String.valueOf(cnt++), -3, ' ')
          + ". "
          + e.getKey()
          + " "
          + e.getValue());
    }
  }

  /**
   * Prints one row per hit in list order, using the name and path widths widened during the
   * search.
   */
  private static void displayProductsWithUsers(List<ProductInfo> usage) {
    System.out.println("\n-------- Product path with user ------------");
    int cnt = 1;
    for (ProductInfo pi : usage) {
      System.out.println(setStringLength(String.valueOf(cnt++), -3, ' ')
          + ". "
          + setStringLength(pi.name, maxProductNameLength, ' ')
          + "   "
          + setStringLength(pi.relativeProductPath, maxProductPathLength, ' ')
          + " "
          + setStringLength(pi.version, 8, ' ')
          + " ["
          + pi.responsibleUserName
          + "]");
    }
  }

  /**
   * Fits text to |length| characters: a positive length pads on the right, a negative one pads on
   * the left, longer text is cut. Examples: ("7", -3, ' ') gives "  7"; ("abcdef", 4, ' ') gives
   * "abcd". Null counts as "".
   */
  private static String setStringLength(String text, int length, char prefix) {
    String tempText = text;
    if (tempText == null) {
      tempText = "";
    }
    // With a negative length this test never holds, but the else branch adds no padding when
    // lengths already match.
    if (tempText.length() == length) {
      return tempText;
    } else if (tempText.length() > Math.abs(length)) {
      return tempText.substring(0, Math.abs(length));
    } else {
      StringBuffer stringBuffer = new StringBuffer();
      if (length > 0) {
        stringBuffer.append(tempText);
        for (int i = tempText.length(); i < Math.abs(length); i++) {
          stringBuffer.append(prefix);
        }
      } else {
        for (int i = tempText.length(); i < Math.abs(length); i++) {
          stringBuffer.append(prefix);
        }
        stringBuffer.append(tempText);
      }
      tempText = stringBuffer.toString();
    }
    return tempText;

  }
}
