package com.installshield.wizard;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in of the installer framework: what the wizard builder records of a bean's build(), the
 * services it needs and the classes it loads by name.
 */
public class WizardBuilderSupport {
  private final List<String> requiredServices = new ArrayList<String>();
  private final List<String> classes = new ArrayList<String>();

  public void putRequiredService(String name) {
    requiredServices.add(name);
  }

  public void putClass(String name) {
    classes.add(name);
  }

  public List<String> getRequiredServices() {
    return requiredServices;
  }

  public List<String> getClasses() {
    return classes;
  }

  public void logEvent(Object source, String type, Object message) {
    System.out.println("[" + type + "] " + message);
  }
}
