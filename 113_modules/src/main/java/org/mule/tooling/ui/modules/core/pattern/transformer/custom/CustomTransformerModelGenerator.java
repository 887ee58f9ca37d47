/*
 * Reads an existing custom-transformer XML element back into the editor model: generate takes its
 * class attribute, stores it under the key that CustomTransformerProperties reads, and sets the
 * result as the properties of the pattern node.
 */
package org.mule.tooling.ui.modules.core.pattern.transformer.custom;

import org.dom4j.Attribute;
import org.dom4j.Element;
import org.mule.tooling.core.generator.IModelGenerator;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.PatternNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

/**
 * Generate the Mule UI entity model structure corresponding to an existing
 * &lt;custom-transformer&gt; element.
 */
public class CustomTransformerModelGenerator implements IModelGenerator {

    @Override
    public void generate(Element muleModel, MessageFlowEntity uiModel) {
        // The UI entity must be a PatternNode, or the cast throws ClassCastException.
        PatternNode pattern = (PatternNode) uiModel;
        PropertyCollectionMap props = new PropertyCollectionMap();
        // dom4j returns null here when the element has no class attribute, and the attribute
        // object itself, not its text, is handed to the map.
        Attribute clazz = muleModel.attribute("class");
        props.addProperty(CustomTransformerProperties.PROP_TRANSFORMER_CLASSNAME, clazz);
        pattern.setProperties(props.asPropertyCollection());
    }

}
