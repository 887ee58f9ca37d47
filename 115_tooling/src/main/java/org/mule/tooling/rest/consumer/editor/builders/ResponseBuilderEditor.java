/*
 * Configures the shared parameters editor for response headers. All row handling comes from
 * AbstractParametersEditor. This class only supplies the header-specific title, the hint shown
 * when the list is empty, the add-button label, the delete-all dialog texts and the set of
 * parameter types offered.
 */
package org.mule.tooling.rest.consumer.editor.builders;

import org.eclipse.swt.widgets.Composite;
import org.mule.tooling.ui.modules.core.widgets.AttributesPropertyPage;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeGroup;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;

public class ResponseBuilderEditor extends AbstractParametersEditor
{

    private static final String TITLE_LABEL = "Headers";
    private static final String ADD_PARAMETER_BUTTON_LABEL = "Add Header";
    private static final String EMPTY_PARAMETERS_NOTIFICATION = "Click in the button below to add a header";
    private static final String DELETE_ALL_CONFIRMATION_DIALOG_QUESTION = "Are you sure you want to delete all headers?";
    private static final String DELETE_ALL_CONFIRMATION_DIALOG_TITLE = "Delete all headers";

    public ResponseBuilderEditor(AttributesPropertyPage parentPage, AttributeHelper helper, AttributeGroup attributeGroup,
                                 Composite groupComposite)
    {
        super(parentPage, helper, attributeGroup, groupComposite);
    }

    @Override
    protected String getEditorTitle()
    {
        return TITLE_LABEL;
    }

    @Override
    protected String getEmptyParametersMessage()
    {
        return EMPTY_PARAMETERS_NOTIFICATION;
    }

    @Override
    protected String getAddParameterButtonLabel()
    {
        return ADD_PARAMETER_BUTTON_LABEL;
    }

    @Override
    protected ParameterType[] getParameterCompositeOptions()
    {
        // Rows can only take the types in responseBuilderValues, unlike the request editor, which
        // uses requestBuilderValues.
        return ParameterType.responseBuilderValues();
    }

    @Override
    protected String getDeleteAllConfirmationQuestion()
    {
        return DELETE_ALL_CONFIRMATION_DIALOG_QUESTION;
    }

    @Override
    protected String getDeleteAllConfirmationTitle()
    {
        return DELETE_ALL_CONFIRMATION_DIALOG_TITLE;
    }
}
