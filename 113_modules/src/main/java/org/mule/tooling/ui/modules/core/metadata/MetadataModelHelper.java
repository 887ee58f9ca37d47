/*
 * Static helpers that turn Mule metadata models and fields into display strings for the UI.
 * getLabel, getName, getId and getElementName each walk a model by its concrete class and recurse
 * into map keys and values and into list elements. Each one falls back to the model's data type,
 * or to a DefaultUnknownMetaDataModel when the model is null. Further helpers split structured
 * fields into XML attributes and elements, and read descriptions, labels and QNames from field
 * properties.
 */
package org.mule.tooling.ui.modules.core.metadata;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.commons.lang.StringUtils;
import org.mule.common.metadata.DefaultUnknownMetaDataModel;
import org.mule.common.metadata.DefinedMapMetaDataModel;
import org.mule.common.metadata.ListMetaDataModel;
import org.mule.common.metadata.MetaDataField;
import org.mule.common.metadata.MetaDataModel;
import org.mule.common.metadata.ParameterizedMapMetaDataModel;
import org.mule.common.metadata.PojoMetaDataModel;
import org.mule.common.metadata.StructuredMetaDataModel;
import org.mule.common.metadata.XmlMetaDataModel;
import org.mule.common.metadata.datatype.DataType;
import org.mule.common.metadata.property.DescriptionMetaDataProperty;
import org.mule.common.metadata.property.LabelMetaDataProperty;
import org.mule.common.metadata.property.QNameMetaDataProperty;
import org.mule.common.metadata.property.xml.AttributeMetaDataFieldProperty;
import org.mule.tooling.metadata.cache.MetadataCache;

public class MetadataModelHelper {

	public static final String DEFAULT_TYPE_LABEL = "Default Type";

	/**
	 * Builds a readable type label by recursing into parts. For example, a parameterized map with
	 * POJO key "java.lang.String" and a list value of POJO "a.Account" gives "Map<String,
	 * List<Account>>".
	 */
	public static String getLabel(MetaDataModel model) {
		String label = null;
		if (model instanceof DefinedMapMetaDataModel) {
			DefinedMapMetaDataModel definedMap = (DefinedMapMetaDataModel) model;
			label = !StringUtils.isEmpty(definedMap.getName()) ? definedMap.getName() : "Map";
		} else if (model instanceof ParameterizedMapMetaDataModel) {
			ParameterizedMapMetaDataModel paramMap = (ParameterizedMapMetaDataModel) model;
			label = new StringBuilder().append("Map<").append(getLabel(paramMap.getKeyMetaDataModel())).append(", ")
					.append(getLabel(paramMap.getValueMetaDataModel())).append(">").toString();
		} else if (model instanceof PojoMetaDataModel) {
			String className = ((PojoMetaDataModel) model).getClassName();
			label = getClassNameLabel(className);
		} else if (model instanceof ListMetaDataModel) {
			if (((ListMetaDataModel) model).isArray()) {
				label = getClassNameLabel(model.getImplementationClass());
			} else {
				MetaDataModel elementModel = ((ListMetaDataModel) model).getElementModel();
				DataType dataType = elementModel.getDataType();
				// Flat-file element models are shown as records instead of recursing into the
				// element label.
				if(DataType.FLATFILE.equals(dataType)){
					label = "List<Record>";
				} else {
					label = new StringBuilder().append("List<").append(getLabel(elementModel)).append(">").toString();	
				}
				
			}

		} else if (model instanceof XmlMetaDataModel) {
			QName rootElement = ((XmlMetaDataModel) model).getRootElement();
			label = rootElement != null ? new StringBuilder().append("Xml<").append(rootElement.getLocalPart()).append(">")
					.toString() : "Xml";
		} else {
			if (model != null) {
				// Models of other classes are labelled by their data type, so a JSON model becomes
				// "Json".
				label = getLabel(model.getDataType());
			} else {
				label = getLabel(new DefaultUnknownMetaDataModel());
			}
		}
		// the cache's default operation key is shown as the default type label
		return label == null || MetadataCache.DEFAULT_OPERATION_TYPE_KEY.equals(label) ? DEFAULT_TYPE_LABEL : label;
	}

	/**
	 * Reduces a model to the content type used for its payload: lists are unwrapped recursively,
	 * so a list of lists of XML gives XML, and any type not listed is reported as POJO.
	 */
	public static org.mule.common.metadata.datatype.DataType getContentType(MetaDataModel model) {
		DataType dataType = model.getDataType();
		switch (dataType) {
		case POJO:
			return org.mule.common.metadata.datatype.DataType.POJO;
		case LIST:
			return getContentType(((ListMetaDataModel) model).getElementModel());
		case MAP:
			return org.mule.common.metadata.datatype.DataType.MAP;
		case XML:
			return org.mule.common.metadata.datatype.DataType.XML;
		case CSV:
			return org.mule.common.metadata.datatype.DataType.CSV;
		case JSON:
			return org.mule.common.metadata.datatype.DataType.JSON;
		default:
			return org.mule.common.metadata.datatype.DataType.POJO;
		}
	}

	/**
	 * Like getLabel but shorter: parameterized maps are just "Map", and a list takes its element
	 * name plus "s", so a list of POJO "a.Account" gives "Accounts".
	 */
	public static String getName(MetaDataModel model) {
		if (model instanceof DefinedMapMetaDataModel) {
			DefinedMapMetaDataModel definedMap = (DefinedMapMetaDataModel) model;
			return !StringUtils.isEmpty(definedMap.getName()) ? definedMap.getName() : "Map";
		} else if (model instanceof ParameterizedMapMetaDataModel) {
			return "Map";
		} else if (model instanceof PojoMetaDataModel) {
			String className = ((PojoMetaDataModel) model).getClassName();
			return getClassNameLabel(className);
		} else if (model instanceof ListMetaDataModel) {
			if (((ListMetaDataModel) model).isArray()) {
				return getClassNameLabel(model.getImplementationClass());
			} else {
				return new StringBuilder().append(getName(((ListMetaDataModel) model).getElementModel())).append("s")
						.toString();
			}
		} else if (model instanceof XmlMetaDataModel) {
			QName rootElement = ((XmlMetaDataModel) model).getRootElement();
			return rootElement != null ? rootElement.getLocalPart() : "Xml";
		} else {
			if (model != null) {
				return getLabel(model.getDataType());
			} else {
				return getName(new DefaultUnknownMetaDataModel());
			}
		}
	}

	/**
	 * Builds an identifier with lower-case fallbacks and underscores. For example, a map from POJO
	 * "java.lang.String" to a JSON model gives "map_String_json", and a list of that map gives
	 * "list_map_String_json".
	 */
	public static String getId(MetaDataModel model) {
		if (model instanceof DefinedMapMetaDataModel) {
			DefinedMapMetaDataModel definedMap = (DefinedMapMetaDataModel) model;
			return !StringUtils.isEmpty(definedMap.getName()) ? definedMap.getName() : "map";
		} else if (model instanceof ParameterizedMapMetaDataModel) {
			ParameterizedMapMetaDataModel paramMap = (ParameterizedMapMetaDataModel) model;
			return new StringBuilder().append("map_").append(getId(paramMap.getKeyMetaDataModel())).append("_")
					.append(getId(paramMap.getValueMetaDataModel())).toString();
		} else if (model instanceof PojoMetaDataModel) {
			String className = ((PojoMetaDataModel) model).getClassName();
			return getClassNameLabel(className);
		} else if (model instanceof ListMetaDataModel) {
			if (((ListMetaDataModel) model).isArray()) {
				return getClassNameLabel(model.getImplementationClass());
			} else {
				return new StringBuilder().append("list_").append(getId(((ListMetaDataModel) model).getElementModel()))
						.toString();
			}
		} else if (model instanceof XmlMetaDataModel) {
			QName rootElement = ((XmlMetaDataModel) model).getRootElement();
			return rootElement != null ? rootElement.getLocalPart() : "xml";
		} else {
			if (model != null) {
				return model.getDataType().name().toLowerCase();
			} else {
				return getId(new DefaultUnknownMetaDataModel());
			}
		}
	}

	/**
	 * Unlike the other namers, POJOs keep their fully qualified class name, lists are reduced to
	 * their element's name, and the model must be non-null because the fallback reads its data
	 * type directly.
	 */
	public static String getElementName(MetaDataModel model) {
		if (model instanceof DefinedMapMetaDataModel) {
			DefinedMapMetaDataModel definedMap = (DefinedMapMetaDataModel) model;
			return !StringUtils.isEmpty(definedMap.getName()) ? definedMap.getName() : "Map";
		} else if (model instanceof ParameterizedMapMetaDataModel) {
			ParameterizedMapMetaDataModel paramMap = (ParameterizedMapMetaDataModel) model;
			return new StringBuilder().append("Map<").append(getElementName(paramMap.getKeyMetaDataModel())).append(", ")
					.append(getElementName(paramMap.getValueMetaDataModel())).append(">").toString();
		} else if (model instanceof PojoMetaDataModel) {
			return ((PojoMetaDataModel) model).getClassName();
		} else if (model instanceof ListMetaDataModel) {
			return getElementName(((ListMetaDataModel) model).getElementModel());
		}
		return model.getDataType().name();
	}

	public static List<MetaDataField> getElementFields(StructuredMetaDataModel structuredMetaDataModel) {
		// The filtered view is copied into a new list, so the result does not track later changes
		// to the model's fields.
		return new ArrayList<MetaDataField>(Collections2.filter(structuredMetaDataModel.getFields(),
				new Predicate<MetaDataField>() {

					@Override
					public boolean apply(MetaDataField input) {
						// Fields without an attribute property count as elements.
						return !isAttribute(input);
					}
				}));

	}

	public static List<MetaDataField> getAttributeFields(StructuredMetaDataModel structuredMetaDataModel) {
		return new ArrayList<MetaDataField>(Collections2.filter(structuredMetaDataModel.getFields(),
				new Predicate<MetaDataField>() {

					@Override
					public boolean apply(MetaDataField input) {
						return isAttribute(input);
					}
				}));
	}

	/**
	 * Only lists and POJOs produce a Java type: a list of POJO "a.Account" gives
	 * "java.util.List<a.Account>". Every other data type gives an empty string, which also empties
	 * a list's type argument.
	 */
	public static String getJavaClassName(MetaDataModel model) {
		if (model.getDataType() == DataType.LIST) {
			return new StringBuilder()
					.append("java.util.List<")
					.append(getJavaClassName(((ListMetaDataModel) model.as(ListMetaDataModel.class)).getElementModel()))
					.append(">").toString();
		}
		if (model.getDataType() == DataType.POJO) {
			return ((PojoMetaDataModel) model.as(PojoMetaDataModel.class)).getClassName();
		}
		return "";
	}

	/**
	 * A field is an attribute only if it carries the attribute property and that property says so.
	 */
	public static boolean isAttribute(MetaDataField input) {
		if (input.hasProperty(AttributeMetaDataFieldProperty.class)
				&& input.getProperty(AttributeMetaDataFieldProperty.class).isAttribute()) {
			return true;
		}
		return false;
	}

	/**
	 * Returns null when the model or its description property is missing; getFieldDescription
	 * returns an empty string instead.
	 */
	public static String getDescription(MetaDataModel metadataModel) {
		if (metadataModel != null) {
			DescriptionMetaDataProperty property = (DescriptionMetaDataProperty) metadataModel
					.getProperty(DescriptionMetaDataProperty.class);
			if (property != null) {
				return property.getDescription();
			}
		}

		return null;
	}

	public static String getFieldDescription(MetaDataField metaDataField) {
		DescriptionMetaDataProperty property = (DescriptionMetaDataProperty) metaDataField
				.getProperty(DescriptionMetaDataProperty.class);
		if (property != null) {
			return property.getDescription();
		}
		return "";
	}

	/**
	 * Formats as "name : type", preferring the label property over the raw field name; a field
	 * "acct" with label "Account" and a JSON model gives "Account : Json".
	 */
	public static String getFieldLabel(MetaDataField metaDataField) {
		String fieldName = null;
		LabelMetaDataProperty labelMetaDataProperty = metaDataField.getProperty(LabelMetaDataProperty.class);
		if (labelMetaDataProperty != null) {
			fieldName = labelMetaDataProperty.getLabel();
		} else {
			fieldName = metaDataField.getName();
		}
		String typeLabel = getLabel(metaDataField.getMetaDataModel());
		return MessageFormat.format("{0} : {1}", fieldName, typeLabel);
	}

	/**
	 * Puts the structural label first and the data-type label second, for example "Account :
	 * Pojo".
	 */
	public static String getModelLabel(MetaDataModel metadataModel) {
		MetaDataModel model = metadataModel != null ? metadataModel : new DefaultUnknownMetaDataModel();
		String modelName = getLabel(model);
		String modelDataType = getLabel(model.getDataType());
		return new StringBuilder().append(modelName).append(" : ").append(modelDataType).toString();

	}

	/**
	 * Reverses the order of getModelLabel and shows the given id in front, unless the id is the
	 * cache's default operation key; in that case the data-type label is shown instead.
	 */
	public static String getLabel(MetaDataModel metadataModel, String id) {
		MetaDataModel model = metadataModel != null ? metadataModel : new DefaultUnknownMetaDataModel();
		String modelName = getLabel(model);
		String modelDataType = !MetadataCache.DEFAULT_OPERATION_TYPE_KEY.equals(id) ? id : getLabel(model.getDataType());
		return new StringBuilder().append(modelDataType).append(" : ").append(modelName).toString();

	}

	/**
	 * Without a QName property, the field name becomes a QName with no namespace.
	 */
	public static QName toQName(MetaDataField field) {
		if (field.hasProperty(QNameMetaDataProperty.class)) {
			return field.getProperty(QNameMetaDataProperty.class).getName();
		} else {
			return new QName(field.getName());
		}
	}

	/**
	 * Strips any depth of list nesting, so a list of lists of a POJO resolves to the POJO model.
	 */
	public static MetaDataModel resolveModel(MetaDataModel model) {
		if (model instanceof ListMetaDataModel) { // What about MAPS ???
			return resolveModel(((ListMetaDataModel) model).getElementModel());
		}
		return model;
	}

	/**
	 * Keeps the text after the last dot, so "java.util.Date" gives "Date"; a name without dots is
	 * returned whole.
	 */
	private static String getClassNameLabel(String className) {
		String[] parts = className.split("\\.");
		return parts[parts.length - 1];
	}

	/**
	 * CSV stays upper-case; every other type name is lower-cased and then capitalised, so JSON
	 * becomes "Json".
	 */
	private static String getLabel(org.mule.common.metadata.datatype.DataType dataType) {
		if (org.mule.common.metadata.datatype.DataType.CSV.equals(dataType)) {
			return dataType.name();
		}
		return StringUtils.capitalize(dataType.name().toLowerCase());
	}
}
