/*
 * Reader feature that sets a field named bundle, looked up on the context's declared type, to the
 * OSGi bundle that contributed the extension element.
 */
package org.mule.tooling.utils.extensionpoint.features.internal;

import java.lang.reflect.Field;

import org.mule.tooling.utils.extensionpoint.DefaultExtensionContext;
import org.mule.tooling.utils.extensionpoint.IFaultReporter;
import org.mule.tooling.utils.extensionpoint.features.ObjectReaderFeature;
import org.mule.tooling.utils.reflect.ReflectionUtils;
import org.osgi.framework.Bundle;

/**
 * <p>
 * Looks for a bundle property and injects the Eclipse bundle of the contributor
 * 
 * 
 */
public class InjectBundle implements ObjectReaderFeature {

    private static final String FIELD_NAME = "bundle";

    @Override
    public void readObject(DefaultExtensionContext<?> context, IFaultReporter faultReporter) {
        Field bundleField = ReflectionUtils.searchFieldByName(context.getType(), FIELD_NAME);
        Class<?> fieldType = bundleField.getType();
        // The field is set only when its declared type is exactly Bundle, so a field declared as
        // Object or any other type is skipped.
        if (fieldType.equals(Bundle.class)) {
            setFieldObject(context.getExtensionObject(), bundleField, context.getBundle());
        }
    }

}
