// Stand-in for outside code: org.mule.wsdl.parser.model.OperationModel, with the members its callers use.
package org.mule.wsdl.parser.model;

public class OperationModel {

  private final String name;
  private final OperationType inputType;
  private final OperationType outputType;

  public OperationModel(String name, OperationType inputType, OperationType outputType) {
    this.name = name;
    this.inputType = inputType;
    this.outputType = outputType;
  }

  public String getName() {
    return name;
  }

  public OperationType getInputType() {
    return inputType;
  }

  public OperationType getOutputType() {
    return outputType;
  }
}
