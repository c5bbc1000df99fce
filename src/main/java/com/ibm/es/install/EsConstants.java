package com.ibm.es.install;

/**
 * Names shared by the install actions.
 */
public class EsConstants {

  /** The message bundle that the actions' $L(...) strings read. */
  public static final String MSG_BUNDLE="com.ibm.es.install.Messages";
}
