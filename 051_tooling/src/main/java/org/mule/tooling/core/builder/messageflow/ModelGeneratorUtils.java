/*
 * Static helpers used while building flow model nodes from Mule XML elements. One creates the
 * model generator a node definition asks for; others copy the doc:description onto a node and work
 * out display names. Node names come from the element's doc:name or else the definition's doc
 * name; container names are either made unique within the configuration or taken from a supplied
 * initial name or the definition name.
 */
package org.mule.tooling.core.builder.messageflow;

import javax.xml.namespace.QName;

import org.apache.commons.lang.StringUtils;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.dom.IAttributeWrapper;
import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.core.dom.QNameUtils;
import org.mule.tooling.core.generator.IModelGenerator;
import org.mule.tooling.core.generator.IMuleNamespaces;
import org.mule.tooling.core.generator.MuleNamespaces;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.util.MuleConfigurationNamingSupport;
import org.mule.tooling.model.module.ContainerDefinition;
import org.mule.tooling.model.module.GlobalDefinition;
import org.mule.tooling.model.module.NodeDefinition;

public class ModelGeneratorUtils
{

	/**
	 * Qualified name of the doc:name attribute.
	 */
	private static final QName DOC_NAME = QNameUtils.get("name", IMuleNamespaces.NS_MULE_DOC);

	public static IModelGenerator createModelGenerator(NodeDefinition nodeDefinition)
	{
		try
		{
			// A generator class named by the definition takes precedence and is built with its
			// no-argument constructor; otherwise the definition's service lookup supplies one.
			Class<?> modelGenerator = nodeDefinition.getModelGenerator();
			if (modelGenerator != null) {
		    	return (IModelGenerator) modelGenerator.newInstance();
			} else {
				return nodeDefinition.getService(IModelGenerator.class);
			}
		}
		catch (InstantiationException | IllegalAccessException e)
		{
			throw new RuntimeException(e);
		}
		catch (ClassCastException e)
		{
			// Raised when the configured class is instantiated but is not a model generator.
			throw new RuntimeException("Model generator is does not implement "
					+ IModelGenerator.class.getName());
		}
	}

	public static void addDescription(IElementWrapper nodeElement, IMessageFlowNode node) {
		// Only doc:description is read; with no such attribute the node's description is left as
		// it was.
		IAttributeWrapper descAttr = nodeElement.getAttribute(MuleNamespaces.getMuleDoc("description"));
		if (descAttr != null) {
			String desc = descAttr.getText();
			node.setDescription(desc);
		}
	}

	public static String getElementName(IElementWrapper element) {
		if (element == null) {
			return null;
		}
		// A plain name attribute wins over doc:name; with neither present the result is null.
		String attrName = element.getAttributeValue("name");
		if (attrName != null) {
			return attrName;
		}

		IAttributeWrapper docNameAttr = element.getAttribute(DOC_NAME);
		if (docNameAttr != null) {
			return docNameAttr.getText();
		}

		return null;
	}
	
	/**
	 * Computes a default initial name for a node.
	 */
	public static String computeInitialName(NodeDefinition definition, IElementWrapper element) {
		IAttributeWrapper docNameAttribute =(element != null) ? element.getAttribute(MuleNamespaces
				.getMuleDoc("name")) : null;
		// Unlike getElementName, only doc:name is consulted here, never the plain name attribute.
		String currentName = (docNameAttribute != null) ? docNameAttribute.getText() : null;
		return (currentName != null) ? currentName : getDefaultName(definition);
		
	}
	
	/**
	 * Computes a default initial name for a container.
	 */
	public static String computeInitialName(MuleConfiguration muleConfiguration, ContainerDefinition containerDefinition, String initialName) {
		String name;
		// Unique naming applies only when a configuration exists and the definition does not ask
		// to show its doc name as is.
		if (muleConfiguration != null && !containerDefinition.isUseDocNameAsDisplayName()) {
			MuleConfigurationNamingSupport naming = new MuleConfigurationNamingSupport(muleConfiguration);
			String prefix = containerDefinition.getDocName().replace(' ', '_');
			boolean hasNoDefaultDocName = StringUtils.isEmpty(containerDefinition.getDefaultDocName());
			if (hasNoDefaultDocName && muleConfiguration.getName() != null) {
				// Example: doc name "HTTP Listener", configuration "my app", no default doc name
				// gives the prefix "my_appHTTP_Listener".
				prefix = muleConfiguration.getName().replace(' ', '_') + prefix;
			}
			// The naming support derives a name from the prefix that is not yet taken in this
			// configuration.
			name = naming.getAvailableName(prefix);
		} else {
			// Falls back to the caller's name, then the definition's own name.
			name = (initialName != null ? initialName : containerDefinition.getName());
		}
		return name;
	}

	private static String getDefaultName(NodeDefinition definition) {
		String docName = null;
		// Global definitions always yield their doc name; other definitions only when the module
		// manager knows their id, else null.
		if (definition instanceof GlobalDefinition) {
			docName = definition.getDocName();
		}	
		else if (MuleCorePlugin.getModuleManager().hasDefinition(definition.getId())) {
			docName = definition.getDocName();
		}	
		return docName;
	}
	
	
}
