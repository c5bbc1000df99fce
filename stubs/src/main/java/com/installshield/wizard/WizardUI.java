package com.installshield.wizard;

/**
 * Stand-in of the installer framework: the wizard's user interface, which prints its messages on
 * standard output.
 */
public class WizardUI {

  public void displayUserMessage(String title, String message, int type) {
    System.out.println(title + ": " + message);
  }
}
