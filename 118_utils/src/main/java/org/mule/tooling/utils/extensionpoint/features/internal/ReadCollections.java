package org.mule.tooling.utils.extensionpoint.features.internal;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.mule.tooling.utils.extensionpoint.DefaultExtensionContext;
import org.mule.tooling.utils.extensionpoint.ExtensionChildElement;
import org.mule.tooling.utils.extensionpoint.IFaultReporter;
import org.mule.tooling.utils.extensionpoint.features.IExtensionReadingContext;
import org.mule.tooling.utils.extensionpoint.features.ObjectReaderFeature;
import org.mule.tooling.utils.extensionpoint.internal.ExtensionObjectReader;
import org.mule.tooling.utils.extensionpoint.internal.IExtensionObjectReader;
import org.mule.tooling.utils.extensionpoint.internal.ObjectReadingContext;
import org.mule.tooling.utils.reflect.ReflectionUtils;

/**
 * <p>
 * Detects if the bean requires Collections as fields.
 * 
 * <p>
 * The {@link ExtensionChildElement} should be placed in the collections fields, providing the minimal information for
 * detecting the relevant child elements to read.
 * 
 * <p>
 * The collection will be populated with the objects read by the reader represented by the type and collected in the
 * collection. If the collection is not initialized, a initialization is forced by an instance of
 * {@link ArrayList#ArrayList()}.
 * 
 * 
 */
public class ReadCollections implements ObjectReaderFeature {

    @Override
    public void readObject(IExtensionReadingContext<?> context, IFaultReporter faultReporter) {
        DefaultExtensionContext<?> currentExtensionContext = context.getCurrentExtensionContext();
        List<Field> annotatedFields = ReflectionUtils.getAnnotatedFields(currentExtensionContext.getType(),
                ExtensionChildElement.class);
        for (Field field : annotatedFields) {
            ExtensionChildElement annotation = field.getAnnotation(ExtensionChildElement.class);
            // Annotated fields that are not collections are skipped and not reported.
            if (Collection.class.isAssignableFrom(field.getType())) {
                populateCollectionField(context, field, annotation, faultReporter);
            }
        }
    }

    /** Given the bean to be populated and the configuration elemento to be used as the base, populates the collection field. */
    private void populateCollectionField(IExtensionReadingContext<?> context, Field field, ExtensionChildElement annotation,
            IFaultReporter faultReporter) {
        // Starts empty, so the field is always assigned, with an empty list when nothing was read.
        List<?> childElements = new ArrayList<>();
        DefaultExtensionContext<?> currentContext = context.getCurrentExtensionContext();
        IConfigurationElement element = currentContext.getElement();
        // With a wrapper name, children are read from inside one wrapper element, e.g.
        // <handlers><handler/></handlers>. Without it, they are read directly from the current
        // element.
        if (!annotation.wrapperElementName().isEmpty()) {
            IConfigurationElement[] children = element.getChildren(annotation.wrapperElementName());
            // A missing optional wrapper yields an empty list. More than one wrapper also yields
            // an empty list, and nothing is reported.
            if (children.length == 0 && !annotation.optional()) {
                faultReporter.requiredChildElementMissing(annotation.wrapperElementName());
            } else if (children.length == 1) {
                IConfigurationElement wrapperElement = children[0];
                childElements = collectChildElements(context, wrapperElement, annotation, faultReporter);
            }
        } else {
            childElements = collectChildElements(context, element, annotation, faultReporter);
        }
        // Assigns a new list, replacing any collection the object already held.
        setFieldObject(currentContext.getExtensionObject(), field, childElements);
    }

    /**
     * <p>
     * Collects the children of a configuration element that matches a given child element name. This is an inverse
     * lookup: given the wrapper elements with a name, it looks for the given elements with a specific name.
     * 
     * <p>
     * The collection is filled with the read elements. This read elements are obtained by reading the attribute from the
     * configuration element or using the model object given the children elements target type
     * 
     * @param parentContext
     * @param configurationElement
     *            the element where the children are gonna be searched for
     * @param annotation
     *            the annotation which defines a child element that may show up in the configuration element
     * @param faultReporter
     *            problem reporting interface
     * @return the read children elements
     */
    private List<?> collectChildElements(IExtensionReadingContext<?> parentContext, IConfigurationElement configurationElement,
            ExtensionChildElement annotation, IFaultReporter faultReporter) {
        String childElementsName = annotation.childElementsName();
        IConfigurationElement[] children = configurationElement.getChildren(childElementsName);
        // Reported, but reading continues with no children, so the result is empty.
        if (children.length == 0 && !annotation.optional()) {
            faultReporter.requiredChildElementMissing(childElementsName);
        }
        // elementType drives both the child reader and the attribute conversions.
        Class<?> childType = annotation.elementType();
        String attributeName = annotation.attributeName();
        return readChildren(children, childType, attributeName, parentContext, faultReporter);

    }

    private <T> List<T> readChildren(IConfigurationElement[] children, Class<T> childType, String attributeName,
            IExtensionReadingContext<?> parentContext, IFaultReporter faultReporter) {
        List<T> readChildren = new ArrayList<>(children.length);
        // One reader and one reading context are shared by all children. The context's parent is
        // the enclosing context, so child features see the chain.
        IExtensionObjectReader<T> extensionObjectReader = new ExtensionObjectReader<>(childType);
        ObjectReadingContext<T> childrenReadingContext = new ObjectReadingContext<T>(childType, parentContext);

        for (IConfigurationElement child : children) {
            T readChild;
            // Without an attribute name, each child element is read as a full object, with its own
            // attributes and features.
            if (attributeName.isEmpty()) {
                DefaultExtensionContext<T> readContext = extensionObjectReader.readObject(childrenReadingContext, child,
                        faultReporter);
                readChild = readContext.getExtensionObject();
            } else if (!attributeName.isEmpty() && !childType.equals(String.class)) {
                // Interfaces, abstract classes and types with a no-arg constructor are
                // instantiated from the class named by the attribute. Other types are converted
                // with valueOf, e.g. Integer from "5".
                if (childType.isInterface() || ReflectionUtils.isAbstractClass(childType)
                        || ReflectionUtils.hasEmptyConstructor(childType)) {
                    readChild = (T) createExecutableExtension(child, attributeName, faultReporter);
                } else {
                    readChild = transformToFieldType(child.getAttribute(attributeName), childType, faultReporter);
                }
            } else {
                // String children take the attribute text; a missing attribute gives the text
                // "null".
                String attribute = child.getAttribute(attributeName);
                readChild = transformToFieldType(attribute, childType, faultReporter);
            }
            // Failed reads add null entries, so the list always has one entry per child element.
            readChildren.add(readChild);
        }
        return readChildren;
    }
}
