/*
 * Pushes the current field value into the form editor registered under the key value.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import java.util.HashMap;
import java.util.Map;

import org.mule.tooling.ui.modules.core.widgets.IFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.IModelUpdater;
import org.mule.tooling.ui.modules.core.widgets.editors.AbstractFieldEditor;

public class VariableModelUpdater implements IModelUpdater {

	@Override
	public void updateModel(String presentFieldValue, AttributeHelper atr, Map<String, IFieldEditor> editors) {
		HashMap<String, String> newValues = new HashMap<String, String>();
		newValues.put("value", presentFieldValue);
		// The map holds one entry, so the loop runs once. editors must hold an AbstractFieldEditor
		// under the key value, because the cast runs unchecked.
		for (String key : newValues.keySet()) {
			IFieldEditor iFieldEditor = editors.get(key);
			AbstractFieldEditor fl = (AbstractFieldEditor) iFieldEditor;
			fl.setValue(newValues.get(key));
		}
	}

}
