package com.installshield.product;

import com.installshield.wizard.WizardBean;

/**
 * Stand-in of the installer framework: an action run while the product is installed.
 */
public abstract class ProductAction extends WizardBean {

  public abstract void install(ProductActionSupport support);

  /** Replacing an older version of the product installs this one. */
  public void replace(ProductAction oldAction, ProductActionSupport support) {
    install(support);
  }
}
