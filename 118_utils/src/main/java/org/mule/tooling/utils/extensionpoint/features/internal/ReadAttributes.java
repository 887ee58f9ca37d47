package org.mule.tooling.utils.extensionpoint.features.internal;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang.ClassUtils;
import org.eclipse.core.runtime.IConfigurationElement;
import org.mule.tooling.utils.extensionpoint.DefaultExtensionContext;
import org.mule.tooling.utils.extensionpoint.ExtensionAttribute;
import org.mule.tooling.utils.extensionpoint.IFaultReporter;
import org.mule.tooling.utils.extensionpoint.features.ObjectReaderFeature;
import org.mule.tooling.utils.reflect.ReflectionUtils;

/**
 * <p>
 * Populates the given object and reports any faults that occur during the configuration element readings.
 * 
 * <p>
 * Fields marked with the {@link ExtensionAttribute} are inspected in order to validate the presence of attribute values
 * in the configuration element.
 * 
 * <p>
 * After reading the attribute values, the bean is updated with the read values.
 * 
 * 
 */
public class ReadAttributes implements ObjectReaderFeature {

    /**
     * Only wrapper classes are listed; isBasicType maps primitives to wrappers first.
     */
    private static final Collection<Class<?>> BASIC_TYPES = Arrays.asList(String.class, Boolean.class, Integer.class, Short.class,
            Long.class, Double.class, Float.class, Byte.class, Character.class);

    @Override
    public void readObject(DefaultExtensionContext<?> context, IFaultReporter faultReporter) {
        List<Field> annotatedFields = ReflectionUtils.getAnnotatedFields(context.getType(), ExtensionAttribute.class);
        for (Field field : annotatedFields) {
            ExtensionAttribute annotation = field.getAnnotation(ExtensionAttribute.class);
            if (annotation == null) {
                continue;
            }
            populateAttributeField(context, field, annotation, faultReporter);
        }
    }

    /**
     * @param currentContext
     *            the contribution object being read
     * @param field
     *            the field being populated
     * @param annotation
     * @param faultReporter
     */
    private void populateAttributeField(DefaultExtensionContext<?> currentContext, Field field, ExtensionAttribute annotation,
            IFaultReporter faultReporter) {
        // An empty attributeName means the field name is used, e.g. field "version" reads
        // attribute "version".
        String attributeName = annotation.attributeName().isEmpty() ? field.getName() : annotation.attributeName();
        IConfigurationElement element = currentContext.getElement();
        String attribute = element.getAttribute(attributeName);

        // A missing optional attribute leaves the field as it is and is never reported.
        if (attribute == null && !annotation.optional()) {
            faultReporter.requiredAttributeMissing(attributeName);
        } else if (attribute != null) {
            Object extensionObject = currentContext.getExtensionObject();
            // Enums go through valueOf, and unlike the branch below, a failed conversion still
            // sets the field, to null.
            if (field.getType().isEnum()) {
                Object attributeValue = transformToFieldType(attribute, field.getType(), faultReporter);
                setFieldObject(extensionObject, field, attributeValue);
            } else if (!isBasicType(field.getType())) {
                Object attributeValue = null;
                // Interfaces and abstract types cannot come from valueOf, so the attribute is
                // taken as a class name and instantiated.
                if (field.getType().isInterface() || ReflectionUtils.isAbstractClass(field.getType())) {
                    attributeValue = createExecutableExtension(element, attributeName, faultReporter);
                } else {
                    attributeValue = transformToFieldType(element.getAttribute(attributeName), field.getType(), faultReporter);
                }
                // A failed conversion keeps the field's initial value.
                if (attributeValue != null) {
                    setFieldObject(extensionObject, field, attributeValue);
                }
            } else {
                // Basic types, String included, are converted and set even when the result is
                // null.
                Object attributeValue = transformToFieldType(attribute, field.getType(), faultReporter);
                setFieldObject(extensionObject, field, attributeValue);
            }
        }
    }

    /**
     * <p>
     * Given a previous definition of allowed basic types, returns if a class type is equivalent of a basic type
     * 
     * @param type
     * @return
     */
    private boolean isBasicType(Class<?> type) {
        // For example, int.class becomes Integer.class before the lookup.
        Class<?> _type = type.isPrimitive() ? ClassUtils.primitiveToWrapper(type) : type;
        return BASIC_TYPES.contains(_type);
    }

}
