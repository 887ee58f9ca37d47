/*
 * Declares what a field editor can ask of its surroundings: the event bus, its attribute helper
 * and context, and the owning property page. It also reports disposal state and offers hooks to
 * flag an error on a field and to re-run validation on the editor itself or on its parent.
 */
package org.mule.tooling.ui.modules.core.widgets.meta.creators;

import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.AttributesPropertyPage;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.utils.eventbus.EventBus;

public interface IFieldEditorContextProvider {

	EventBus getEventBus();

	AttributeHelper getAttributeHelper();

	AttributeContext getAttributeContext();

	AttributesPropertyPage getAttributesPropertyPage();

	boolean shouldShowVisualMapper(String text);

	boolean isDisposed();

	void setError(String fieldName);

	void validate();

	void validateParent();

}
