/*
 * Turns a DOM element describing a nested container into a NestedContainerDefinition and pairs it
 * with a NamedComponentMeta that allows any attribute. createNodeDefinition fills the definition
 * through initializeNestedContainer. That method reads attributes and picks an accept filter,
 * either from an acceptsElements expression or from allowed-stereotype children, falling back to
 * PROCESSOR and FLOW. The other overrides supply the SCOPES default category and the PROCESSOR
 * default stereotype.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Namespace;
import org.mule.tooling.core.Category;
import org.mule.tooling.core.dom.ElementUtils;
import org.mule.tooling.editor.model.element.Stereotype;
import org.mule.tooling.model.module.NestedContainerDefinition;
import org.mule.tooling.model.module.filter.INodeDefinitionFilter;
import org.mule.tooling.model.module.filter.NodeDefinitionFilterFactory;
import org.mule.tooling.ui.modules.internal.meta.StereotypeParser;
import org.w3c.dom.Element;

public class NestedContainerContributionHandler extends AbstractContributionHandler<NestedContainerDefinition> {

    private static final String UPDATE_PARTICIPANT_ID = "updateParticipantId";
    private static final String ROW_NUMBER = "rowNumber";
    private static final String LAYOUT_FACTORY_ID = "layoutFactoryId";
    private static final String CHILDREN_CREATOR_ID = "childrenCreatorId";
    private static final String EDIT_POLICY_FACTORY_ID = "editPolicyFactoryId";
    public static final String SHOWS_RESPONSE = "showsResponse";
    private static final String PATH_EXPRESSION_ATTRIBUTE = "pathExpression";
    public static final String CATEGORY_ATTRIBUTE = "category";
    public static final String DEFAULT_ATTRIBUTE = "default";
    public static final String COLLAPSABLE_ATTRIBUTE = "collapsable";
    public static final String PROMPT_ATTRIBUTE = "prompt";
    public static final String ACCEPTS_CATEGORY_ATTRIBUTE = "acceptsCategory";
    public static final String ACCEPTS_ELEMENTS_ATTRIBUTE = "acceptsElements";

    @Override
    protected String getDefaultCategory(Element element) {
        String categoryAttribute = element.getAttribute(CATEGORY_ATTRIBUTE);
        return StringUtils.isEmpty(categoryAttribute) ? Category.SCOPES.getCategoryString() : categoryAttribute;
    }

    @Override
    protected AbstractComponentMeta createComponentMeta(Namespace ns, NestedContainerDefinition container,
            LinkedHashMap<String, AttributeCategory> loadCommonProperties, HashSet<String> doNotInherit) {
        // The QName is the container's mule element, which initializeNestedContainer set, so the
        // definition must be initialized before this call. setAllowAny(true) lets the meta accept
        // any attribute.
        NamedComponentMeta namedComponentMeta = new NamedComponentMeta(container.getMuleElement(), ns, container, loadCommonProperties,
            doNotInherit);
        namedComponentMeta.setAllowAny(true);
        return namedComponentMeta;
    }

    @Override
    protected NestedContainerDefinition createNodeDefinition(Namespace ns, Element element) {
        NestedContainerDefinition nestedContainer = new NestedContainerDefinition();
        initializeNestedContainer(nestedContainer, ns, element);
        return nestedContainer;
    }

    /**
     * Fills every field from attributes of the element, where absent attributes read as "". A
     * container with no extra attributes gets no layout or creator ids, collapsable false, path
     * expression "${type}", row 0, and is hidden from the palette.
     */
    protected void initializeNestedContainer(NestedContainerDefinition nestedContainer, Namespace ns, Element element) {
        String localName = element.getAttribute("localId");
        nestedContainer.setMuleElement(createQName(ns, localName));

        // A non-blank acceptsElements expression takes precedence, and any allowed-stereotypes
        // children are then not read.
        String acceptsAttribute = element.getAttribute(ACCEPTS_ELEMENTS_ATTRIBUTE);
        if (StringUtils.isNotBlank(acceptsAttribute)) {
            nestedContainer.setAcceptsFilter(NodeDefinitionFilterFactory.createFilter(acceptsAttribute));
        } else {
            nestedContainer.setAcceptsFilter(createAllowedStereotypesFilter(ns, element));
        }

        // Boolean.parseBoolean yields true only for "true" in any letter case. Missing or other
        // text gives false.
        nestedContainer.setCollapsable(Boolean.parseBoolean(element.getAttribute(COLLAPSABLE_ATTRIBUTE)));

        nestedContainer.setShowsResponse(Boolean.parseBoolean(element.getAttribute(SHOWS_RESPONSE)));
        nestedContainer.setLayoutFactoryId(element.getAttribute(LAYOUT_FACTORY_ID));
        nestedContainer.setChildrenCreatorId(element.getAttribute(CHILDREN_CREATOR_ID));
        nestedContainer.setEditPolicyFactoryId(element.getAttribute(EDIT_POLICY_FACTORY_ID));
        nestedContainer.setUpdateParticipantId(element.getAttribute(UPDATE_PARTICIPANT_ID));
        nestedContainer.setPrompt(element.getAttribute(PROMPT_ATTRIBUTE));
        // Setting the xml numeric order. should be numeric field
        String attrXmlOrder = element.getAttribute("xmlOrder");
        // With no xmlOrder the order is left unset. A non-numeric value throws
        // NumberFormatException out of this method.
        if (StringUtils.isNotEmpty(attrXmlOrder))
            nestedContainer.setXmlOrder(Integer.parseInt(attrXmlOrder));

        nestedContainer.setPathExpression(element.getAttribute(PATH_EXPRESSION_ATTRIBUTE).isEmpty() ? "${type}" : element
            .getAttribute(PATH_EXPRESSION_ATTRIBUTE));
        String rowNumberStr = element.getAttribute(ROW_NUMBER);
        // A blank rowNumber gives 0, so "" and "  " both mean row 0. Non-numeric text throws
        // NumberFormatException.
        int rowNumber = StringUtils.isNotBlank(rowNumberStr) ? Integer.parseInt(rowNumberStr) : 0;
        nestedContainer.setRowNumber(rowNumber);
        nestedContainer.setVisibleInPalette(false);
    }

    /**
     * getElementsByTagName searches all descendants, so stereotypes are gathered from every
     * allowed-stereotypes element at any depth. For example, an element with no such children
     * yields the list [PROCESSOR, FLOW].
     */
    private INodeDefinitionFilter createAllowedStereotypesFilter(Namespace ns, Element element) {
        List<Stereotype> allowedStereotypes = new ArrayList<Stereotype>();
        StereotypeParser parser = new StereotypeParser();
        for (Element allowedStereotype : ElementUtils.toElemList(element.getElementsByTagName("allowed-stereotypes"))) {
            for (Element stereotypeElement : ElementUtils.toElemList(allowedStereotype.getElementsByTagName("stereotype"))) {
                allowedStereotypes.add(parser.processStereotype(stereotypeElement));
            }
        }
        if(allowedStereotypes.isEmpty()){
            allowedStereotypes.add(MuleStereotypes.PROCESSOR);
            allowedStereotypes.add(MuleStereotypes.FLOW);
        }
        return NodeDefinitionFilterFactory.createFilter(allowedStereotypes);
    }

    @Override
    protected Stereotype getDefaultStereotype() {
        return MuleStereotypes.PROCESSOR;
    }

}
