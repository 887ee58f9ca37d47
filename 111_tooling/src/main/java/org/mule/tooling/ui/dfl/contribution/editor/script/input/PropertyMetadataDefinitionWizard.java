/*
 * A metadata definition wizard whose single page adds a name field above the base page's MIME type
 * and metadata definition editor. addPages builds that page with the given type word, which is
 * used in the name label and the error text. performFinish copies the name field into the wizard
 * before the base finish runs, so callers read getPropertyName only after the dialog closes. The
 * page counts as complete only when the name is not blank and the base validation passes; an empty
 * name also shows an error message.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script.input;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.IMessageProvider;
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

public class PropertyMetadataDefinitionWizard extends MetadataDefinitionWizard {

    private PropertyMetadataDefinitionWizardPage propertyMetadataDefinitionWizardPage;
    private String name;
    private String typeName;

    public PropertyMetadataDefinitionWizard(IMuleProject muleProject, String typeName) {
        super(muleProject);
        this.typeName = typeName;
    }

    /**
     * Stays null until performFinish has run.
     */
    public String getPropertyName() {
        return name;
    }

    public void addPages() {
        // muleProject and callback come from the base wizard; the page keeps the callback so its
        // editor can report back.
        propertyMetadataDefinitionWizardPage = new PropertyMetadataDefinitionWizardPage(muleProject, callback, typeName);
        addPage(propertyMetadataDefinitionWizardPage);
    }

    @Override
    public boolean performFinish() {
        // The name is captured before the base finish, so it is set even if the base returns
        // false; the text is taken as typed, without trimming.
        this.name = propertyMetadataDefinitionWizardPage.nameText.getText();
        return super.performFinish();
    }

    /**
     * This wizard page allows setting the name for the new property value for the property being edited as well
     * as the MIME type and the corresponding metadata definition. The page is "complete" when the property name
     * is not blank and the base page validation succeeds.
     */
    private static final class PropertyMetadataDefinitionWizardPage extends MetadataDefinitionWizardPage {
        /**
         * Read directly by the enclosing wizard in performFinish, which Java allows for a private
         * member of a nested class.
         */
        private Text nameText;
        private String typeName;

        public PropertyMetadataDefinitionWizardPage(IMuleProject muleProject,
                final IMetadataDefinitionWizardCallback metadataDefinitionWizardCallback, String typeName) {
            super(muleProject, metadataDefinitionWizardCallback);
            this.typeName = typeName;
        }

        /**
         * @see org.mule.tooling.ui.modules.core.metadata.definition.MetadataDefinitionWizardPage#createControl(org.eclipse.swt.widgets.Composite)
         */
        @Override
        public void createControl(Composite parent) {
            final Composite wrapper = new Composite(parent, SWT.NONE);
            // The wrapper holds the name row, a separator and then the base page's controls,
            // stacked in one column.
            GridLayoutFactory.fillDefaults().margins(5, 5).applyTo(wrapper);
            GridDataFactory.fillDefaults().grab(true, true).applyTo(wrapper);

            Composite nameContainer = new Composite(wrapper, SWT.NONE);
            // Two columns place the label and the text field side by side, with only the field
            // grabbing extra width.
            GridLayoutFactory.fillDefaults().numColumns(2).applyTo(nameContainer);
            GridDataFactory.fillDefaults().applyTo(nameContainer);

            Label nameLabel = new Label(nameContainer, SWT.NONE);
            nameLabel.setText(new StringBuilder().append(typeName).append(" ").append("Name:").toString());
            GridDataFactory.fillDefaults().align(SWT.END, SWT.CENTER).applyTo(nameLabel);

            nameText = new Text(nameContainer, SWT.BORDER | SWT.SINGLE);
            GridDataFactory.fillDefaults().grab(true, false).applyTo(nameText);
            // Each edit clears any previous message and revalidates the content editor, so the
            // page's completion is recomputed from the new name.
            nameText.addModifyListener(new IdleModifyEventListener(new ModifyListener() {
                @Override
                public void modifyText(ModifyEvent e) {
                    setMessage(null);
                    getContentEditor().validate();
                }
            }, nameText));

            Label separator = new Label(wrapper, SWT.SEPARATOR | SWT.HORIZONTAL);
            GridDataFactory.fillDefaults().grab(true, false).applyTo(separator);

            // call base implementation to add components for MimeType and the corresponding metadata definition editor
            super.createControl(wrapper);

            // Focus is set after the base controls are created, so the name field, not a base
            // widget, starts with the cursor.
            nameText.setFocus();
        }

        /**
         * @see org.mule.tooling.ui.modules.core.metadata.definition.MetadataDefinitionWizardPage#validateCompletion(org.mule.tooling.ui.modules.core.metadata.definition.IMetadataDefinitionEditor)
         */
        @Override
        protected boolean validateCompletion(IMetadataDefinitionEditor editor) {
            // isNotBlank rejects whitespace-only names, so "  " fails here even though
            // setPageComplete shows no error for it.
            boolean isNameNotBlank = StringUtils.isNotBlank(nameText.getText());
            if (isNameNotBlank && super.validateCompletion(editor)) {
                return true;
            }

            return false;
        }

        /**
         * @see org.eclipse.jface.wizard.WizardPage#setPageComplete(boolean)
         */
        @Override
        public void setPageComplete(boolean complete) {
            // isEmpty is true only for the empty string, so the error message appears just for an
            // empty field while a whitespace-only name is caught by validateCompletion instead.
            boolean propertyNameIsEmpty = StringUtils.isEmpty(nameText.getText());
            if (propertyNameIsEmpty) {
                setMessage(new StringBuilder().append(typeName).append(" ").append("name cannot be empty").toString(), IMessageProvider.ERROR);
            }
            // An empty name forces the page incomplete whatever value the caller passed; for
            // example setPageComplete(true) with "" still marks it incomplete.
            super.setPageComplete(complete && !propertyNameIsEmpty);
        }
    }
}
