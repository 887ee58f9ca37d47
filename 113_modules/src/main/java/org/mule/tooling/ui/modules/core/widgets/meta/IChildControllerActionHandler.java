/*
 * Edit callback that receives the controller's property collections, an existing collection, the
 * attributes page and a helper. It returns a list of property collections.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import java.util.List;

import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.ui.modules.core.widgets.AttributesPropertyPage;

public interface IChildControllerActionHandler {
    public List<PropertyCollection> edit(List<PropertyCollection> controllerEntity, PropertyCollection existing,
            AttributesPropertyPage page, ChildControllerAttributeHelper helper);
}
