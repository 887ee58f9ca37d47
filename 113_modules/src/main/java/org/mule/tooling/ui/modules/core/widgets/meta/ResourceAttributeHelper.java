/*
 * Attribute metadata for a resource field: it stores a container level, a resource type and an
 * initial pattern, and hands all three with the caption to a ResourceFactory that becomes the
 * attribute's value factory.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import org.mule.tooling.ui.modules.core.widgets.IValidator;
import org.mule.tooling.ui.modules.core.widgets.utils.ResourceFactory;

public class ResourceAttributeHelper extends AttributeHelper {

    private String containerLevelValue;
    private String resourceTypeValue;
    private String initialPatternValue;

    public ResourceAttributeHelper(String id, String caption, Class<?> type, boolean required,
            String containerLevelValue,
            String resourceTypeValue,
            String initialPatternValue, IValidator validator) {
        super(id, type, required);
        this.containerLevelValue = containerLevelValue;
        this.resourceTypeValue = resourceTypeValue;
        this.initialPatternValue = initialPatternValue;
        this.validator = validator;
        // The caption has to be set before the factory below is built, because the factory
        // receives getCaption() rather than the raw caption parameter.
        setCaption(caption);
        this.proposalProvider = null;
        this.setValueFactory(new ResourceFactory(getCaption(), containerLevelValue, resourceTypeValue, initialPatternValue));
    }

    public String getContainerLevelValue() {
        return containerLevelValue;
    }

    public String getResourceTypeValue() {
        return resourceTypeValue;
    }

    public String getInitialPatternValue() {
        return initialPatternValue;
    }
}
