package org.mule.tooling.ui.modules.core.widgets.meta;

import java.util.HashSet;
import java.util.LinkedHashMap;

import org.dom4j.Namespace;
import org.mule.tooling.core.Category;
import org.mule.tooling.editor.model.element.Stereotype;
import org.mule.tooling.model.module.MultiSourceDefinition;
import org.mule.tooling.model.module.NodeDefinition;
import org.w3c.dom.Element;

/**
 * Builds multi-source definitions and their component meta from contribution elements, and always
 * files them under the scopes category.
 */
public class MultiSourceContributionHandler extends AbstractContributionHandler<NodeDefinition> {

	public static final String ATT_ALLOWS_INBOUND = "allowsInbound";
	public static final String ATT_ALLOWS_MESSAGE_PROCESSORS = "allowsMessageProcessors";
	public static final String ATT_ALLOWS_OUTBOUND = "allowsOutbound";
	public static final String ATT_PROPERTIES_EDITABLE = "propertiesEditable";
	public static final String ATT_ALLOWS_MULTIPLE_CHILDREN = "allowsMultipleChildren";
	public static final String ATT_MULE_LOCAL_ID = "localId";
	public static final String ATT_SCOPE_LABEL = "scopeLabel";
	public static final String ATT_ID = "id";
	public static final String ATT_NAME = "caption";
	public static final String ATT_DESCRIPTION = "description";
	public static final String ATT_CATEGORY = "category";

	@Override
	protected String getDefaultCategory(Element element) {
		return Category.SCOPES.getCategoryString();
	}
	
	@Override
	protected AbstractComponentMeta createComponentMeta(Namespace ns, NodeDefinition eventSource, LinkedHashMap<String, AttributeCategory> commonProperties, HashSet<String> doNotInherit) {
		// The cast assumes the definition was built by this handler's createNodeDefinition; any
		// other NodeDefinition type throws ClassCastException.
		MultiSourceDefinition multiSource = (MultiSourceDefinition) eventSource;
		NamedComponentMeta namedComponentMeta = new NamedComponentMeta(multiSource.getMuleElement(), ns, multiSource, commonProperties, doNotInherit);
		namedComponentMeta.setAllowAny(true);
		return namedComponentMeta;
	}
	

	@Override
	protected NodeDefinition createNodeDefinition(Namespace ns, Element element) {
		MultiSourceDefinition multiSource = new MultiSourceDefinition();
		// DOM getAttribute returns an empty string, not null, for a missing attribute, so every
		// field here is set even when the attribute is absent.
		String localName = element.getAttribute(ATT_MULE_LOCAL_ID);
		multiSource.setMuleElement(createQName(ns, localName));
		multiSource.setScopeLabel(element.getAttribute(ATT_SCOPE_LABEL));
		// Flags are true only for the exact lowercase text "true". "TRUE", "yes" or a missing
		// attribute all give false.
		multiSource.setAllowsInbound("true".equals(element.getAttribute(ATT_ALLOWS_INBOUND)));
		multiSource.setAllowsMessageSource("true".equals(element.getAttribute(ATT_ALLOWS_MESSAGE_PROCESSORS)));	
		multiSource.setAllowsOutbound("true".equals(element.getAttribute(ATT_ALLOWS_OUTBOUND)));
		multiSource.setAllowsMultipleChildren("true".equals(element.getAttribute(ATT_ALLOWS_MULTIPLE_CHILDREN)));
		multiSource.setAllowsMultipleChildren("true".equals(element.getAttribute(ATT_ALLOWS_MULTIPLE_CHILDREN)));
		multiSource.setPropertiesEditable("true".equals(element.getAttribute(ATT_PROPERTIES_EDITABLE)));
		multiSource.setId(element.getAttribute(ATT_ID));
		multiSource.setName(element.getAttribute(ATT_NAME));
		multiSource.setDescription(element.getAttribute(ATT_DESCRIPTION));
		multiSource.setCategoryId(element.getAttribute(ATT_CATEGORY));
		return multiSource;
	}

	@Override
	protected Stereotype getDefaultStereotype() {
		return MuleStereotypes.PROCESSOR;
	}

}
