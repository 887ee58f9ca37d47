/*
 * Writes a reference filter node as a Mule filter element carrying a ref attribute. start loads
 * the ref from the node's properties and appends the element to the context's current parent. It
 * then records an error when the ref is blank; finish adds nothing. Only the Mule namespace is
 * declared.
 */
package org.mule.tooling.ui.modules.core.pattern.filter.ref;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;
import org.eclipse.core.resources.IMarker;
import org.mule.tooling.core.generator.FlowTransformerContext;
import org.mule.tooling.core.generator.IMuleNamespaces;
import org.mule.tooling.core.generator.INodeXmlGenerator;
import org.mule.tooling.core.generator.errors.messageflow.MessageFlowEntityError;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.PatternNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

public class GlobalRefXmlGenerator implements INodeXmlGenerator {

    /**
     * One shared unmodifiable list, returned as is for every entity.
     */
    private static List<Namespace> namespaces = Collections.unmodifiableList(Arrays.asList(IMuleNamespaces.NS_MULE));

    @Override
    public List<Namespace> getNamespaces(MessageFlowEntity entity) {
        return namespaces;
    }

    @Override
    public Element start(MessageFlowEntity entity, FlowTransformerContext context) {
        PatternNode patternNode = (PatternNode) entity;

        GlobalRefFilterProperties props = new GlobalRefFilterProperties();
        props.loadFrom(new PropertyCollectionMap(patternNode.getProperties()));
        Element globalFilterRefElement = DocumentHelper.createElement(new QName("filter", IMuleNamespaces.NS_MULE));
        addStringAttribute(globalFilterRefElement, "ref", props.getGlobalFilterRef());

        // The element is attached and returned even when the ref is blank, so output is still
        // produced alongside the error.
        context.getParent().add(globalFilterRefElement);
        checkForErrors(props, patternNode, context);

        return globalFilterRefElement;
    }

    protected void addStringAttribute(Element configElement, String attName, String value) {
        // A null element, a blank name or a blank value skips the attribute; for example, a ref of
        // "  " yields a filter element with no ref.
        if (configElement != null && !StringUtils.isBlank(attName) && !StringUtils.isBlank(value)) {
            configElement.addAttribute(attName, value);
        }
    }

    private void checkForErrors(GlobalRefFilterProperties props, PatternNode patternNode, FlowTransformerContext context) {
        // Blank covers null, "" and whitespace; each call adds at most one error-severity entry
        // for the node.
        if (StringUtils.isBlank(props.getGlobalFilterRef())) {
            context.getErrors().add(
                    MessageFlowEntityError.create(patternNode.getEntityId(), patternNode.getName(),
                            "Missing reference to global filter.", IMarker.SEVERITY_ERROR));
        }
    }

    @Override
    public void finish(MessageFlowEntity entity, FlowTransformerContext context) {

    }
}
