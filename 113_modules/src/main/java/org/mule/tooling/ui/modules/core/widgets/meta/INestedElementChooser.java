/*
 * getId chooses an element id from the new and parent property maps plus a given id. adjust picks
 * or builds one property collection from a list of definitions.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import java.util.List;

import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

public interface INestedElementChooser {
    String getId(PropertyCollectionMap newProperties, PropertyCollectionMap parentProperties, String id);

    PropertyCollection adjust(List<PropertyCollection> defs, String id);
}
