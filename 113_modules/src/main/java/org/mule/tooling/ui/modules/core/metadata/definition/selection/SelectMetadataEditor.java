/*
 * Extends the base type-selection editor with a "wrap in a collection" checkbox and turns the
 * user's pick into a MetadataResult. createControls adds the checkbox below the inherited
 * controls. Every selection change then rechecks whether the selected type supports collections,
 * enabling the checkbox or clearing and disabling it. getResult reads the module and key and
 * resolves the type through the types manager under the default category. validate reports through
 * the shared OnValidationMessage whether a type with a key is selected.
 */
package org.mule.tooling.ui.modules.core.metadata.definition.selection;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.mule.tooling.client.ToolingMetadataKeyBuilder;
import org.mule.tooling.core.analytics.AnalyticsRecordsFactory;
import org.mule.tooling.core.analytics.Events;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.metadata.utils.MetadataUtils;
import org.mule.tooling.ui.modules.core.metadata.definition.ChangeManager;
import org.mule.tooling.ui.modules.core.metadata.definition.IMetadataDefinitionEditor;
import org.mule.tooling.ui.modules.core.metadata.definition.IMetadataDefinitionValidator;
import org.mule.tooling.ui.modules.core.metadata.definition.MetadataDefinitionConfiguration;
import org.mule.tooling.ui.modules.core.metadata.definition.MetadataResult;
import org.mule.tooling.ui.modules.core.metadata.definition.OnValidationMessage;
import org.mule.tooling.ui.modules.core.metadata.typeSelection.BaseMetadataTypeSelectionEditor;

public class SelectMetadataEditor extends BaseMetadataTypeSelectionEditor implements IMetadataDefinitionEditor {

    /** The wrap element in list checkbox. */
    private Button wrapElementInList;

    /**
     * Instantiates a new select metadata editor.
     * 
     * @param parent
     *            the parent
     * @param muleProject
     *            the mule project
     * @param onValidationMessage
     *            the on validation message
     * @param changeManager
     *            the change manager
     */
    public SelectMetadataEditor(Composite parent, IMuleProject muleProject, OnValidationMessage onValidationMessage, ChangeManager changeManager) {
        super(parent, muleProject, onValidationMessage, changeManager);
    }

    /*
     * (non-Javadoc)
     * @see org.mule.tooling.ui.modules.core.metadata.typeSelection.BaseMetadataTypeSelectionEditor#createControls(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected void createControls(Composite parent) {
        // The base controls are built first, so the checkbox row sits after them; the wrapper
        // grabs horizontal space only, keeping the row at its natural height.
        super.createControls(parent);
        Composite listWrapper = new Composite(parent, SWT.NONE);
        GridLayoutFactory.fillDefaults().applyTo(listWrapper);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(listWrapper);
        // updateWrapInListCheckbox and getResult both dereference this field, so they rely on
        // createControls having run first.
        wrapElementInList = new Button(listWrapper, SWT.CHECK);
        wrapElementInList.setText("Wrap element in a collection");
        GridDataFactory.fillDefaults().applyTo(wrapElementInList);
    }

    /*
     * (non-Javadoc)
     * @see org.mule.tooling.ui.modules.core.metadata.typeSelection.BaseMetadataTypeSelectionEditor#onSelectionChanged(org.eclipse.jface.viewers.SelectionChangedEvent)
     */
    @Override
    protected void onSelectionChanged(SelectionChangedEvent event) {
        // The base handling runs first; the checkbox state is then recomputed from
        // getSelectedModel.
        super.onSelectionChanged(event);
        updateWrapInListCheckbox();
    }

    /**
     * Update wrap in list checkbox.
     */
    private void updateWrapInListCheckbox() {
        MetadataDefinitionConfiguration selection = getSelectedModel();
        // A null selection is treated the same as a type without collection support.
        boolean supportCollections = selection != null && MetadataUtils.supportCollections(selection.getMetadataType());
        if (!supportCollections) {
            // Unchecking before disabling means a type that cannot be a collection never leaves a
            // stale true in the isCollection flag of getResult.
            wrapElementInList.setSelection(false);
            wrapElementInList.setEnabled(false);
        } else {
            wrapElementInList.setEnabled(true);
        }
    }

    /*
     * (non-Javadoc)
     * @see org.mule.tooling.ui.modules.core.metadata.definition.IMetadataDefinitionEditor#getValidator()
     */
    @Override
    public IMetadataDefinitionValidator getValidator() {
        return new MetadataSelectionValidator();
    }

    /*
     * (non-Javadoc)
     * @see org.mule.tooling.ui.modules.core.metadata.definition.IMetadataDefinitionEditor#getResult()
     */
    @Override
    public MetadataResult getResult() {
        // The collection flag is always copied, but module, key and type are set only when both
        // are non-blank; for example key "Order" with a blank module yields a result carrying just
        // the collection flag.
        MetadataResult result = MetadataResult.createEmpty();
        result.setIsCollection(wrapElementInList.getSelection());
        String module = getModule();
        String selectedKey = getKey();
        if (StringUtils.isNotBlank(selectedKey) && StringUtils.isNotBlank(module)) {
            // The "#Default Category#" literal is the same category DeleteAction uses when
            // removing a non-custom type.
            result.setMetadataType(getTypesManager().getMetadataType(module, "#Default Category#", ToolingMetadataKeyBuilder.newKey(selectedKey).build()));
            result.setModule(module);
            result.setKey(selectedKey);
        }
        return result;
    }

    /*
     * (non-Javadoc)
     * @see org.mule.tooling.ui.modules.core.metadata.definition.IMetadataDefinitionEditor#validate()
     */
    @Override
    public void validate() {
        // A selected model whose key is null counts as no selection, so the "Type selection is
        // needed" message is shown.
        if (getSelectedModel() != null && getSelectedModel().getKey() != null){
            getOnValidationMessage().clear();
        }else{
            getOnValidationMessage().setValidationMessage("Type selection is needed");
        }
    }

    /*
     * (non-Javadoc)
     * @see org.mule.tooling.ui.modules.core.metadata.definition.IMetadataDefinitionEditor#applyChanges()
     */
    @Override
    public void applyChanges() {
        applyChangesInEditor();
    }

    /*
     * (non-Javadoc)
     * @see org.mule.tooling.ui.modules.core.metadata.definition.IMetadataDefinitionEditor#onRefresh()
     */
    @Override
    public void onRefresh() {
        // Empty
    }
    
    @Override
    public void trackCustomType(MetadataResult metadata) {
        // Guards against a null result or a result without a type, since the format id is read
        // through the type.
        if(metadata != null && metadata.getMetadataType() != null) {
            // Sends one analytics record for the custom-type event, tagged with the type's
            // metadata format id under "customType".
            AnalyticsRecordsFactory.single(Events.CUSTOM_TYPE_USED).addMetadata("customType", metadata.getMetadataType().getMetadataFormat().getId()).track();
        }
    }
    

}
