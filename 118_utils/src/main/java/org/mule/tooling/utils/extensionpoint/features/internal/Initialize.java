/*
 * Reader feature that, after an extension object is created, looks up a method named initialize
 * taking an ExtensionContext on the object's runtime class and calls it with the current
 * DefaultExtensionContext.
 */
package org.mule.tooling.utils.extensionpoint.features.internal;

import java.lang.reflect.Method;

import org.mule.tooling.utils.extensionpoint.DefaultExtensionContext;
import org.mule.tooling.utils.extensionpoint.ExtensionContext;
import org.mule.tooling.utils.extensionpoint.IFaultReporter;
import org.mule.tooling.utils.extensionpoint.features.ObjectReaderFeature;
import org.mule.tooling.utils.reflect.ReflectionUtils;

/**
 * <p>
 * Detects if there is a method of type initialize with an extension context as the parameter.
 * 
 * 
 */
public class Initialize implements ObjectReaderFeature {

    private static final String INITIALIZE_METHOD = "initialize";

    @Override
    public void readObject(DefaultExtensionContext<?> context, IFaultReporter faultReporter) {
        Object extensionObject = context.getExtensionObject();
        Method initializeMethod = ReflectionUtils.searchMethod(extensionObject.getClass(), INITIALIZE_METHOD,
                new Class[] { ExtensionContext.class });
        // Objects without such a method are left untouched, and the missing method is not reported
        // to the fault reporter.
        if (initializeMethod != null) {
            ReflectionUtils.invokeMethod(extensionObject, initializeMethod, context);
        }
    }

}
