/*
 * Models one Apex method: its name, output parameter, ordered input parameters and the annotation
 * that carries its HTTP method. The object owns its input list. getInputParameters returns a copy,
 * and setInputParameters copies the given elements into the existing list.
 */
package org.mule.extension.salesforce.internal.model.service.apex;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ApexMethod implements Serializable {

  private static final long serialVersionUID = -5882717718632177146L;
  private Parameter output;
  private List<Parameter> inputParameters = new ArrayList<>();
  private String name;
  private Annotation httpMethodAnnotation;

  public ApexMethod() {}

  public Parameter getOutput() {
    return output;
  }

  public void setOutput(Parameter output) {
    this.output = output;
  }

  public List<Parameter> getInputParameters() {
    return new ArrayList<>(inputParameters);
  }

  /**
   * Clears first so the list ends up holding exactly the given parameters in order. A null
   * argument makes addAll throw after the clear, which leaves the list empty.
   */
  public void setInputParameters(List<Parameter> inputParameters) {
    this.inputParameters.clear();
    this.inputParameters.addAll(inputParameters);
  }

  public void addInputParameter(Parameter inputParameter) {
    inputParameters.add(inputParameter);
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public Annotation getHttpMethodAnnotation() {
    return httpMethodAnnotation;
  }

  public void setHttpMethodAnnotation(Annotation httpMethodAnnotation) {
    this.httpMethodAnnotation = httpMethodAnnotation;
  }
}
