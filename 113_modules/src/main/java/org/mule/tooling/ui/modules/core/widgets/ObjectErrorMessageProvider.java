/*
 * Checks a node's property collections for the mutually exclusive 'properties' and 'property'
 * attribute sets, and returns either an error message or the shared OK message.
 */
package org.mule.tooling.ui.modules.core.widgets;

import java.util.Optional;

import org.mule.tooling.core.validation.Message;
import org.mule.tooling.core.validation.MessageBuilder;
import org.mule.tooling.core.validation.ValidationConstants;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.modules.core.widgets.meta.IMessageProvider;

/**
 * Reports an error in case that both 'property' and 'properties' attributes are present.
 */
public class ObjectErrorMessageProvider implements IMessageProvider {
  @Override
  public Message getMessage(PropertyCollectionMap propertyMap) {
    // Keys are matched by substring containment, not equality, so any collection key that includes
    // the text counts toward the check.
    Optional<String> propertyRef = propertyMap.getPropertyCollections().keySet().stream().filter(k -> k.contains("properties")).findAny();
    long propertiesCount = propertyMap.getPropertyCollections().keySet().stream().filter(k -> k.contains("property")).count();
    if (propertiesCount >= 1 && propertyRef.isPresent()) {
      return MessageBuilder.newErrorMessage("Attribute sets [properties], [property] are mutually exclusive.").build();
    }
    // The shared MESSAGE_OK constant is returned, not a new message, when the two checks do not
    // both succeed.
    return ValidationConstants.MESSAGE_OK;
  }
}
