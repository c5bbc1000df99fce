package com.installshield.wizard;

import com.installshield.wizard.service.file.FileServiceImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in of the installer framework: the wizard that builds its actions, starts the services
 * they require and shows messages through its UI.
 */
public class Wizard {
  private final Map<String, Object> services = new HashMap<String, Object>();
  private WizardUI ui = new WizardUI();

  /** Builds the action as the wizard builder does and starts the services that it required. */
  public void add(AsynchronousWizardAction action) {
    WizardBuilderSupport support = new WizardBuilderSupport();
    action.build(support);
    for (String name : support.getRequiredServices()) {
      if (name.equals("fileService")) {
        services.put(name, new FileServiceImpl());
      }
    }
    action.setWizard(this);
  }

  public Object getService(String name) {
    return services.get(name);
  }

  public WizardUI getUI() {
    return ui;
  }

  public void setUI(WizardUI ui) {
    this.ui = ui;
  }
}
