package com.ibm.es.install.util;

/**
 * Helpers shared by the install actions.
 */
public class Utils {

  /**
   * Windows JVMs report an os.name that begins with "Windows", such as "Windows 10".
   */
  public static boolean isWindows() {
    return System.getProperty("os.name").startsWith("Windows");
  }
}
