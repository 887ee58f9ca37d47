/*
 * Builds the scatter-gather's routes and model by handing the work to whatever IModelGenerator the
 * module manager registers for the node's type. For routes, that delegate must be an
 * AbstractComponentMeta. The routes it returns are then filtered to drop any route whose source
 * element is one of the component's own configured child elements. Both sides are compared as
 * "namespace/name" strings. The generateRoutes method throws for any other node or delegate, while
 * generate quietly does nothing for nodes that are not MessageFlowNode.
 */
package org.mule.tooling.ui.modules.core.pattern.scattergather;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;

import org.dom4j.Element;
import org.dom4j.QName;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.generator.IModelGenerator;
import org.mule.tooling.core.generator.ISplitterModelGenerator;
import org.mule.tooling.core.generator.SplitterRoute;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.SplitterNode;
import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.ui.modules.core.widgets.meta.AbstractComponentMeta;
import org.mule.tooling.ui.modules.core.widgets.meta.ChildElementAttributeHelper;
import org.mule.tooling.ui.utils.UiUtils;

/**
 * A custom <tt>IModelGenerator</tt> which does kind of a hack that's aimed to avoid
 * duplicated logical elements in the messageflow model. As the inner flow (the one in the wizard)
 * shares the same messageflow model of the real elements in the messageflow editor (i.e., the MessageFlowNode), we
 * use both the model generators of the wizard (MessageFlowNode)
 * and the one of the real elements (dragged directly from palette)
 */
public class ScatterGatherModelGenerator implements ISplitterModelGenerator {

    /**
     * Resolves the definition for this node type and version, lets its meta produce every route,
     * then removes the configuration-element routes; throws when no usable delegate exists.
     */
    public List<SplitterRoute> generateRoutes(Element muleModel, SplitterNode uiModel, String version) {
        if (uiModel instanceof MessageFlowNode) {
            MessageFlowNode messageFlowNode = (MessageFlowNode) uiModel;
            String type = messageFlowNode.getType();
            // The version-specific lookup uses the decision strategy stored in preferences,
            // whereas generate below uses the type-only lookup.
            NodeDefinition definition = MuleCorePlugin.getModuleManager().getDefinition(type, version,
                    UiUtils.getDefaultDecisionStrategyFromPreferences());
            IModelGenerator iModelGenerator = (IModelGenerator) definition.getService(IModelGenerator.class);
            if (iModelGenerator instanceof AbstractComponentMeta) {
                AbstractComponentMeta asyncMeta = (AbstractComponentMeta) iModelGenerator;
                List<SplitterRoute> routes = asyncMeta.generateRoutes(muleModel, uiModel, version);
                return filterRoutes(asyncMeta, routes);
            }
        }
        // Reached both when uiModel is not a MessageFlowNode and when the registered generator is
        // not an AbstractComponentMeta.
        throw new RuntimeException("Could not find a proper service to generate routes");
    }

    /**
     * Resolves each child element id through the module manager's nested element to its Mule
     * element QName and keeps only routes whose populate-from QName is not among them; the
     * surviving routes keep their original order.
     */
    private List<SplitterRoute> filterRoutes(AbstractComponentMeta asyncMeta, List<SplitterRoute> routes) {
        List<ChildElementAttributeHelper> childElements = Arrays.asList(asyncMeta.getChildElements());
        // Copying the lazy transform into a list makes each nested-element lookup run once, not
        // once per contains check below.
        final List<String> configurationElements = Lists.newArrayList(Iterables.transform(childElements,
                new Function<ChildElementAttributeHelper, String>() {
                    public String apply(ChildElementAttributeHelper childElement) {
                        return uriString(MuleCorePlugin.getModuleManager().getNestedElement(childElement.getId())
                                .getMuleElement());
                    }
                }));

        // exclude well known route elements
        return Lists.newArrayList(Iterables.filter(routes, new Predicate<SplitterRoute>() {
            public boolean apply(SplitterRoute route) {
                // Routes are matched by namespace plus local name, so an element with the same
                // name in another namespace is kept.
                String elementUriString = uriString(route.getPopulateFrom().getQName());
                return !configurationElements.contains(elementUriString);
            }
        }));
    }

    /**
     * Prefixes are ignored. For example, namespace "urn:a" and name "route" give "urn:a/route",
     * and an empty namespace gives "/route".
     */
    protected String uriString(QName qname) {
        return MessageFormat.format("{0}/{1}", qname.getNamespaceURI(), qname.getName());
    }

    /**
     * Forwards generation to the generator registered for the node's type; entities that are not
     * MessageFlowNode are left untouched.
     */
    public void generate(Element muleModel, MessageFlowEntity uiModel) {
        if (uiModel instanceof MessageFlowNode) {
            MessageFlowNode messageFlowNode = (MessageFlowNode) uiModel;
            String type = messageFlowNode.getType();
            NodeDefinition definition = MuleCorePlugin.getModuleManager().getDefinition(type);
            IModelGenerator iModelGenerator = (IModelGenerator) definition.getService(IModelGenerator.class);
            iModelGenerator.generate(muleModel, uiModel);
        }
    }
}
