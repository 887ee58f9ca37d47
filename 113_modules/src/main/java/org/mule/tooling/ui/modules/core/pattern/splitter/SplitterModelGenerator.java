/*
 * Reads the evaluator and expression attributes of a splitter XML element into a new property map
 * and sets that map on the pattern node, mirroring what SplitterXmlGenerator writes.
 */
package org.mule.tooling.ui.modules.core.pattern.splitter;

import org.dom4j.Attribute;
import org.dom4j.Element;
import org.mule.tooling.core.generator.IModelGenerator;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.PatternNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

/**
 * Read XML model data from existing element attributes.
 */
public class SplitterModelGenerator implements IModelGenerator {

  public void generate(Element muleModel, MessageFlowEntity uiModel) {

    // The cast through Object compiles whatever the two types are; a UI entity that is not a
    // PatternNode throws ClassCastException here.
    PatternNode pattern = (PatternNode) (Object) uiModel;
    PropertyCollectionMap props = new PropertyCollectionMap();
    Attribute evaluator = muleModel.attribute("evaluator");
    props.addProperty(SplitterProperties.PROP_EVALUATOR, evaluator);
    Attribute expression = muleModel.attribute("expression");
    props.addProperty(SplitterProperties.PROP_EXPRESSION, expression);
    pattern.setProperties(props.asPropertyCollection());
  }
}
