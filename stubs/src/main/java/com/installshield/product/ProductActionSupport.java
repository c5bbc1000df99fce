package com.installshield.product;

/**
 * Stand-in of the installer framework: what a product action is given, the state of the install
 * operation.
 */
public class ProductActionSupport {
  private final OperationState operationState = new OperationState();

  public OperationState getOperationState() {
    return operationState;
  }
}
