/*
 * Declares one method that takes a String value, an AttributeHelper and a map of field editors
 * keyed by String, and returns nothing.
 */
package org.mule.tooling.ui.modules.core.widgets;

import java.util.Map;

import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;

public interface IModelUpdater {

	public void updateModel(String value,AttributeHelper helper,Map<String,IFieldEditor> editors);

}
