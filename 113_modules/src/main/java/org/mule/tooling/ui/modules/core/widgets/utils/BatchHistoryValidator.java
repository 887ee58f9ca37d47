/*
 * Validates batch history settings by requiring that maxAge and ageUnit be either both set or both
 * unset in each checked element. The helper-based validate accepts everything. The node-based
 * validate picks its targets from the child element edit stack. With no element being edited, it
 * checks the grandchild collections of the node; otherwise it checks the elements on the stack.
 * The first element that fails produces the error message and stops the search.
 */
package org.mule.tooling.ui.modules.core.widgets.utils;

import java.text.MessageFormat;
import java.util.List;
import java.util.stream.Collectors;

import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.IPropertyCollectionReadCapability;
import org.mule.tooling.model.messageflow.IReadOnlyProperty;
import org.mule.tooling.model.messageflow.IReadOnlyPropertyCollection;
import org.mule.tooling.model.messageflow.ReadOnlyPropertyCollection;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.IEntityAwareValidator;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.ChildElementEditStack;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;

public class BatchHistoryValidator implements IEntityAwareValidator {

    /**
     * The MessageFormat placeholders {0} and {1} are filled with the two property names.
     */
    private static final String ERROR_MESSAGE_FORMAT = "Both {0} and {1} must be configured";

    @Override
    public String validate(Object value, AttributeContext context, AttributeHelper helper) {
        // This overload has no node to inspect and never reports an error.
        return null;
    }

    @Override
    public String validate(Object value, AttributeContext context, IMessageFlowNode node, IFieldEditor editor) {
        String message = null;
        // A null current entry means no child element editor is active.
        final ChildElementEditStack.ListInfo currentElement = ChildElementEditStack.current();
        if (currentElement == null)  {
            final List<IReadOnlyPropertyCollection> propertyCollections = node.getProperties().getPropertyCollections();
            // validate the children of each of the node's property collections
            for (IReadOnlyPropertyCollection propertyCollection : propertyCollections) {
                List<IReadOnlyPropertyCollection> grandChildrenPropertyCollections = propertyCollection.getPropertyCollections();
                message = doValidate(grandChildrenPropertyCollections);
                if (message != null) {
                    return message;
                }
            }
            // Reached only when no collection failed, so message is null here.
            return message;
        }

        // a child element is being edited: validate its elements
        List<PropertyCollection> childElementPropertyCollections = currentElement.currentElements;
        // Editable collections are wrapped in ReadOnlyPropertyCollection so both branches go
        // through the same read-only check.
        message = doValidate(childElementPropertyCollections.stream().<IReadOnlyPropertyCollection>map(ReadOnlyPropertyCollection::new).collect(Collectors.toList()));
        return message;
    }

    /**
     * Generic over the collection type so it accepts both read-only views and wrapped editable
     * elements.
     */
    private <PC,P extends IReadOnlyProperty> String doValidate(List<? extends IPropertyCollectionReadCapability<PC,P>> childElementPropertyCollections) {
        for (IPropertyCollectionReadCapability<PC,P> propertyCollection : childElementPropertyCollections) {
            final P maxAgeProperty = propertyCollection.getProperty("maxAge");
            final P ageUnitProperty = propertyCollection.getProperty("ageUnit");

            // XOR flags exactly one of the pair being set. maxAge 30 with an empty ageUnit gives
            // true ^ false and fails, while both empty or both set pass.
            if (hasValue(maxAgeProperty) ^ hasValue(ageUnitProperty)) {
                return MessageFormat.format(ERROR_MESSAGE_FORMAT, "maxAge", "ageUnit");
            }
        }
        return null;
    }

    /**
     * A missing property, a null value and an empty string all count as unset; a value of only
     * whitespace counts as set.
     */
    private boolean hasValue(IReadOnlyProperty property) {
        if ((property == null) || (property.getValue() == null) || (property.getValue().isEmpty())) {
            return false;
        }
        return true;
    }
}
