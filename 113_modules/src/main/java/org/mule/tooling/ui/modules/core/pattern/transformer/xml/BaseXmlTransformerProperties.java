/*
 * Holds the XML transformer settings (driver class, aliases and converters) on top of the base
 * transformer properties, and moves them to and from a PropertyCollectionMap. loadFrom reads the
 * driver class and rebuilds both lists from nested collections. saveTo writes them back under the
 * same three keys and then lets the superclass add its own. Aliases are stored as pairs of alias
 * name and class name; converters are stored as class names with empty values.
 */
package org.mule.tooling.ui.modules.core.pattern.transformer.xml;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.mule.tooling.model.messageflow.Property;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.modules.core.pattern.transformer.BaseTransformerProperties;

public class BaseXmlTransformerProperties extends BaseTransformerProperties {

	public static final String PROP_XML_DRIVER_CLASS = "transformer.xml.driver.class";
	public static final String PROP_XML_ALIAS_LIST = "transformer.xml.alias.list";
	public static final String PROP_XML_CONVERTER_LIST = "transformer.xml.converter.list";

	private String driverClass;
	private List<Alias> aliasList = new ArrayList<Alias>();
	private List<Converter> converterList = new ArrayList<Converter>();

	@Override
    public void loadFrom(PropertyCollectionMap props) {
		super.loadFrom(props);

		// A missing driver class loads as an empty string, not null.
		setDriverClass(props.getProperty(PROP_XML_DRIVER_CLASS, ""));
		loadAliasList(props);
		loadConverterList(props);
	}

	private void loadConverterList(PropertyCollectionMap props) {
		List<Converter> parsedConverters = new ArrayList<Converter>();
		
		PropertyCollectionMap converterMap = props
		.getPropertyCollectionMap(PROP_XML_CONVERTER_LIST);
		if (converterMap != null) {
			List<Property> converterPropertyList = converterMap
					.getPropertiesMap().asPropertyList();
			for (Property property : converterPropertyList) {
				// Converters are keyed by class name, so only the property name is read and the
				// empty value is ignored.
				parsedConverters.add(new Converter(property.getName()));
			}
		}
		// The list is replaced even when the nested collection is missing, so loading leaves an
		// empty list rather than the previous one.
		converterList = parsedConverters;
	}

	private void loadAliasList(PropertyCollectionMap props) {
		List<Alias> parsedAliases = new ArrayList<Alias>();
		
		PropertyCollectionMap aliasMap = props
				.getPropertyCollectionMap(PROP_XML_ALIAS_LIST);
		if (aliasMap != null) {
			List<Property> aliasPropertyList = aliasMap.getPropertiesMap()
					.asPropertyList();
			for (Property property : aliasPropertyList) {
				// Each alias property's name is the alias name and its value is the class name,
				// mirroring saveAliasList.
				parsedAliases.add(new Alias(property.getName(), property
						.getValue()));
			}
		}
		
		aliasList = parsedAliases;
	}

	@Override
    public void saveTo(PropertyCollectionMap props) {
		props.addProperty(PROP_XML_DRIVER_CLASS, getDriverClass());
		saveAliasList(props);
		saveConverterList(props);
		super.saveTo(props);
	}

	private void saveConverterList(PropertyCollectionMap props) {
		PropertyCollectionMap converterMap = new PropertyCollectionMap();
		for (Converter converter : converterList) {
			// The value is always empty; loadConverterList reads the key back as the class name.
			converterMap.addProperty(converter.getClassName(), "");
		}
		props.addPropertyCollection(PROP_XML_CONVERTER_LIST, converterMap);
	}

	private void saveAliasList(PropertyCollectionMap props) {
		PropertyCollectionMap aliasMap = new PropertyCollectionMap();
		for (Alias alias : aliasList) {
			aliasMap.addProperty(alias.getName(), alias.getClassName());
		}
		props.addPropertyCollection(PROP_XML_ALIAS_LIST, aliasMap);
	}

	public List<Alias> getAliasList() {
		// Callers get a read-only view; AliasTable adds its elements into its own list.
		return Collections.unmodifiableList(aliasList);
	}

	public void setAliasList(List<Alias> aliasList) {
		// The caller's list itself is stored, so later changes to it show up in saveTo.
		this.aliasList = aliasList;
	}

	public void setDriverClass(String driverClass) {
		this.driverClass = driverClass;
	}

	public String getDriverClass() {
		return driverClass;
	}

	public void setConverterList(List<Converter> converterList) {
		this.converterList = converterList;
	}

	public List<Converter> getConverterList() {
		return Collections.unmodifiableList(converterList);
	}

}
