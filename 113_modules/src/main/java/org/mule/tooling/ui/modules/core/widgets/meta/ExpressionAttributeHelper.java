/*
 * Extends AttributeHelper with one mutable string, the evaluator control name, which stays
 * "evaluator" until the setter replaces it.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

public class ExpressionAttributeHelper extends AttributeHelper {

  private String evaluatorControl = "evaluator";

  public ExpressionAttributeHelper(String id, Class<?> type, boolean required) {
    super(id, type, required);
  }

  public String getEvaluatorControl() {
    return evaluatorControl;
  }

  public void setEvaluatorControl(String evaluatorControl) {
    this.evaluatorControl = evaluatorControl;
  }

}
