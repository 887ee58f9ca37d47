/*
 * Copies the ref attribute of a parsed transformer-reference element into a new property map under
 * the transformer reference key.
 */
package org.mule.tooling.ui.modules.core.pattern.transformer.ref;

import org.dom4j.Attribute;
import org.dom4j.Element;
import org.mule.tooling.core.generator.IModelGenerator;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

public class TransformerRefModelGenerator implements IModelGenerator {

    public void generate(Element muleModel, MessageFlowEntity uiModel) {
        PropertyCollectionMap props = new PropertyCollectionMap();
        
        // dom4j returns null here when the element has no ref attribute.
        Attribute ref = muleModel.attribute("ref");
        props.addProperty(TransformerRefProperties.PROP_REF, ref);
    }

}
