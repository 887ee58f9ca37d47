package org.mule.tooling.rest.consumer.editor.global.booleanloaders;

import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.ILoadedValueModifier;

/**
 * Loads the three radio options of one choice (a global reference, a nested element, or neither) from what the
 * element holds, so that exactly one of them reads true: the reference wins over a nested element.
 */
public abstract class Abstract3WayLoadedValueModifierTemplate implements ILoadedValueModifier {

	@Override
	public String getModifiedValue(IFieldEditor currentFieldEditor, IMessageFlowNode currentNode, PropertyCollectionMap props, String originalValue) {
		String id = currentFieldEditor.getHelper().getId();
		boolean globalRef = Boolean.TRUE.equals(haveGlobalRefConfiguration(props));
		boolean nested = !globalRef && Boolean.TRUE.equals(haveNestedConfiguration(props));
		if (getGlobalRefRadioBooleanId().equals(id)) {
			return Boolean.toString(globalRef);
		}
		if (getNestedRadioBooleanId().equals(id)) {
			return Boolean.toString(nested);
		}
		if (getNoneConfigurationRadioBooleanId().equals(id)) {
			return Boolean.toString(!globalRef && !nested);
		}
		return originalValue;
	}

	protected abstract Boolean haveGlobalRefConfiguration(PropertyCollectionMap props);

	protected abstract Boolean haveNestedConfiguration(PropertyCollectionMap props);

	protected abstract String getNestedRadioBooleanId();

	protected abstract String getGlobalRefRadioBooleanId();

	protected abstract String getNoneConfigurationRadioBooleanId();
}
