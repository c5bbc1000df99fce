package com.installshield.wizard;

/**
 * Stand-in of the installer framework: the progress of a running bean, printed on standard output
 * at each change, and whether the user canceled it.
 */
public class RunnableWizardBeanState {
  private volatile int percentComplete;
  private volatile boolean canceled;

  public int getPercentComplete() {
    return percentComplete;
  }

  public void setPercentComplete(int percentComplete) {
    if (percentComplete != this.percentComplete) {
      System.out.println("progress: " + percentComplete + "%");
    }
    this.percentComplete = percentComplete;
  }

  public void setStatusDescription(String description) {
    System.out.println("description: " + description);
  }

  public void setStatusDetail(String detail) {
    System.out.println("detail: " + detail);
  }

  public boolean isCanceled() {
    return canceled;
  }

  /** What the wizard's Cancel button does. */
  public void setCanceled(boolean canceled) {
    this.canceled = canceled;
  }
}
