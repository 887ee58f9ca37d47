/*
 * Declares a source of a validation Message computed from a property collection map.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import org.mule.tooling.core.validation.Message;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

public interface IMessageProvider {
	
	Message getMessage(PropertyCollectionMap php);

}
