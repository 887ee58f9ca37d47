package org.mule.tooling.utils.extensionpoint.features.internal;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.List;

import org.mule.tooling.utils.UtilsPlugin;
import org.mule.tooling.utils.extensionpoint.ExtensionPoint;
import org.mule.tooling.utils.extensionpoint.IExtensionPointReader;
import org.mule.tooling.utils.extensionpoint.IFaultReporter;
import org.mule.tooling.utils.extensionpoint.features.IExtensionReadingContext;
import org.mule.tooling.utils.extensionpoint.features.ObjectReaderFeature;
import org.mule.tooling.utils.reflect.ReflectionUtils;

/**
 * <p>
 * Detects fields annotated with a {@link ExtensionPoint} annotation. If the field is a {@link Collection}, then add all
 * the items found to the collection. In the future a logic for calculating primitive property types may be desired, but
 * it's not yet the case.
 * 
 * <p>
 * If the extension defines a type, all the objects must be of this type otherwise it will fail. When the object must be
 * casted, checks are done against this type.
 * 
 */

public class JoinExtensionPoints implements ObjectReaderFeature {

    private static final Class<ExtensionPoint> EXTENSION_POINT = ExtensionPoint.class;

    @Override
    public void readObject(IExtensionReadingContext<?> context, IFaultReporter faultReporter) {
        // For each @ExtensionPoint field of the current type, a nested extension point is read and
        // all its results are stored in that field.
        Class<?> type = context.getCurrentExtensionContext().getType();
        List<Field> extensionPointFields = ReflectionUtils.getAnnotatedFields(type, EXTENSION_POINT);
        for (Field field : extensionPointFields) {
            // The declared field type must accept the List produced by readAll.
            if (!Collection.class.isAssignableFrom(field.getType())) {
                throw new IllegalArgumentException("fields annotated with " + EXTENSION_POINT.getName() + " must be of a "
                        + Collection.class.getName() + " type to hold multiple results");
            }
            ExtensionPoint extensionPoint = field.getAnnotation(EXTENSION_POINT);
            Class<?> extensionPointType = extensionPoint.type();

            // Void is the annotation default, meaning no type was given.
            if (Void.class.equals(extensionPointType)) {
                throw new IllegalArgumentException(
                        "when joining extension points, the type attribute in the annotation is mandatory");
            }

            // Passing the current context makes it the parent of the nested read, so nested
            // features can walk up the chain. The exceptions above abort the whole read instead of
            // going to the reporter.
            IExtensionPointReader<?> reader = UtilsPlugin.getExtensionPointReaderFactory().create(extensionPointType,
                    extensionPoint, context);
            // The same reporter is used, so nested faults reach the caller's reporter.
            List<?> innerExtensionPointObjects = reader.readAll(faultReporter);
            // in the end, we set the original bean property with the output object
            setFieldObject(context.getCurrentExtensionContext().getExtensionObject(), field, innerExtensionPointObjects);
        }
    }
}
