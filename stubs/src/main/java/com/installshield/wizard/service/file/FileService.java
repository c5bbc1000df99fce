package com.installshield.wizard.service.file;

import com.installshield.wizard.service.ServiceException;

/**
 * Stand-in of the installer framework: the wizard's file service.
 */
public interface FileService {

  String[] readAsciiFile(String name) throws ServiceException;

  boolean fileExists(String name) throws ServiceException;

  /** The permissions as "owner (rwx) group (r-x) others (r-x)", a dash for each one missing. */
  String getFileAttributes(String name) throws ServiceException;

  void setFileExecutable(String name) throws ServiceException;

  void copyFile(String source, String target, boolean overwrite) throws ServiceException;
}
