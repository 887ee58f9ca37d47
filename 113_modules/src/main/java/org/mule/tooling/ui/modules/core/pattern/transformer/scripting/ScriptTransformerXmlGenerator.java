/*
 * Turns a script transformer node into a scripting-namespace transformer element with a nested
 * script element. It reads the node's properties twice, once as base transformer properties and
 * once as script properties. Each value is emitted only when it is not blank. Only a global
 * element with a blank name is reported as an error. The element is added to the context's parent
 * and returned, and finish does nothing.
 */
package org.mule.tooling.ui.modules.core.pattern.transformer.scripting;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.dom4j.CDATA;
import org.dom4j.DocumentFactory;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;
import org.mule.tooling.core.generator.FlowTransformerContext;
import org.mule.tooling.core.generator.IMuleNamespaces;
import org.mule.tooling.core.generator.INodeXmlGenerator;
import org.mule.tooling.core.generator.errors.messageflow.MessageFlowEntityError;
import org.mule.tooling.model.messageflow.GlobalElement;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.modules.core.pattern.transformer.BaseTransformerProperties;

public class ScriptTransformerXmlGenerator implements INodeXmlGenerator {

    @Override
    public List<Namespace> getNamespaces(MessageFlowEntity entity) {
        // The scripting namespace is declared because both the transformer and script elements are
        // created in it.
        List<Namespace> results = new ArrayList<Namespace>();
        results.add(IMuleNamespaces.NS_SCRIPTING);
        return results;
    }

    @Override
    public Element start(MessageFlowEntity entity, FlowTransformerContext context) {
        MessageFlowNode node = (MessageFlowNode) entity;
        
        PropertyCollectionMap map = new PropertyCollectionMap(node.getProperties());
        
        BaseTransformerProperties base = new BaseTransformerProperties();
        base.loadFrom(map);
        
        ScriptProperties script = new ScriptProperties();
        script.loadFrom(map);
        
        Element xformElement = DocumentHelper.createElement(
                new QName("transformer", IMuleNamespaces.NS_SCRIPTING));
        if (!StringUtils.isBlank(base.getName())) {
            xformElement.addAttribute("name", base.getName());
        }
        
        // A blank name is allowed on a node placed in a flow, and is an error only when the entity
        // is a GlobalElement.
        if (StringUtils.isBlank(base.getName()) && entity instanceof GlobalElement) {
            context.getErrors().add(MessageFlowEntityError.create(node.getEntityId(),
                    node.getName(), "Name can not be blank for a global transformer.",
                    2));
        }
        
        Element scriptElement = DocumentHelper.createElement(
                new QName("script", IMuleNamespaces.NS_SCRIPTING));
        if (!StringUtils.isBlank(script.getName())) {
            scriptElement.addAttribute("name", script.getName());
        }
        // Whitespace-only text is treated as absent, so no text child is created.
        if (!StringUtils.isBlank(script.getText())) {
            Element scriptText = DocumentHelper.createElement(new QName("text",
                    IMuleNamespaces.NS_SCRIPTING));
            // Wrapping the script in CDATA keeps characters such as < and & in the code from being
            // read as markup.
            CDATA cdata = DocumentFactory.getInstance().createCDATA(
                    script.getText());
            scriptText.add(cdata);
            scriptElement.add(scriptText);            
        }
        if (!StringUtils.isBlank(script.getEngine())) {
            scriptElement.addAttribute("engine", script.getEngine());
        }
        // The file is checked on its own, so a node that stores both inline text and a file emits
        // both.
        if (!StringUtils.isBlank(script.getFile())) {
            scriptElement.addAttribute("file", script.getFile());
        }

        // The script element is always added, even when it ends up with no attributes or children.
        xformElement.add(scriptElement);
        context.getParent().add(xformElement);

        return xformElement;
    }

    @Override
    public void finish(MessageFlowEntity entity, FlowTransformerContext context) {
        // nothing to do
    }
    
}
