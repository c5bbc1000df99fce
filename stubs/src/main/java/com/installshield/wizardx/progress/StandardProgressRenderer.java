package com.installshield.wizardx.progress;

/**
 * Stand-in of the installer framework: the renderer of the wizard's progress panel, a class that
 * ExternalCommand's build() registers by name.
 */
public class StandardProgressRenderer {
}
