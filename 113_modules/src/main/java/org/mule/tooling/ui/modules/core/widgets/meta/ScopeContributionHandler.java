/*
 * Turns a scope contribution element into a ScopeDefinition and its editor metadata.
 * createNodeDefinition reads the element's localId and flag attributes into a new definition.
 * createComponentMeta then wraps that definition in a NamedComponentMeta with allowAny switched
 * on. Scopes fall back to the scopes category and the processor stereotype.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import java.util.HashSet;
import java.util.LinkedHashMap;

import org.dom4j.Namespace;
import org.mule.tooling.core.module.IContributionElementHandler;
import org.mule.tooling.editor.model.element.Stereotype;
import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.model.module.ScopeDefinition;
import org.w3c.dom.Element;

public class ScopeContributionHandler extends AbstractContributionHandler<NodeDefinition> implements IContributionElementHandler<NodeDefinition>
{

    /**
     * Names of the contribution element's attributes read below. Each boolean flag is true only
     * when its attribute text is exactly "true".
     */
    private static final String ALLOW_MULIPLE_CHILDREN = "allowMulipleChildren";

    private static final String ALLOWS_ALL_EXCEPT_INBOUNDS = "allowsAllExceptInbounds";

    private static final String ATT_SCOPE_LABEL = "scopeLabel";

    private static final String ATT_FORCES_RESPONSE = "forcesResponse";

    private static final String NESTED_LAST = "nestedLast";
    
    private static final String ATT_SCOPE_ONLY="scopeOnly";


    @Override
    protected String getDefaultCategory(Element element)
    {
        return "org.mule.tooling.category.scopes";
    }
    
    @Override
    protected AbstractComponentMeta createComponentMeta(Namespace ns, NodeDefinition endpoint, LinkedHashMap<String, AttributeCategory> loadCommonProperties,
            HashSet<String> doNotInherit)
    {
        // The cast relies on the definition having come from createNodeDefinition, which always
        // builds a ScopeDefinition.
        ScopeDefinition scopeDefinition = (ScopeDefinition)endpoint;
        NamedComponentMeta namedComponentMeta = new NamedComponentMeta(scopeDefinition.getMuleElement(), ns, scopeDefinition, loadCommonProperties, doNotInherit);
        // allowAny is switched on for every scope, whatever flags the element carried.
        namedComponentMeta.setAllowAny(true);
        return namedComponentMeta;
    }
    @Override
    protected NodeDefinition createNodeDefinition(Namespace ns, Element element)
    {
        ScopeDefinition scope=new ScopeDefinition();
        // The Mule element name is the localId qualified with the contribution's namespace.
        String localName = element.getAttribute("localId");
        scope.setMuleElement(createQName(ns,localName));
        // A W3C DOM element returns an empty string for a missing attribute, so an absent flag
        // reads as false rather than failing.
        scope.setScopeOnly("true".equals(element.getAttribute(ATT_SCOPE_ONLY)));
        
        // The label is copied as is, so a missing scopeLabel is stored as an empty string.
        scope.setScopeLabel(element.getAttribute(ATT_SCOPE_LABEL));
        scope.setForcesResponse("true".equals(element.getAttribute(ATT_FORCES_RESPONSE)));
        scope.setAllowsMultipleChildren("true".equals(element.getAttribute(ALLOW_MULIPLE_CHILDREN)));
        scope.setAllowsAllExceptInbounds("true".equals(element.getAttribute(ALLOWS_ALL_EXCEPT_INBOUNDS)));
        scope.setNestedLast("true".equals(element.getAttribute(NESTED_LAST)));
        return scope;
        
    }

    @Override
    protected Stereotype getDefaultStereotype()
    {
        return MuleStereotypes.PROCESSOR;
    }
}
