/*
 * Checks the settings of an expression filter and writes them out as a Mule "expression-filter"
 * element, filling the hooks that BaseFilterXmlGenerator defines. checkForErrors adds any problems
 * to the context's error list and then passes the same arguments to the base check.
 * addSpecificFilterAttributes copies the evaluator, expression, custom evaluator class and
 * nullReturnsTrue flag onto the element that createFilterElement makes.
 */
package org.mule.tooling.ui.modules.core.pattern.filter.expression;

import org.apache.commons.lang.StringUtils;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.QName;
import org.mule.tooling.core.generator.FlowTransformerContext;
import org.mule.tooling.core.generator.IMuleNamespaces;
import org.mule.tooling.core.generator.errors.messageflow.MessageFlowEntityError;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.ui.modules.core.pattern.filter.BaseFilterProperties;
import org.mule.tooling.ui.modules.core.pattern.filter.BaseFilterXmlGenerator;

public class ExpressionXmlGenerator extends BaseFilterXmlGenerator {

  @Override
  protected void checkForErrors(BaseFilterProperties filterProps,
      MessageFlowNode flowElement, FlowTransformerContext context) {

    // Any other properties type skips these checks but still reaches the base check at the end.
    if (filterProps instanceof ExpressionFilterProperties) {
      ExpressionFilterProperties expressionFilterProperties = 
          (ExpressionFilterProperties) filterProps;

      // check that the expression is not blank
      if (StringUtils.isBlank(expressionFilterProperties.getExpression())) {
        context.getErrors().add(
            MessageFlowEntityError.create(flowElement.getEntityId(),
                flowElement.getName(),
                "Empty expression in evaluator filter.",
                2));
      }
      // check that the evaluator type is valid
      String evaluator = expressionFilterProperties.getEvaluator().getValue();
      // A blank evaluator and an unrecognised evaluator get the same error, and isBlank
      // short-circuits before the string is validated.
      if (StringUtils.isBlank(evaluator) ||
        !Evaluator.isValidEvaluatorString(evaluator)) {
        context.getErrors().add(
            MessageFlowEntityError.create(flowElement.getEntityId(),
                flowElement.getName(),
                "Empty or invalid evaluator type in evaluator filter. Valid evaluators are: xpath, jxpath and ognl.",
                2));
      }
      
      // check that a custom eval class is only provided when the custom eval is selected
      if (!StringUtils.isBlank(evaluator) && Evaluator
          .isValidEvaluatorString(evaluator) &&
          Evaluator.getEvaluatorFromString(evaluator) != Evaluator.CUSTOM) {
        // This check runs only when the evaluator is valid and not CUSTOM. An invalid evaluator
        // therefore gives just the previous error, never both. A non-blank custom class alongside,
        // say, a valid non-custom evaluator is then reported.
        if (!StringUtils.isBlank(expressionFilterProperties.getCustomEval())) {
          context.getErrors().add(
              MessageFlowEntityError.create(flowElement.getEntityId(),
                  flowElement.getName(),
                  "Custom evaluator class must be provided only when the evaluator is 'CUSTOM'",
                  2));
        }
      }
      
    }
    
    // The base checks run last for every properties type, so their errors follow the ones added
    // above.
    super.checkForErrors(filterProps, flowElement, context);
  }

  @Override
  protected Element createFilterElement() {
    // The element starts bare in the Mule namespace. Its attributes are added afterwards by
    // addSpecificFilterAttributes.
    return DocumentHelper.createElement(new QName("expression-filter",
        IMuleNamespaces.NS_MULE));
  }

  @Override
  protected BaseFilterProperties createFilterProperties() {
    // Supplies the concrete type that the instanceof guards in this class expect.
    return new ExpressionFilterProperties();
  }

  @Override
  protected void addSpecificFilterAttributes(Element configElement, 
      BaseFilterProperties baseFilterProperties) { 

    // String.valueOf turns the boolean into "true" or "false". The other three values go in as
    // stored.
    if (baseFilterProperties instanceof ExpressionFilterProperties) {
      ExpressionFilterProperties expressionFilterProperties = 
          (ExpressionFilterProperties) baseFilterProperties;
    
      // evaluator attribute
      addStringAttribute(configElement, "evaluator", 
          expressionFilterProperties.getEvaluator().getValue());
      
      // expression
      addStringAttribute(configElement, "expression", 
          expressionFilterProperties.getExpression());
      
      // custom evaluator
      addStringAttribute(configElement, "customEvaluator",
          expressionFilterProperties.getCustomEval());
      
      // nullReturnsTrue
      addStringAttribute(configElement, "nullReturnsTrue", 
          String.valueOf(expressionFilterProperties.getNullReturnsTrue()));     
    }
  }
}
