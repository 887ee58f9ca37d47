/*
 * Checks a message-property filter's settings and writes them as a Mule "message-property-filter"
 * element. checkForErrors adds errors for a blank pattern or an unrecognised scope to the context,
 * then hands over to the base check. addSpecificFilterAttributes writes the pattern, caseSensitive
 * and scope attributes, which are the names MessagePropertyModelGenerator reads back.
 */
package org.mule.tooling.ui.modules.core.pattern.filter.messageProperty;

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

public class MessagePropertyXmlGenerator extends BaseFilterXmlGenerator {

  @Override
  protected void checkForErrors(BaseFilterProperties filterProps,
      MessageFlowNode flowElement, FlowTransformerContext context) {

    // Other properties types skip straight to the base check.
    if (filterProps instanceof MessagePropertyFilterProperties) {
      MessagePropertyFilterProperties messagePropFilterProperties = 
          (MessagePropertyFilterProperties) filterProps;

      // check that the pattern is not blank
      if (StringUtils.isBlank(messagePropFilterProperties.getPattern())) {
        context.getErrors().add(
            MessageFlowEntityError.create(flowElement.getEntityId(),
                flowElement.getName(),
                "No pattern in message property filter.",
                2));
      }
      
      // check that the  scope, if provided, is valid
      String scope = messagePropFilterProperties.getScope().getValue();
      // A blank scope string is not reported; only a non-blank one is validated.
      if (!StringUtils.isBlank(scope)) {
        // UNKNOWN fails here because isValidScopeString skips it. A map with no scope key loads
        // "", becomes UNKNOWN, is checked as "unknown", and so produces "Invalid scope value."
        if (!Scope.isValidScopeString(scope)) {
          context.getErrors().add(
              MessageFlowEntityError.create(flowElement.getEntityId(),
                  flowElement.getName(),
                  "Invalid scope value.",
                  2));
        }
      }
    }
    
    // The base checks always run, after the specific ones.
    super.checkForErrors(filterProps, flowElement, context);
  }

  @Override
  protected Element createFilterElement() {
    return DocumentHelper.createElement(new QName("message-property-filter",
        IMuleNamespaces.NS_MULE));
  }

  @Override
  protected BaseFilterProperties createFilterProperties() {
    return new MessagePropertyFilterProperties();
  }

  @Override
  protected void addSpecificFilterAttributes(Element configElement, 
      BaseFilterProperties baseFilterProperties) { 

    // caseSensitive goes out as "true" or "false". The scope goes out as its lowercase string, for
    // example "outbound".
    if (baseFilterProperties instanceof MessagePropertyFilterProperties) {
      MessagePropertyFilterProperties messagePropertyFilterProperties = 
          (MessagePropertyFilterProperties) baseFilterProperties;
    
      // pattern attribute
      addStringAttribute(configElement, "pattern", 
          messagePropertyFilterProperties.getPattern());
      
      // case sensitive attribute
      addStringAttribute(configElement, "caseSensitive",
          String.valueOf(messagePropertyFilterProperties.getCaseSensitive()));
      
      // scope attribute
      addStringAttribute(configElement, "scope", 
          messagePropertyFilterProperties.getScope().getValue());
    }
  }
}
