/*
 * Builds container definitions from module XML elements, and the component metadata the editor
 * uses for them. createNodeDefinition, the four-argument form, reads the element name, container
 * behavior, path expression and default nested container, then initializes the child nodes as
 * nested container definitions. configureMeta runs the base setup first. It then registers an
 * element matcher when one is named and can be resolved, and a ContainerXmlGenerator bound to the
 * container's element name. A missing category falls back to scopes and the default stereotype is
 * processor.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Namespace;
import org.mule.tooling.core.Category;
import org.mule.tooling.core.builder.messageflow.ICanMatchElement;
import org.mule.tooling.core.generator.IContainerXmlGenerator;
import org.mule.tooling.core.module.Artifact;
import org.mule.tooling.core.module.IModuleLoaderHandler;
import org.mule.tooling.core.module.MuleModule;
import org.mule.tooling.editor.model.element.Stereotype;
import org.mule.tooling.model.module.ContainerDefinition;
import org.mule.tooling.model.module.NestedContainerDefinition;
import org.mule.tooling.model.module.NodeDefinition;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ContainerContributionHandler extends AbstractContributionHandler<ContainerDefinition> {
	
	@Override
	protected String getDefaultCategory(Element element) {
		String categoryAttribute = element.getAttribute("category");
		// DOM getAttribute returns an empty string for an absent attribute, so absent and empty
		// both fall back to the scopes category.
		return StringUtils.isEmpty(categoryAttribute) ? Category.SCOPES.getCategoryString() : categoryAttribute;
	}

	@Override
	protected AbstractComponentMeta createComponentMeta(Namespace ns, ContainerDefinition d, LinkedHashMap<String, AttributeCategory> loadCommonProperties,
			HashSet<String> doNotInherit) {
		NamedComponentMeta namedComponentMeta = new NamedComponentMeta(d.getMuleElement(), ns, d, loadCommonProperties, doNotInherit);
		namedComponentMeta.setAllowAny(true);
		return namedComponentMeta;
	}
	
	@Override
	protected void configureMeta(ContainerDefinition d, AbstractComponentMeta meta) {
		super.configureMeta(d, meta);
		
		if (StringUtils.isNotEmpty(d.getElementMatcher())) {
			// The matcher is registered only when the manager resolves the name; an unknown
			// matcher name is ignored without error.
			ICanMatchElement canMatchElement = CanMatchElementManager.get().getCanMatchElement(d.getElementMatcher());
			if (canMatchElement != null) {
				d.registerService(ICanMatchElement.class, canMatchElement);
			}
		}
		
		// The generator gets the same QName that createNodeDefinition set as the mule element, so
		// the emitted element name matches the definition.
		d.registerService(IContainerXmlGenerator.class, new ContainerXmlGenerator(d.getMuleElement()));
	}

	@Override
	protected ContainerDefinition createNodeDefinition(Namespace ns, Element element) {
		// Only the four-argument overload is supported, because nested containers need the
		// artifact and the loader handler.
		throw new RuntimeException("This method should never be called.");
	}
	
	@Override
	protected ContainerDefinition createNodeDefinition(Namespace ns, Element element, Artifact muleArtifact, IModuleLoaderHandler handler) {
		ContainerDefinition containerDefinition = new ContainerDefinition();
		
		String localName = element.getAttribute("localId");
		String xmlName = element.getAttribute("xmlname");
		// xmlname wins over localId: localId "foo" with xmlname "bar" gives the element name bar
		// in this namespace.
		containerDefinition.setMuleElement(createQName(ns, StringUtils.isNotEmpty(xmlName) ? xmlName : localName));
		
		String containerBehavior = element.getAttribute("containerBehavior");
		String pathExpression = element.getAttribute("pathExpression");
		
		// Absent attributes read as empty strings, so the defaults "default" and "${name}" apply
		// when the attributes are omitted.
		containerDefinition.setContainerBehavior(containerBehavior.isEmpty() ? "default" : containerBehavior);
		containerDefinition.setPathExpression(pathExpression.isEmpty() ? "${name}" : pathExpression);
		
		if (element.hasAttribute("defaultNestedContainer")) {
			// The id is the namespace URI, a slash, and the attribute value, so a value "route"
			// gives "<uri>/route".
			containerDefinition.setDefaultContainerId(ns.getURI() + "/" + element.getAttribute("defaultNestedContainer"));
		}
		
		NodeList childNodes = element.getChildNodes();
		List<? extends NodeDefinition> initedNestedContainers = MuleModule.initElements(childNodes, muleArtifact, ns, handler);
		// The unchecked cast assumes every child initialized here is a nested container
		// definition.
		containerDefinition.setNestedContainerDefinitions((List<NestedContainerDefinition>) initedNestedContainers);
		containerDefinition.setBundleSymbolicName(muleArtifact.getId());
		return containerDefinition;
	}

	@Override
	protected Stereotype getDefaultStereotype() {
		return MuleStereotypes.PROCESSOR;
	}
}
