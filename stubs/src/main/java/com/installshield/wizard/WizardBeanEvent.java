package com.installshield.wizard;

/**
 * Stand-in of the installer framework: the event that starts a wizard bean.
 */
public class WizardBeanEvent {
}
