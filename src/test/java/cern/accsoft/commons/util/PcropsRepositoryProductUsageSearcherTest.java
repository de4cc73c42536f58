package cern.accsoft.commons.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PcropsRepositoryProductUsageSearcherTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private void write(String path, String text) throws Exception {
    File file = new File(tmp.getRoot(), path);
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), text.getBytes("UTF-8"));
  }

  private static String product(String name, String link, String dep) {
    return "<product name='" + name + "' directory='apps/" + name + "' version='1.0.0' link='" + link
        + "'><dependencies><dep product='" + dep + "' version='2.1.0'/></dependencies></product>";
  }

  /**
   * Matches: PRO products with a PRO folder whose first dependencies name the searched product. The
   * releaser is the user of the first RELEASE line; without "by user " or without installation.output
   * it is "Unknown".
   */
  @Test
  public void reportsProProductsUsingTheSearchedProductWithTheirReleasers() throws Exception {
    String searched = "cps-inca-functioneditor";
    write("repository.xml", "<repository>" + product("app-f", "PRO", searched) + product("app-a", "PRO", searched)
        + product("app-b", "PRO", searched) + product("app-c", "PRO", searched) + product("dev-d", "DEV", searched)
        + product("nofolder-e", "PRO", searched) + product("other-g", "PRO", "other") + "</repository>");
    write("apps/app-a/PRO/installation.output", "INSTALL started.\nRELEASE app-a 1.0.0 by user alice.\n"
        + "RELEASE app-a 0.9.0 by user bob.\n");
    write("apps/app-f/PRO/installation.output", "RELEASE app-f 1.0.0 by user alice.\n");
    write("apps/app-b/PRO/installation.output", "RELEASE app-b 2.0.0 installed.\n");
    new File(tmp.getRoot(), "apps/app-c/PRO").mkdirs();
    new File(tmp.getRoot(), "apps/dev-d/PRO").mkdirs();
    write("apps/other-g/PRO/installation.output", "RELEASE other-g 1.0.0 by user carol.\n");

    System.setProperty(RepositoryDir.REPOSITORY_DIR_PROPERTY, tmp.getRoot().getPath());
    PrintStream out = System.out;
    PrintStream err = System.err;
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try {
      System.setOut(new PrintStream(bytes, true, "UTF-8"));
      System.setErr(new PrintStream(new ByteArrayOutputStream()));
      PcropsRepositoryProductUsageSearcher.main(new String[0]);
    } finally {
      System.setOut(out);
      System.setErr(err);
      System.clearProperty(RepositoryDir.REPOSITORY_DIR_PROPERTY);
    }
    String text = bytes.toString("UTF-8");
    String products = text.substring(text.indexOf("-------- Product path with user"), text.indexOf("-------- User with"));
    String users = text.substring(text.indexOf("-------- User with"));

    assertTrue(text, products.matches("(?s).*1\\. app-a +apps/app-a +1\\.0\\.0 +\\[alice\\]\n"
        + " +2\\. app-b +apps/app-b +1\\.0\\.0 +\\[Unknown\\]\n"
        + " +3\\. app-c +apps/app-c +1\\.0\\.0 +\\[Unknown\\]\n"
        + " +4\\. app-f +apps/app-f +1\\.0\\.0 +\\[alice\\]\n"));
    assertEquals("-------- User with his products ------------\n"
        + "  1. Unknown [apps/app-b, apps/app-c]\n"
        + "  2. alice [apps/app-a, apps/app-f]\n", users);
    assertFalse(text, text.contains("dev-d") || text.contains("nofolder-e") || text.contains("other-g"));
  }
}
