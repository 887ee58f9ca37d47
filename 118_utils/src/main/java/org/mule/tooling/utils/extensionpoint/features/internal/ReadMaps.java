/*
 * Fills each Map-typed field of an extension object that carries ExtensionChildElement with
 * entries built from child elements of its configuration element. readObject picks the fields.
 * populateMapField decides where the entries live: directly under the element, or under a single
 * wrapper child. collectChildElementEntries turns each matching child into a key/value pair, and
 * the filled map is then assigned to the field. Missing required elements and missing keys go to
 * the fault reporter; they do not stop the read.
 */
package org.mule.tooling.utils.extensionpoint.features.internal;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.mule.tooling.utils.extensionpoint.DefaultExtensionContext;
import org.mule.tooling.utils.extensionpoint.ExtensionChildElement;
import org.mule.tooling.utils.extensionpoint.IFaultReporter;
import org.mule.tooling.utils.extensionpoint.features.ObjectReaderFeature;
import org.mule.tooling.utils.reflect.ReflectionUtils;

public class ReadMaps implements ObjectReaderFeature {

	/**
	 * Attribute read for each entry's value when the annotation's attributeName is empty.
	 */
	private static final String VALUE_DEFAULT_KEY = "value";


	@Override
	public void readObject(DefaultExtensionContext<?> context, IFaultReporter faultReporter) {

		List<Field> annotatedFields = ReflectionUtils.getAnnotatedFields(context.getType(), ExtensionChildElement.class);
		for (Field field : annotatedFields) {
			ExtensionChildElement annotation = field.getAnnotation(ExtensionChildElement.class);
			// isAssignableFrom accepts a field declared as Map or as any Map subtype such as
			// HashMap; fields of other types are skipped here.
			if (Map.class.isAssignableFrom(field.getType())) {
				populateMapField(context, field, annotation, faultReporter);
			}
		}
	}

	private void populateMapField(
		DefaultExtensionContext<?> context, 
		Field field, 
		ExtensionChildElement annotation,
		IFaultReporter faultReporter) {

		IConfigurationElement configurationElement = context.getElement();
		// A new map is created for each field, and the field always receives it, empty when
		// nothing was read.
		Map<String, Object> childElementsMap = new HashMap<>();

		if (!annotation.wrapperElementName().isEmpty()) {
			IConfigurationElement[] children = configurationElement.getChildren(annotation.wrapperElementName());
			// Zero wrapper elements on an optional field report no fault. Two or more wrapper
			// elements match neither branch. In both cases the field gets an empty map.
			if (children.length == 0 && !annotation.optional()) {
				faultReporter.requiredChildElementMissing(annotation.wrapperElementName());
			} else if (children.length == 1){
				IConfigurationElement wrapperElement = children[0];
				collectChildElementEntries(wrapperElement, annotation, childElementsMap, faultReporter);
			} 
		} else {
			collectChildElementEntries(configurationElement, annotation, childElementsMap, faultReporter);
		}

		setFieldObject(context.getExtensionObject(), field, childElementsMap);
	}

	private void collectChildElementEntries(IConfigurationElement configurationElement, ExtensionChildElement annotation, Map<String, Object> childElementsMap, IFaultReporter faultReporter) {
		String childElementsName = annotation.childElementsName();
		IConfigurationElement[] children = configurationElement.getChildren(childElementsName);
		// Reporting the fault does not stop the read; with no children the loop below simply runs
		// zero times.
		if (children.length == 0 && !annotation.optional()) {
			faultReporter.requiredChildElementMissing(childElementsName);
		}
		for (IConfigurationElement child : children) {
			String attributeName = annotation.attributeName();
			String keyAttribute = child.getAttribute("key");
			// After the fault the entry is still stored, under a null key, which HashMap allows
			// once.
			if (keyAttribute == null) {
				faultReporter.requiredAttributeMissing("key attribute in child element " + child.getName());
			}
			if (attributeName.isEmpty()) {
				attributeName = VALUE_DEFAULT_KEY;
			}
			Object readValue;
			// Non-String element types are built from the child through createExecutableExtension
			// using the attribute name. String values are read from that attribute and passed
			// through transformToFieldType.
			if (!annotation.elementType().equals(String.class)) {
				readValue = createExecutableExtension(child, attributeName, faultReporter);
			} else {
				String attribute = child.getAttribute(attributeName);
				readValue = transformToFieldType(attribute, annotation.elementType(), faultReporter);
			}
			// A repeated key replaces the earlier value, so the last child carrying that key wins.
			childElementsMap.put(keyAttribute, readValue);
		}
	}

}
