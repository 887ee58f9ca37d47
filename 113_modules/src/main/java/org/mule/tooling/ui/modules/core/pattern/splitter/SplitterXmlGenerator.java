/*
 * Writes a splitter pattern node out as a Mule splitter element with its evaluator and expression,
 * appending it under the context's current parent. getNamespaces returns null instead of a list,
 * and finish does nothing.
 */
package org.mule.tooling.ui.modules.core.pattern.splitter;

import java.util.List;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;
import org.mule.tooling.core.generator.FlowTransformerContext;
import org.mule.tooling.core.generator.IMuleNamespaces;
import org.mule.tooling.core.generator.INodeXmlGenerator;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.PatternNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

/**
 * Generates the startup code for mule splitter.
 */
public class SplitterXmlGenerator implements INodeXmlGenerator {

  public SplitterXmlGenerator() {}

  public List<Namespace> getNamespaces(MessageFlowEntity entity) {
    return null;
  }

  public Element start(MessageFlowEntity entity, FlowTransformerContext context) {
    // Any entity other than a PatternNode makes this cast throw ClassCastException.
    PatternNode node = (PatternNode) (Object) entity;
    SplitterProperties splitter = new SplitterProperties();
    splitter.loadFrom(new PropertyCollectionMap(node.getProperties()));
    Element splitterElement = DocumentHelper.createElement(new QName("splitter", IMuleNamespaces.NS_MULE));
    // Unlike the logger generator, both attributes are added without a blank check, so a missing
    // property is written as an empty attribute, for example evaluator="".
    splitterElement.addAttribute("evaluator", splitter.getEvaluator());
    splitterElement.addAttribute("expression", splitter.getExpression());
    context.getParent().add(splitterElement);
    return splitterElement;
  }

  public void finish(MessageFlowEntity entity, FlowTransformerContext context) {}

}
