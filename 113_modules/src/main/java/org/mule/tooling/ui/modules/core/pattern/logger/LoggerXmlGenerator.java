/*
 * Turns a logger flow node back into a Mule logger XML element during flow generation. start reads
 * the node's properties through LoggerProperties, writes only non-blank attributes and appends the
 * element to the context's current parent. finish adds nothing, and the generator declares only
 * the Mule core namespace.
 */
package org.mule.tooling.ui.modules.core.pattern.logger;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;
import org.mule.tooling.core.generator.FlowTransformerContext;
import org.mule.tooling.core.generator.IMuleNamespaces;
import org.mule.tooling.core.generator.INodeXmlGenerator;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

/**
 * Generates the startup code for mule logger.
 */
public class LoggerXmlGenerator implements INodeXmlGenerator {

  /**
   * Unmodifiable, so callers of getNamespaces cannot change this shared list.
   */
  private static List<Namespace> namespaces = Collections.unmodifiableList(Arrays.asList(new Namespace[] { IMuleNamespaces.NS_MULE }));

  public LoggerXmlGenerator() {
  }

  public List<Namespace> getNamespaces(MessageFlowEntity entity) {
    return namespaces;
  }

  public Element start(MessageFlowEntity entity, FlowTransformerContext context) {
    Element loggerElement = null;
    // Entities that are not a MessageFlowNode produce no element; start then returns null and
    // leaves the parent untouched.
    if (entity instanceof MessageFlowNode) {
      MessageFlowNode messageFlowNode = (MessageFlowNode) entity;
      LoggerProperties loggerConfig = new LoggerProperties();
      loggerConfig.loadFrom(new PropertyCollectionMap(messageFlowNode.getProperties()));

      loggerElement = DocumentHelper.createElement(new QName("logger", IMuleNamespaces.NS_MULE));
      addStringAttribute(loggerElement, "message", loggerConfig.getMessage());
      // The level attribute is never blank: a missing level gives "INFO" and an unparsable one
      // gives "UNKNOWN".
      addStringAttribute(loggerElement, "level", loggerConfig.getLevel().getValue());
      addStringAttribute(loggerElement, "category", loggerConfig.getCategory());
      context.getParent().add(loggerElement);
    }
    return loggerElement;
  }

  public void finish(MessageFlowEntity entity, FlowTransformerContext context) {

  }

  protected void addStringAttribute(Element configElement, String attName, String value) {
    // Blank or null values are skipped, so an empty message or category omits that attribute
    // instead of writing an empty one.
    if (configElement != null && (!StringUtils.isBlank(attName)) && (!StringUtils.isBlank(value))) {
      configElement.addAttribute(attName, value);
    }
  }


}
