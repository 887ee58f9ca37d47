/*
 * A checked exception whose message is built from the data type name given at construction.
 */
package org.mule.tooling.maven.ui.exceptions;

public class UnsupportedDataTypeException extends Exception {

  private static final long serialVersionUID = 1L;
  private String unsupportedDataType;

  public UnsupportedDataTypeException(String unsupportedDataType) {
    this.unsupportedDataType = unsupportedDataType;
  }

  /**
   * With a null name, the message reads "The data type null is not supported."
   */
  @Override
  public String getMessage() {
    return String.format("The data type %s is not supported.", unsupportedDataType);
  }
}
