package com.installshield.wizard;

import java.io.File;
import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Stand-in of the installer framework: what every bean has, its id, the string resolver and the
 * log, which prints on standard output.
 */
public class WizardBean {
  private String beanId;

  public String getBeanId() {
    return beanId;
  }

  public void setBeanId(String beanId) {
    this.beanId = beanId;
  }

  /**
   * Resolves "$L(bundle, key, arg, ...)" from that resource bundle with MessageFormat and
   * "$N(path)" to a native path; other text comes back as it is.
   */
  public String resolveString(String text) {
    if (text == null || !text.endsWith(")")) {
      return text;
    }
    if (text.startsWith("$N(")) {
      return new File(text.substring(3, text.length() - 1).trim()).getPath();
    }
    if (text.startsWith("$L(")) {
      String[] parts = text.substring(3, text.length() - 1).split(",", -1);
      Object[] args = new Object[parts.length - 2];
      for (int i = 0; i < args.length; i++) {
        args[i] = parts[i + 2].trim();
      }
      String pattern = ResourceBundle.getBundle(parts[0].trim()).getString(parts[1].trim());
      return MessageFormat.format(pattern, args);
    }
    return text;
  }

  public void logEvent(Object source, String type, Object message) {
    System.out.println("[" + type + "] " + message);
  }
}
