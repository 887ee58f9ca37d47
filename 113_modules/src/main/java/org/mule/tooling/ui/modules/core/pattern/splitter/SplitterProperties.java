package org.mule.tooling.ui.modules.core.pattern.splitter;

import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

/**
 * Typed view of the splitter's evaluator and expression properties.
 */
public class SplitterProperties {

  public static final String PROP_EXPRESSION = "splitter.expression";
  public static final String PROP_EVALUATOR = "splitter.evaluator";


  private String expression;
  private String evaluator;

  /**
   * Constructor.
   */
  public SplitterProperties() {
  }

  /**
   * Load properties
   * 
   * @param props
   */
  public void loadFrom(PropertyCollectionMap props) {
    // Missing values become empty strings.
    setExpression(props.getProperty(PROP_EXPRESSION, ""));
    setEvaluator(props.getProperty(PROP_EVALUATOR, ""));
  }

  /**
   * Save properties
   * 
   * @param props
   */
  public void saveTo(PropertyCollectionMap props) {

    // Writes the fields as they stand, so on a fresh instance with no setters called both values
    // are null.
    props.addProperty(PROP_EXPRESSION, getExpression());
    props.addProperty(PROP_EVALUATOR, getEvaluator());
  }

  /**
   * @return the expression
   */
  public String getExpression() {
    return expression;
  }

  /**
   * @param expression the expression to set
   */
  public void setExpression(String expression) {
    this.expression = expression;
  }

  /**
   * @return the evaluator
   */
  public String getEvaluator() {
    return evaluator;
  }

  /**
   * @param evaluator the evaluator to set
   */
  public void setEvaluator(String evaluator) {
    this.evaluator = evaluator;
  }
}
