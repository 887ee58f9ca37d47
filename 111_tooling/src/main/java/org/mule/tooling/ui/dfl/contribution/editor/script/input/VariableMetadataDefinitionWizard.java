/*
 * Builds a wizard that asks for a name alongside the inherited metadata definition editor, for the
 * kind of item given by typeName. The wizard creates one page in addPages. That page puts a
 * labelled name field and a separator above the editor that the superclass creates. Editing the
 * name clears the page message and asks the content editor to validate again. The page can only
 * complete when the name is present and the inherited checks pass. On finish the wizard copies the
 * typed name, so getVariableName returns null until performFinish has run.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script.input;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.ui.modules.core.metadata.definition.IMetadataDefinitionEditor;
import org.mule.tooling.ui.modules.core.metadata.definition.IMetadataDefinitionWizardCallback;
import org.mule.tooling.ui.modules.core.metadata.definition.MetadataDefinitionWizard;
import org.mule.tooling.ui.modules.core.metadata.definition.MetadataDefinitionWizardPage;
import org.mule.tooling.ui.widgets.listener.IdleModifyEventListener;

public class VariableMetadataDefinitionWizard extends MetadataDefinitionWizard {

    /**
     * Set only in performFinish, so it stays null if the wizard is cancelled.
     */
    private String name;
    /**
     * Used both in the field label ("<typeName> Name:") and in the empty-name error message.
     */
    private String typeName;
    private VariableMetadataDefinitionWizardPage variableMetadataDefinitionWizardPage;

    public VariableMetadataDefinitionWizard(IMuleProject muleProject, String typeName) {
        super(muleProject);
        this.typeName = typeName;
    }

    public String getVariableName() {
        return name;
    }

    @Override
    public void addPages() {
        // muleProject and callback are inherited from MetadataDefinitionWizard; the page is kept
        // in a field so performFinish can read its name field.
        variableMetadataDefinitionWizardPage = new VariableMetadataDefinitionWizardPage(muleProject, callback, typeName);
        addPage(variableMetadataDefinitionWizardPage);
    }

    @Override
    public boolean performFinish() {
        // The outer class can read the page's private field because the page is nested. The name
        // is captured before the inherited finish logic runs.
        name = variableMetadataDefinitionWizardPage.nameText.getText();
        return super.performFinish();
    }

    private static final class VariableMetadataDefinitionWizardPage extends MetadataDefinitionWizardPage {

        private String typeName;
        private Text nameText;

        public VariableMetadataDefinitionWizardPage(IMuleProject muleProject,
                IMetadataDefinitionWizardCallback metadataDefinitionWizardCallback, String typeName) {
            super(muleProject, metadataDefinitionWizardCallback);
            this.typeName = typeName;
        }

        @Override
        public void createControl(Composite parent) {
            // A single wrapper holds the name row, the separator and the inherited editor, so they
            // stack vertically in one column.
            Composite wrapper = new Composite(parent, SWT.NONE);
            GridLayoutFactory.fillDefaults().margins(5, 5).applyTo(wrapper);
            GridDataFactory.fillDefaults().grab(true, true).applyTo(wrapper);

            Composite nameContainer = new Composite(wrapper, SWT.NONE);
            // Two columns put the label and the text field on the same row.
            GridLayoutFactory.fillDefaults().numColumns(2).applyTo(nameContainer);
            GridDataFactory.fillDefaults().applyTo(nameContainer);

            Label nameLabel = new Label(nameContainer, SWT.NONE);
            nameLabel.setText(typeName + " Name:");
            GridDataFactory.fillDefaults().align(SWT.RIGHT, SWT.CENTER).applyTo(nameLabel);

            nameText = new Text(nameContainer, SWT.SINGLE | SWT.BORDER);
            GridDataFactory.fillDefaults().grab(true, false).applyTo(nameText);

            nameText.addModifyListener(
                    new IdleModifyEventListener(new ModifyListener() {
                        @Override
                        public void modifyText(ModifyEvent e) {
                            setMessage(null);
                            getContentEditor().validate();
                        }
                    }, nameText));
            Label separator = new Label(wrapper, SWT.HORIZONTAL | SWT.SEPARATOR);
            GridDataFactory.fillDefaults().grab(true, false).applyTo(separator);

            // The inherited editor is created inside the same wrapper, below the separator.
            super.createControl(wrapper);

            // Focus is set after all controls exist, so the user can type the name straight away.
            nameText.setFocus();
        }

        @Override
        protected boolean validateCompletion(IMetadataDefinitionEditor editor) {
            // isNotBlank rejects whitespace as well as empty text; for example "  " gives false.
            // The superclass check is then skipped by the short-circuit.
            boolean isNameNotBlank = StringUtils.isNotBlank(nameText.getText());
            if (isNameNotBlank && super.validateCompletion(editor)) {
                return true;
            }
            return false;
        }

        @Override
        public void setPageComplete(boolean complete) {
            // Only a zero-length name counts here, unlike the blank check in validateCompletion;
            // for example "" with complete=true sets the error and passes false.
            boolean variableNameIsEmpty = StringUtils.isEmpty(nameText.getText());
            if (variableNameIsEmpty) {
                // The error is not cleared here; the modify listener clears it on the next edit.
                setMessage(typeName + " name cannot be empty", ERROR);
            }
            super.setPageComplete(complete && !variableNameIsEmpty);
        }
    }

}
