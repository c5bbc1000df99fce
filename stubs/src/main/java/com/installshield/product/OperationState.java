package com.installshield.product;

import com.installshield.wizard.RunnableWizardBeanState;

/**
 * Stand-in of the installer framework: the state of the install operation, its progress and its
 * title, printed on standard output.
 */
public class OperationState extends RunnableWizardBeanState {

  public OperationState getProgress() {
    return this;
  }

  public void setTitle(String title) {
    System.out.println("title: " + title);
  }
}
