package com.installshield.wizard;

/**
 * Stand-in of the installer framework: a wizard action, with its progress state, its wizard and
 * the services that the wizard started for it.
 */
public abstract class AsynchronousWizardAction extends WizardBean {
  private final RunnableWizardBeanState state = new RunnableWizardBeanState();
  private Wizard wizard;
  private boolean cancelable;

  public abstract void execute(WizardBeanEvent event);

  public abstract void build(WizardBuilderSupport support);

  public RunnableWizardBeanState getState() {
    return state;
  }

  public Wizard getWizard() {
    return wizard;
  }

  public void setWizard(Wizard wizard) {
    this.wizard = wizard;
  }

  public Object getService(String name) {
    return wizard.getService(name);
  }

  public boolean isCancelable() {
    return cancelable;
  }

  public void setCancelable(boolean cancelable) {
    this.cancelable = cancelable;
  }
}
