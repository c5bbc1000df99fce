package com.installshield.wizard.service;

/**
 * Stand-in of the installer framework: the failure of a wizard service.
 */
public class ServiceException extends Exception {

  public ServiceException(Throwable cause) {
    super(cause);
  }
}
