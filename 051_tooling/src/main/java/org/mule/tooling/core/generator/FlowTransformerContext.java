package org.mule.tooling.core.generator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.mule.tooling.core.dom.DOMFactory;
import org.mule.tooling.core.dom.IDocumentWrapper;
import org.mule.tooling.core.generator.errors.IMuleError;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MuleConfiguration;

/**
 * This context object is passed to all visitor methods and contains useful
 * information to each one.
 * 
 * 
 */
public class FlowTransformerContext implements IFlowTransformerContext {

	private IMuleProject muleProject;
	private MuleConfiguration muleConfiguration;
	private Document document;
	private Element muleElement;
	private Element springElement;
	private Element parent;
	/**
	 * The getters hand out the live stack and error list, so pushes and added errors made through
	 * them are seen by every holder of this context.
	 */
	private Stack<MessageFlowEntity> entityStack = new Stack<MessageFlowEntity>();
	/**
	 * Keyed by namespace URI, so two prefixes bound to one URI collapse to a single entry and the
	 * last one added wins. NS_MULE and NS_CORE share a URI, for example.
	 */
	private Map<String, Namespace> namespaces = new HashMap<String, Namespace>();
	private List<IMuleError> errors = new ArrayList<IMuleError>();

	/**
	 * Sets the muleConfiguration.
	 * 
	 * @param muleConfiguration
	 *            The muleConfiguration to set.
	 */
	public void setMuleConfiguration(MuleConfiguration muleConfiguration) {
		this.muleConfiguration = muleConfiguration;
	}

	public IMuleProject getMuleProject() {
		return muleProject;
	}

	public void setMuleProject(IMuleProject muleProject) {
		this.muleProject = muleProject;
	}

	/**
	 * @return Returns the muleConfiguration.
	 */
	public MuleConfiguration getMuleConfiguration() {
		return this.muleConfiguration;
	}

	/**
	 * Sets the document.
	 * 
	 * @param document
	 *            The document to set.
	 */
	public void setDocument(Document document) {
		this.document = document;
	}

	/**
	 * @return Returns the document.
	 */
	public Document getDocument() {
		return document;
	}

	/**
	 * The dom4j document behind the wrapper API, so generators written against
	 * IFlowTransformerContext create their elements in this document.
	 */
	@Override
	public IDocumentWrapper getDocumentWrapper() {
		return DOMFactory.from(document);
	}

	/**
	 * Sets the muleElement.
	 * 
	 * @param muleElement
	 *            The muleElement to set.
	 */
	public void setMuleElement(Element muleElement) {
		this.muleElement = muleElement;
	}

	/**
	 * @return Returns the muleElement.
	 */
	public Element getMuleElement() {
		return muleElement;
	}

	/**
	 * Sets the springElement.
	 * 
	 * @param springElement
	 *            The springElement to set.
	 */
	public void setSpringElement(Element springElement) {
		this.springElement = springElement;
	}

	/**
	 * @return Returns the springElement.
	 */
	public Element getSpringElement() {
		return springElement;
	}

	/**
	 * Sets the parent.
	 * 
	 * @param parent
	 *            The parent to set.
	 */
	public void setParent(Element parent) {
		this.parent = parent;
	}

	/**
	 * @return Returns the parent.
	 */
	public Element getParent() {
		return parent;
	}

	/**
	 * Sets the entityStack.
	 * 
	 * @param entityStack
	 *            The entityStack to set.
	 */
	public void setEntityStack(Stack<MessageFlowEntity> entityStack) {
		// Replaces the stack. Code still holding the previous one will not see later pushes made
		// on this context.
		this.entityStack = entityStack;
	}

	/**
	 * @return Returns the entityStack.
	 */
	public Stack<MessageFlowEntity> getEntityStack() {
		return entityStack;
	}

	/**
	 * Sets the errors.
	 * 
	 * @param errors
	 *            The errors to set.
	 */
	public void setErrors(List<IMuleError> errors) {
		this.errors = errors;
	}

	/**
	 * @return Returns the errors.
	 */
	public List<IMuleError> getErrors() {
		return errors;
	}

	/**
	 * A null list is ignored. Each namespace replaces any earlier one with the same URI, so the
	 * prefix registered last is the one kept.
	 */
	public void addNamespaces(List<Namespace> toAdd) {
		if (toAdd != null) {
			for (Namespace namespace : toAdd) {
				namespaces.put(namespace.getURI(), namespace);
			}
		}
	}

	/**
	 * Builds a new list on every call, so changing it does not alter the context. The order
	 * follows the HashMap, not the order in which namespaces were added.
	 */
	public List<Namespace> getMappings() {
		List<Namespace> results = new ArrayList<Namespace>();
		results.addAll(namespaces.values());
		return results;
	}
	
	/**
	 * Needs setMuleProject to have been called first; with no project set this throws
	 * NullPointerException.
	 */
	public String getVersion() {
		return muleProject.getServerDefinition().getVersionWithEESign();
	}
}
