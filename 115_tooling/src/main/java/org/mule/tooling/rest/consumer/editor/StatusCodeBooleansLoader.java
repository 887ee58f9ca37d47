/*
 * Sets the loaded value of three boolean status-code fields from the node's child property
 * collections. "success-code" and "error-code" become "true" when a collection with the matching
 * validator prefix exists. "no-code" becomes "true" only when neither exists. Fields with any
 * other id keep their original value.
 */
package org.mule.tooling.rest.consumer.editor;

import java.util.Map;
import java.util.Set;

import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.ILoadedValueModifier;

public class StatusCodeBooleansLoader implements ILoadedValueModifier {
	@Override
	public String getModifiedValue(IFieldEditor currentFieldEditor, IMessageFlowNode currentNode, PropertyCollectionMap props, String originalValue) {
		if ("success-code".equals(currentFieldEditor.getHelper().getId())) {
			return haveSucessCodeChild(props).toString();
		}
		if ("error-code".equals(currentFieldEditor.getHelper().getId())) {
			return haveErrorCodeChild(props).toString();
		}
		if ("no-code".equals(currentFieldEditor.getHelper().getId())) {
			// This is true only if both checks are false, so the three flags are mutually
			// exclusive. When both children are present, "no-code" is still false.
			Boolean noneDefinition = !haveSucessCodeChild(props) && !haveErrorCodeChild(props);
			return noneDefinition.toString();
		}
		return originalValue;
	}

	/**
	 * Scans the child collection names for the failure-validator prefix, which ends in ";". The
	 * first match returns true, and no match, including no children at all, gives false.
	 */
	private Boolean haveErrorCodeChild(PropertyCollectionMap props) {
		Map<String, PropertyCollectionMap> childProperties = props.getPropertyCollections();
		Set<String> keySet = childProperties.keySet();
		for(String propertyCollectionName : keySet){
			if(propertyCollectionName.startsWith("@http://www.garletia.org/schema/mule/http/failure-status-code-validator;")){
				return true;
			}
		}
		return false;
	}

	/**
	 * Same scan as haveErrorCodeChild, but using the success-validator prefix.
	 */
	private Boolean haveSucessCodeChild(PropertyCollectionMap props) {
		Map<String, PropertyCollectionMap> childProperties = props.getPropertyCollections();
		Set<String> keySet = childProperties.keySet();
		for(String propertyCollectionName : keySet){
			if(propertyCollectionName.startsWith("@http://www.garletia.org/schema/mule/http/success-status-code-validator;")){
				return true;
			}
		}
		return false;
	}
}
