/*
 * Callback that receives the attributes property page, a child-element helper and a child-element
 * table editor. It returns a list of property collections.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import java.util.List;

import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.ui.modules.core.widgets.AttributesPropertyPage;
import org.mule.tooling.ui.modules.core.widgets.editors.ChildElementTableFieldEditor;

public interface IAddNewChildActionHandler {
    List<PropertyCollection> run(AttributesPropertyPage page, ChildElementAttributeHelper helper, ChildElementTableFieldEditor editor);
}
