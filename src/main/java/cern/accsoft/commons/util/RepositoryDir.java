package cern.accsoft.commons.util;

import java.io.File;

/**
 * Location of the software repository: the folder named by the system property
 * {@value #REPOSITORY_DIR_PROPERTY}, holding repository.xml and one folder per product.
 */
public final class RepositoryDir {

  public static final String REPOSITORY_DIR_PROPERTY = "repository.dir";

  private RepositoryDir() {
  }

  public static File getRepositoryRootDir() {
    String dir = System.getProperty(REPOSITORY_DIR_PROPERTY);
    if (dir == null) {
      throw new IllegalStateException("Set -D" + REPOSITORY_DIR_PROPERTY + " to the repository folder");
    }
    return new File(dir);
  }

  public static File getRepositoryFile() {
    return new File(getRepositoryRootDir(), "repository.xml");
  }
}
