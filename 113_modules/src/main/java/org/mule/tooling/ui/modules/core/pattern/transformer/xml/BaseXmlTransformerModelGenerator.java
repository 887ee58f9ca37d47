/*
 * Reads an XML transformer element from the Mule configuration into the property map of a UI node.
 * generate casts the UI entity to MessageFlowNode, lets generateWith fill a fresh
 * PropertyCollectionMap, and then replaces the node's properties with it. generateWith copies the
 * name and driverClass attributes and each alias and converter child element in the XML namespace.
 * It then stores them through BaseXmlTransformerProperties.saveTo.
 */
package org.mule.tooling.ui.modules.core.pattern.transformer.xml;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Element;
import org.dom4j.QName;
import org.mule.tooling.core.generator.IModelGenerator;
import org.mule.tooling.core.generator.IMuleNamespaces;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

public class BaseXmlTransformerModelGenerator implements IModelGenerator {

	@Override
	public void generate(Element muleModel, MessageFlowEntity uiModel) {
		PropertyCollectionMap props = new PropertyCollectionMap();

		// The cast comes before generateWith, so an entity that is not a MessageFlowNode fails
		// with ClassCastException before any parsing.
		MessageFlowNode global = (MessageFlowNode) uiModel;
		generateWith(muleModel, props);

		global.setProperties(props.asPropertyCollection());
	}

	protected void generateWith(Element muleModel, PropertyCollectionMap props) {
		BaseXmlTransformerProperties xmlProps = new BaseXmlTransformerProperties();
		Attribute name = muleModel.attribute("name");
		Attribute driverClass = muleModel.attribute("driverClass");

		xmlProps.setName(stringValue(name));
		xmlProps.setDriverClass(stringValue(driverClass));

		List<Element> aliasElems = muleModel.elements(new QName("alias",
				IMuleNamespaces.NS_XML));
		List<Alias> aliasList = new ArrayList<Alias>();
		for (Element aliasElem : aliasElems) {
			Attribute aliasName = aliasElem.attribute("name");
			Attribute clazz = aliasElem.attribute("class");
			aliasList.add(new Alias(stringValue(aliasName), stringValue(clazz)));
		}

		List<Element> converterElems = muleModel.elements(new QName(
				"converter", IMuleNamespaces.NS_XML));
		List<Converter> converterList = new ArrayList<Converter>();
		for (Element aliasElem : converterElems) {
			Attribute clazz = aliasElem.attribute("class");
			converterList.add(new Converter(stringValue(clazz)));
		}

		xmlProps.setAliasList(aliasList);
		xmlProps.setConverterList(converterList);
		xmlProps.saveTo(props);
	}

	protected String stringValue(Attribute attr) {
		// An absent attribute maps to null instead of an empty string.
		if (attr == null) {
			return null;
		}
		return attr.getValue();
	}
}
