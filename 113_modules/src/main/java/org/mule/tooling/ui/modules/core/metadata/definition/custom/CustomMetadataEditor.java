/*
 * Builds a composite with a read-only combo that lists every metadata definition type label, and a
 * group below it that hosts the content editor for the selected type. On construction, an empty
 * key selects the "Simple type" entry and creates its editor. A non-empty key loads the custom
 * metadata type stored for that key, picks the matching definition type and creates that type's
 * editor. Changing the combo selection disposes the group's children, builds the new type's editor
 * in the group, lays it out, validates it and notifies the change manager. Result, validation,
 * apply and refresh calls are forwarded to whichever content editor is current.
 */
package org.mule.tooling.ui.modules.core.metadata.definition.custom;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.mule.metadata.api.model.MetadataType;
import org.mule.tooling.client.ToolingMetadataKeyBuilder;
import org.mule.tooling.client.metadata.ITypesManager;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.metadata.cache.MetadataTypesManager;
import org.mule.tooling.ui.modules.core.metadata.definition.ChangeManager;
import org.mule.tooling.ui.modules.core.metadata.definition.IMetadataDefinitionEditor;
import org.mule.tooling.ui.modules.core.metadata.definition.IMetadataDefinitionValidator;
import org.mule.tooling.ui.modules.core.metadata.definition.MetadataResult;
import org.mule.tooling.ui.modules.core.metadata.definition.OnValidationMessage;
import org.mule.tooling.ui.modules.core.metadata.definition.custom.types.ICustomMetadataDefinitionEditor;
import org.mule.tooling.ui.modules.core.metadata.definition.custom.types.MetadataDefinitionManager;
import org.mule.tooling.ui.modules.core.metadata.definition.custom.types.extensions.MetadataDefinitionType;

/**
 * Select a correct {@link MetadataDefinitionType} and start to build based on that.
 */
public class CustomMetadataEditor extends Composite implements IMetadataDefinitionEditor
{

    private IMuleProject muleProject;
    private Group customEditorWrapper;
    /**
     * Editor for the currently selected type. It is replaced on every combo change and on every
     * key reload, and it receives the getResult, validate, applyChanges and onRefresh calls.
     */
    private ICustomMetadataDefinitionEditor contentEditor;
    /**
     * Passed to every content editor created here. setEditingKey updates it so that its duplicate
     * check skips the key being edited.
     */
    private IMetadataDefinitionValidator editorValidator;
    private final OnValidationMessage onValidationMessage;
    private final ChangeManager changeManager;
    /**
     * Key of the custom type being edited; null or empty means a new definition. It is handed to
     * each content editor when that editor is created.
     */
    private String editedKey;
    private Combo typeCombo;

    public CustomMetadataEditor(final Composite parent, final IMuleProject muleProject,
                                final OnValidationMessage onValidationMessage,
                                final ChangeManager changeManager,
                                final IMetadataDefinitionValidator editorValidator,
                                final String key)
    {
        super(parent, SWT.NONE);
        this.muleProject = muleProject;
        this.changeManager = changeManager;
        this.editedKey = key;
        this.editorValidator = editorValidator;
        this.onValidationMessage = onValidationMessage;

        // The controls are built inside the constructor, so every field they read must already be
        // assigned, since the content editor created there receives the key, the validator and the
        // callbacks.
        createControls(this);
    }

    private Composite createControls(final Composite parent)
    {
        final Composite wrapper = new Composite(parent, SWT.NONE);
        // Two columns: the label and the combo share the first row, and the content group spans
        // both columns below them.
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(wrapper);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(wrapper);

        // Type label.
        final Label rootLabel = new Label(wrapper, SWT.NONE);
        GridDataFactory.swtDefaults().applyTo(rootLabel);
        rootLabel.setText("Type");

        // Type combobox.
        this.typeCombo = new Combo(wrapper, SWT.READ_ONLY);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(this.typeCombo);
        // Items are added in the order of MetadataDefinitionManager.values(), and
        // selectCorrectComboOption later searches them by label.
        fillTypes(this.typeCombo);

        // Type combobox listener here.
        this.typeCombo.addSelectionListener(new SelectionAdapter()
        {

            @Override
            public void widgetSelected(final SelectionEvent e)
            {
                // Disposes the previous content editor's controls before the new one is created;
                // otherwise the new controls would be added beside the old ones in the group.
                cleanEditorWrapper();
                final String selectedType = CustomMetadataEditor.this.typeCombo.getText();
                // The combo text is always one of the labels added by fillTypes, so this lookup
                // maps the selection back to its definition type.
                final MetadataDefinitionType type = MetadataDefinitionManager.fromLabel(selectedType);
                contentEditor = type.getEditorFactory().create(CustomMetadataEditor.this.customEditorWrapper,
                                                               getMuleProject(), editorValidator, changeManager,
                                                               editedKey, onValidationMessage);
                // The group is laid out again so the freshly created children get their sizes.
                CustomMetadataEditor.this.customEditorWrapper.layout(true);
                // Validates right away so the validation message reflects the newly created
                // editor.
                validate();
                // The change manager is optional; when it is null, no change notification is sent.
                if (changeManager != null)
                {
                    changeManager.change();
                }
            }
        });

        // Content editor.
        this.customEditorWrapper = new Group(wrapper, SWT.NONE);
        GridLayoutFactory.fillDefaults().margins(5, 5).applyTo(this.customEditorWrapper);
        // Spanning both columns and grabbing both directions lets the content editor fill the
        // remaining space.
        GridDataFactory.fillDefaults().span(2, 1).grab(true, true).applyTo(this.customEditorWrapper);

        // A null or empty key means a new definition, so the default simple type is used; any
        // other key loads its stored type.
        if (StringUtils.isEmpty(editedKey))
        {
            // The lookup uses this literal label, so it must match a label known to
            // MetadataDefinitionManager.
            final MetadataDefinitionType type = MetadataDefinitionManager.fromLabel("Simple type");
            // A programmatic select does not fire the SWT selection listener, so the editor is
            // created explicitly below.
            selectCorrectComboOption(typeCombo, type);
            this.contentEditor = type.getEditorFactory().create(this.customEditorWrapper, getMuleProject(),
                                                                this.editorValidator, changeManager, editedKey,
                                                                onValidationMessage);
        }
        else
        {
            loadEditingConfiguration();
        }
        this.customEditorWrapper.layout(true);

        return wrapper;

    }

    /**
     * Load the configurations associated to the current editing key.
     */
    private void loadEditingConfiguration()
    {
        // First, we will load the current editing meta data type.
        final ITypesManager typesManager = getMuleProject().getProjectComponent(MetadataTypesManager.class).getTypesManager();
        // Reads the custom metadata model saved under editedKey from the project's types manager.
        // The definition type is derived from this model, not from the combo.
        final MetadataType customMetadataModel = typesManager.getCustomMetadataType(ToolingMetadataKeyBuilder.newKey(editedKey)
                                                                                         .build());
        // Select the correct type base on the loaded type.
        final MetadataDefinitionType correctType = MetadataDefinitionManager.fromMetadata(customMetadataModel);
        // Disposes any existing content editor, which matters when setEditingKey reloads an editor
        // that is already built.
        cleanEditorWrapper();
        selectCorrectComboOption(typeCombo, correctType);
        // Create content viewer and pass the current meta data type.
        this.contentEditor = correctType.getEditorFactory().create(this.customEditorWrapper, getMuleProject(),
                                                                   this.editorValidator, changeManager, editedKey,
                                                                   onValidationMessage);
        this.customEditorWrapper.layout(true);
        // Set the issue to validate so we can allow the user save properly.
        validate();
    }

    /**
     * Select the correct option of the combobox base on the current editing type.
     * 
     * @param typesCombo Combo to check.
     * @param type Current editing type.
     */
    private void selectCorrectComboOption(final Combo typesCombo, final MetadataDefinitionType type)
    {
        // Linear scan that selects the first item equal to the type label. If no item matches, the
        // current selection is left unchanged.
        for (int i = 0; i < typesCombo.getItems().length; ++i)
        {
            final String item = typesCombo.getItem(i);
            if (StringUtils.equals(item, type.getLabel()))
            {
                typesCombo.select(i);
                break;
            }
        }
    }

    /**
     * Fill the {@link Combo} with all available {@link MetadataDefinitionType} labels.
     * 
     * @param rootElement Combo to fill.
     */
    private void fillTypes(final Combo rootElement)
    {
        for (final MetadataDefinitionType type : MetadataDefinitionManager.values())
        {
            rootElement.add(type.getLabel());
        }
    }

    /**
     * Dispose all inner controls of the {@link #customEditorWrapper} if needed.
     */
    private void cleanEditorWrapper()
    {
        // Once the group itself is disposed, there are no children left to remove.
        if (this.customEditorWrapper.isDisposed())
        {
            return;
        }

        final Control[] children = this.customEditorWrapper.getChildren();
        for (final Control control : children)
        {
            // Children that are already disposed are skipped so dispose is not called on them
            // again.
            if (!control.isDisposed())
            {
                control.dispose();
            }
        }

        // Lays the group out after removal so the emptied area is redrawn before new content is
        // added.
        this.customEditorWrapper.layout(true);
    }

    // Getters and Setter

    /**
     * Get the current {@link IMuleProject}.
     * 
     * @return {@link IMuleProject} instance.
     */
    private IMuleProject getMuleProject()
    {
        return this.muleProject;
    }

    @Override
    public MetadataResult getResult()
    {
        // Takes the metadata built by the current content editor, then overwrites its module with
        // the fixed custom-type marker and its key with the content editor's key.
        final MetadataResult result = this.contentEditor.getMetadata();
        // We will set default module name.
        result.setModule("#Custom Type#");
        result.setKey(this.contentEditor.getKey());
        return result;
    }

    @Override
    public IMetadataDefinitionValidator getValidator()
    {
        return this.editorValidator;
    }

    @Override
    public void validate()
    {
        // All validation is delegated to the content editor of the selected type.
        this.contentEditor.validate();
    }

    public void setEditingKey(final String editedKey)
    {
        this.editedKey = editedKey;
        // The validator must get the new key before the reload, because the reload validates and
        // the duplicate check must treat this key as the one being edited rather than as a clash.
        this.editorValidator.setEditedKey(editedKey);
        loadEditingConfiguration();
    }

    @Override
    public boolean setFocus()
    {
        // Focus goes to the type combo, not to the content editor.
        return this.typeCombo.setFocus();
    }

    @Override
    public void applyChanges()
    {
        // Guarded, so applying changes is a no-op while no content editor exists.
        if (this.contentEditor != null)
        {
            this.contentEditor.applyChanges();
        }
    }

    @Override
    public void onRefresh()
    {
        if (this.contentEditor != null)
        {
            this.contentEditor.onRefresh();
        }
    }
}
