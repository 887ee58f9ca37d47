/*
 * Reads a parsed script transformer element back into a node's properties. The transformer's name
 * attribute goes under a plain "name" key. When a script child exists, its name, engine and file
 * attributes and the text of its first child element are stored under the ScriptProperties keys.
 * The new map then replaces the node's whole property collection, so any earlier properties not
 * read here are dropped.
 */
package org.mule.tooling.ui.modules.core.pattern.transformer.scripting;

import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Element;
import org.mule.tooling.core.generator.IModelGenerator;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

public class ScriptTransformerModelGenerator implements IModelGenerator {

    public void generate(Element muleModel, MessageFlowEntity uiModel) {
        MessageFlowNode node = (MessageFlowNode) uiModel;
        
        PropertyCollectionMap props = new PropertyCollectionMap();

        // persist transformer information
        Attribute name = muleModel.attribute("name");
        // Stores the dom4j Attribute object as returned, which is null when the element has no
        // name.
        props.addProperty("name", name);

        // persist script information
        Element scriptElement = muleModel.element("script");
        // Without a script child, only the transformer name is recorded.
        if (scriptElement != null) {
            Attribute scriptName = scriptElement.attribute("name");
            props.addProperty(ScriptProperties.PROP_NAME, scriptName);
            
            Attribute engine = scriptElement.attribute("engine");
            props.addProperty(ScriptProperties.PROP_ENGINE, engine);
            
            Attribute file = scriptElement.attribute("file");
            props.addProperty(ScriptProperties.PROP_FILE, file);
            
            List<?> scriptElements = scriptElement.elements();
            // The first child element is taken as the script text whatever its tag, and any
            // further children are ignored.
            if (scriptElements != null && scriptElements.size() > 0) {
                Element textElement = (Element) scriptElements.get(0);
                props.addProperty(ScriptProperties.PROP_TEXT, textElement.getText());
            }
        }

        // persist changes back to the flow node
        node.setProperties(props.asPropertyCollection());
    }

}
