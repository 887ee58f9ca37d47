package org.mule.tooling.utils.extensionpoint.features;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.commons.lang.ClassUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.mule.tooling.utils.extensionpoint.DefaultExtensionContext;
import org.mule.tooling.utils.extensionpoint.IFaultReporter;
import org.mule.tooling.utils.reflect.ReflectionUtils;

/**
 * 
 * Abstraction used for providing post processing extensions over the objects read by the extension point. This features
 * allows adding behavior after the object is created and initialized and just before sending the object to be returned
 * by the extension point and used by the caller.
 * 
 * <p>
 * This interface provides the method which is responsible for managing the object that was created. The way to manage
 * these objects is through the following parameters:
 * <ul>
 * <li>extension context: this object contains the extension point information to be read and provides information about
 * the calling extension point.
 * <li>current extension context: this object stores the element information that was used in order to create the object
 * being read.
 * <li>the fault reporter: this object is used to reporter faults using the provided hooks and should be used to manage
 * any error related to the operation being executed.
 * </ul>
 * 
 * @see ExtensionPoint#readerFeatures()
 * 
 */
public interface ObjectReaderFeature {

    /**
     * Name of the static factory looked up on target types, for example Integer.valueOf(String) or
     * an enum's valueOf(String).
     */
    static final String VALUE_OF = "valueOf";

    /**
     * This method manages an object, which is referred by the reading context.
     * 
     * <p>
     * It provides two hooks in the form of a default implementation for exposing just one of the parameters. This is
     * just for convenience and can be overridden with the appropriate one.
     * 
     * <p>
     * Any faults happening during this operation should be reported given the <code>faultReporter
     * </code>. This fault reporter is provided by the creator of this instance and its in charge of handling errors
     * based on its implementation.
     * 
     * @param readingContext
     *            The extension reader context. This is a wrapper for the current reading objects. It provides a an easy
     *            way to access the current extension point information and the parent reading context.
     * @param faultReporter
     *            this methods can be used to report faults using known, and expected patterns defined in the
     *            {@link IFaultReporter} interface
     */
    default void readObject(IExtensionReadingContext<?> readingContext, IFaultReporter faultReporter) {
        // The default bridges to the element-based overload. Features that need only the element
        // override that overload, and features that need the parent chain override this one.
        // Overriding neither makes the feature do nothing.
        readObject(readingContext.getCurrentExtensionContext(), faultReporter);
    }

    /**
     * This method manages an object, which is referred by the extension context.
     * 
     * <p>
     * It provides two hooks in the form of a default implementation for exposing just one of the parameters. This is
     * just for convenience and can be overridden with the appropriate one.
     * 
     * <p>
     * Any faults happening during this operation should be reported given the <code>faultReporter
     * </code>. This fault reporter is provided by the creator of this instance and its in charge of handling errors
     * based on its implementation.
     * 
     * @param currentExtensionContext
     *            the contribution object being read
     * @param faultReporter
     *            this methods can be used to report faults using known, and expected patterns defined in the
     *            {@link IFaultReporter} interface
     */
    default void readObject(DefaultExtensionContext<?> currentExtensionContext, IFaultReporter faultReporter) {

    }

    /**
     * Using the reflection utility class, and given that setter methods may be customized, this method allows setting
     * an object to a particular field of the object being processed.
     * 
     * <p>
     * By using the {@link ReflectionUtils} utility methods, this method will search for a setter is available, an if it
     * is not, will set the field itself.
     * 
     * @param extensionObject
     *            the object to be manipulated
     * @param field
     *            the field to be set
     * @param fieldObject
     */
    default void setFieldObject(Object extensionObject, Field field, Object fieldObject) {
        // Only the field name and declared type reach ReflectionUtils, so any setter is matched by
        // those two. fieldObject must be assignable to that type.
        ReflectionUtils.invokeSetter(field.getName(), field.getType(), fieldObject, extensionObject);
    }

    /**
     * <p>
     * Based on the information about the attribute expressed in the <code>fieldType</code> tries to transform the given
     * <code>attribute</code> to a valid object.
     * 
     * <p>
     * This method intends to be generic, thus it searchs for the <b>valueOf(String)</b> static method by using
     * reflection in order to invoke it with the given attribute value.
     * 
     * @param attribute
     *            the attribute value to be transformed
     * @param fieldType
     *            the target type to be checked against
     * @param faultReporter
     *            any error that can occurs or is required to be reported may be reported in this parameter
     * @return an object value which is compatible or equivalent with the <code>fieldType</code>
     */
    default <T> T transformToFieldType(String attribute, Class<T> fieldType, IFaultReporter faultReporter) {
        // Every reflective failure is reported and yields null, so callers must treat null as a
        // failed conversion. Exceptions thrown inside valueOf arrive wrapped in
        // InvocationTargetException.
        try {
            Object attributeValue = null;
            // Primitive classes declare no methods, so the wrapper's valueOf is used. For example,
            // int with "42" yields Integer 42.
            if (fieldType.isPrimitive()) {
                Class<?> wrapperType = ClassUtils.primitiveToWrapper(fieldType);
                // getDeclaredMethod sees only methods declared on that exact class, not inherited
                // ones. Enums always declare a static valueOf(String), so it is found for them.
                Method valueOfMethod = wrapperType.getDeclaredMethod(VALUE_OF, String.class);
                // A null receiver works because valueOf is static. A null attribute gives Boolean
                // false, but Integer throws NumberFormatException, which is reported, and null is
                // returned.
                attributeValue = valueOfMethod.invoke(null, attribute);
            } else if (fieldType.equals(String.class)) {
                // String.valueOf(Object) turns a null attribute into the text "null".
                attributeValue = String.valueOf(attribute);
            } else {
                Method valueOfMethod = fieldType.getDeclaredMethod(VALUE_OF, String.class);
                attributeValue = valueOfMethod.invoke(null, attribute);
            }
            // The cast is unchecked, so a type mismatch surfaces only where the value is used.
            return (T) attributeValue;
        } catch (SecurityException e) {
            faultReporter.handleExceptionCreatingObject(e);
            return null;
        } catch (NoSuchMethodException e) {
            faultReporter.handleExceptionCreatingObject(e);
            return null;
        } catch (IllegalArgumentException e) {
            faultReporter.handleExceptionCreatingObject(e);
            return null;
        } catch (IllegalAccessException e) {
            faultReporter.handleExceptionCreatingObject(e);
            return null;
        } catch (InvocationTargetException e) {
            faultReporter.handleExceptionCreatingObject(e);
            return null;
        }
    }

    /**
     * Generic method for creating an extension for the given extension element regardless of the input method to use.
     * 
     * <p>
     * This method exists in order to haven the same treatement for abstract classes, concrete classes or interfaces.
     * 
     * @param configurationElement
     *            the element being processed.
     * @param attributeName
     *            the attribute name to be transformed to a new object
     * @param faultReporter
     *            any error when obtaining the object will be reported to this fault reporter.
     * @return the new object or NULL if any error happens.
     */
    default Object createExecutableExtension(IConfigurationElement configurationElement, String attributeName,
            IFaultReporter faultReporter) {
        try {
            // The attribute value is taken as a class name and instantiated through the
            // contributing bundle, so classes visible only to that plugin resolve.
            return configurationElement.createExecutableExtension(attributeName);
        } catch (CoreException e) {
            // Reported, not thrown; the caller gets null and must check for it.
            faultReporter.handleExceptionCreatingObject(e);
            return null;
        }
    }

    /**
     * <p>
     * Extensions usually require a public no-argument constructor and no-args constructors for further processing.
     * 
     * <p>
     * This is just a utility method for creating new objects regardless of which type they are.
     * 
     * @param type
     *            the given type to instantiate
     * @return a new instance for the provided type
     * @throws RuntimeException
     *             if the type does not have a valid constructor or can't be instantiated for any reason.
     */
    static <T> T instantiateType(Class<T> type) {
        try {
            // Checked exceptions thrown by the constructor propagate from newInstance without
            // wrapping. Only instantiation and access failures are wrapped here.
            return type.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
