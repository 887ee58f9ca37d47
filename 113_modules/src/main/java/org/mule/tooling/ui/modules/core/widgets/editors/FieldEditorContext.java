/*
 * Adapts an AbstractFieldEditor to IFieldEditorContextProvider and forwards event bus, page,
 * helper, context, disposal, error and validation calls to that editor. The only local logic is
 * the visual mapper flag, which is held back for the targetValue parameter.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.AttributesPropertyPage;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.creators.IFieldEditorContextProvider;
import org.mule.tooling.utils.eventbus.EventBus;

public class FieldEditorContext implements IFieldEditorContextProvider {

    private static final String TARGET_VALUE = "targetValue";
    private final boolean showVisualMapper;
    private final AbstractFieldEditor fieldEditor;

    public FieldEditorContext(AbstractFieldEditor fieldEditor, boolean showVisualMapper) {
        this.fieldEditor = fieldEditor;
        this.showVisualMapper = showVisualMapper;
    }

    @Override
    public EventBus getEventBus() {
        return this.fieldEditor.getEventBus();
    }

    @Override
    public AttributesPropertyPage getAttributesPropertyPage() {
        return fieldEditor.getParentPage();
    }

    @Override
    public AttributeHelper getAttributeHelper() {
        return fieldEditor.getHelper();
    }

    @Override
    public AttributeContext getAttributeContext() {
        return fieldEditor.getContext();
    }

    @Override
    public boolean shouldShowVisualMapper(String parameterName) {
        // Returns the constructor flag for every parameter except "targetValue", which always gets
        // false. A null name compares unequal and gets the flag.
        if (!TARGET_VALUE.equals(parameterName)) {
            return showVisualMapper;
        }
        return false;
    }

    @Override
    public boolean isDisposed() {
        return fieldEditor.isDisposed();
    }

    @Override
    public void setError(String errorDescription) {
        fieldEditor.setError(errorDescription);
    }

	@Override
	public void validate() {
		// Runs the editor's own validator; validateParent below delegates to the editor's parent
		// validation instead.
		this.fieldEditor.getValidator().validate();
	}

    @Override
    public void validateParent() {
        this.fieldEditor.validateParent();
    }

}
