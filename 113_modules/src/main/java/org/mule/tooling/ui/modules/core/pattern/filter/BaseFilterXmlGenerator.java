/*
 * Template for generators that turn a filter node into a filter element. start creates the
 * subclass's properties object and loads it from the node, then lets the subclass create the
 * element. It adds the shared name attribute and then the subclass attributes, runs the error
 * checks, and appends the element to the context's parent. Entities that are not MessageFlowNode
 * instances get null and leave the document untouched. Subclasses supply the element, the
 * properties type and the specific attributes, and may extend the checks.
 */
package org.mule.tooling.ui.modules.core.pattern.filter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.mule.tooling.core.generator.FlowTransformerContext;
import org.mule.tooling.core.generator.IMuleNamespaces;
import org.mule.tooling.core.generator.INodeXmlGenerator;
import org.mule.tooling.core.generator.errors.messageflow.MessageFlowEntityError;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

public abstract class BaseFilterXmlGenerator implements INodeXmlGenerator {

    /**
     * Shared by all instances and unmodifiable, so callers of getNamespaces cannot alter it.
     */
    private static List<Namespace> namespaces = Collections.unmodifiableList(Arrays.asList(new Namespace[]{IMuleNamespaces.NS_MULE}));

    @Override
    public List<Namespace> getNamespaces(MessageFlowEntity entity) {
        return namespaces;
    }

    @Override
    public Element start(MessageFlowEntity entity, FlowTransformerContext context) {
        Element filterElement = null;
        if (entity instanceof MessageFlowNode) {
            MessageFlowNode messageFlowNode = (MessageFlowNode) entity;
            BaseFilterProperties baseFilterConfig = createFilterProperties();
            baseFilterConfig.loadFrom(new PropertyCollectionMap(messageFlowNode.getProperties()));

            filterElement = createFilterElement();
            addBasicFilterAttributes(filterElement, baseFilterConfig);
            addSpecificFilterAttributes(filterElement, baseFilterConfig);

            // Errors are gathered after the attributes are written, so an element with missing
            // values is still appended.
            checkForErrors(baseFilterConfig, messageFlowNode, context);

            context.getParent().add(filterElement);
        }

        return filterElement;
    }

    protected abstract Element createFilterElement();

    protected abstract BaseFilterProperties createFilterProperties();

    protected void checkForErrors(BaseFilterProperties filterProps, MessageFlowNode flowElement, FlowTransformerContext context) {
        if (mustCheckForMissingNameErrors() && filterProps instanceof BaseFilterProperties) {
            BaseFilterProperties baseFilterProperties = filterProps;
            if (StringUtils.isBlank(baseFilterProperties.getName())) {
                context.getErrors().add(MessageFlowEntityError.create(flowElement.getEntityId(), flowElement.getName(), "Missing name in global filter definition.", 2));
            }
        }
    }

    /**
     * Defaults to false, so the missing-name error is raised only by subclasses that override this
     * to return true.
     */
    protected boolean mustCheckForMissingNameErrors() {
        return false;
    }

    protected void addBasicFilterAttributes(Element configElement, BaseFilterProperties baseFilterConfig) {
        addStringAttribute(configElement, "name", baseFilterConfig.getName());
    }

    protected abstract void addSpecificFilterAttributes(Element configElement, BaseFilterProperties baseFilterConfig);

    protected void addStringAttribute(Element configElement, String attName, String value) {
        // Null or blank values are skipped, so an empty field leaves the attribute out rather than
        // writing an empty one.
        if (configElement != null && !StringUtils.isBlank(attName) && !StringUtils.isBlank(value)) {
            configElement.addAttribute(attName, value);
        }
    }

    @Override
    public void finish(MessageFlowEntity entity, FlowTransformerContext context) {

    }
}
