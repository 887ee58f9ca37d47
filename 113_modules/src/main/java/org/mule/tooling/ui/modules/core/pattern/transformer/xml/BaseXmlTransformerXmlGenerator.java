/*
 * Turns a node's XML transformer properties into a dom4j element in the Mule configuration and
 * records validation errors. start loads the properties into a subclass-made
 * BaseXmlTransformerProperties and asks the subclass for the element. It adds the shared name,
 * driverClass, alias and converter content, lets the subclass add its own attributes, checks for
 * blank values, and appends the element to the context's parent. finish does nothing, and
 * getNamespaces reports only the XML namespace for every entity.
 */
package org.mule.tooling.ui.modules.core.pattern.transformer.xml;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;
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

public abstract class BaseXmlTransformerXmlGenerator implements INodeXmlGenerator {

	/**
	 * A shared, unmodifiable one-element list, so the same instance is returned for every entity.
	 */
	private static final List<Namespace> namespaces = Collections.unmodifiableList(Arrays
			.asList(new Namespace[] { IMuleNamespaces.NS_XML }));

	@Override
	public List<Namespace> getNamespaces(MessageFlowEntity entity) {
		return namespaces;
	}

	@Override
	public Element start(MessageFlowEntity entity, FlowTransformerContext context) {
		Element xmlTransformerElement = null;
		// An entity that is not a MessageFlowNode produces no element, and start returns null for
		// it.
		if (entity instanceof MessageFlowNode) {
			MessageFlowNode messageFlowNode = (MessageFlowNode) entity;
			BaseXmlTransformerProperties baseXmlTransfProps = createXmlTransformerProperties();
			// The node's properties are wrapped in a PropertyCollectionMap so the same loadFrom
			// the editor uses can parse them.
			baseXmlTransfProps.loadFrom(new PropertyCollectionMap(messageFlowNode.getProperties()));

			xmlTransformerElement = createXmlTransformerElement();
			addBasicXmlTransfomerAttributes(xmlTransformerElement, baseXmlTransfProps);
			addSpecificTransformerAttributes(xmlTransformerElement, baseXmlTransfProps);

			// Errors are recorded, but the element is still added to the parent afterwards, so
			// settings that fail the checks still appear in the output.
			checkForErrors(baseXmlTransfProps, messageFlowNode, context);
			
			context.getParent().add(xmlTransformerElement);
		}
		
		return xmlTransformerElement;
	}

	@Override
	public void finish(MessageFlowEntity entity, FlowTransformerContext context) {

	}
	
	protected void checkForErrors(BaseXmlTransformerProperties baseXmlTransfProps, MessageFlowNode messageFlowNode,
			FlowTransformerContext context) {
		String entityId = messageFlowNode.getEntityId();
		String name = messageFlowNode.getName();
		
		// A blank name is reported only when the node is a GlobalElement. The cast to Object lets
		// the instanceof check compile however the two types are related.
		if (StringUtils.isBlank(baseXmlTransfProps.getName())
				&& (Object) messageFlowNode instanceof GlobalElement) {
			context.getErrors()
					.add(MessageFlowEntityError.create(
							entityId,
							name,
							"Name can not be blank for a global xml transformer.",
							2));
		}
		List<Alias> aliasList = baseXmlTransfProps.getAliasList();
		// A blank alias name and a blank class name each add their own error, so one empty alias
		// yields two errors against the same entity id and name.
		for (Alias alias : aliasList) {
			if (StringUtils.isBlank(alias.getName())) {
				context.getErrors()
						.add(MessageFlowEntityError.create(
								entityId,
								name,
								"Name cannot be blank for a transformer alias.",
								2));
			}
			if (StringUtils.isBlank(alias.getClassName())) {
				context.getErrors()
						.add(MessageFlowEntityError.create(
								entityId,
								name,
								"Class name cannot be blank for a transformer alias.",
								2));
			}
		}
		List<Converter> converterList = baseXmlTransfProps.getConverterList();
		for (Converter converter : converterList) {
			if (StringUtils.isBlank(converter.getClassName())) {
				context.getErrors()
						.add(MessageFlowEntityError.create(
								entityId,
								name,
								"Class name cannot be blank for a transformer converter.",
								2));
			}
		}
	}

	protected void addBasicXmlTransfomerAttributes(Element xmlTransformerElement,
			BaseXmlTransformerProperties baseXmlTransformerProperties) {
		addStringAttribute(xmlTransformerElement, "name", baseXmlTransformerProperties.getName());
		addStringAttribute(xmlTransformerElement, "driverClass",
				baseXmlTransformerProperties.getDriverClass());

		// Alias and converter attributes are written as they are, blank or not, while name and
		// driverClass go through addStringAttribute.
		for (Alias alias : baseXmlTransformerProperties.getAliasList()) {
			Element xmlAlias = DocumentHelper.createElement(new QName("alias",
					IMuleNamespaces.NS_XML));
			xmlAlias.addAttribute("name", alias.getName());
			xmlAlias.addAttribute("class", alias.getClassName());
			xmlTransformerElement.add(xmlAlias);
		}

		for (Converter converter : baseXmlTransformerProperties.getConverterList()) {
			Element xmlConverter = DocumentHelper.createElement(new QName(
					"converter", IMuleNamespaces.NS_XML));
			xmlConverter.addAttribute("class", converter.getClassName());
			xmlTransformerElement.add(xmlConverter);
		}
	}

	protected abstract void addSpecificTransformerAttributes(Element xmlTransformerElement,
			BaseXmlTransformerProperties baseXmlTransformerProperties);

	protected abstract Element createXmlTransformerElement();

	protected abstract BaseXmlTransformerProperties createXmlTransformerProperties();

	protected void addStringAttribute(Element configElement, String attName, String value) {
		// A blank value or attribute name is dropped, so an empty name or driver class leaves the
		// attribute out instead of writing it empty.
		if (configElement != null && !StringUtils.isBlank(attName) && !StringUtils.isBlank(value)) {
			configElement.addAttribute(attName, value);
		}
	}

}
