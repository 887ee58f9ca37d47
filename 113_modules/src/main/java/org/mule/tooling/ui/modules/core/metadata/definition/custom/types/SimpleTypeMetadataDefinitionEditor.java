/*
 * Provides an editor where the user defines a custom type as one of six simple types, picked from
 * a read-only combo next to the key field that the base editor supplies. The constructor fills the
 * type list, builds the controls, then restores the selection stored in the cache for a previously
 * edited key, or defaults to String. Each later pick records a change. calculateMetadata turns the
 * picked entry's id into a simple metadata type, and doValidate checks the key before it checks
 * that metadata.
 */
package org.mule.tooling.ui.modules.core.metadata.definition.custom.types;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.model.ArrayType;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.SimpleType;
import org.mule.tooling.client.metadata.MetadataTypeProxy;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.metadata.datasense.SimpleTypeMetadataTypeUtils;
import org.mule.tooling.ui.modules.core.metadata.definition.ChangeManager;
import org.mule.tooling.ui.modules.core.metadata.definition.IMetadataDefinitionValidator;
import org.mule.tooling.ui.modules.core.metadata.definition.MetadataResult;
import org.mule.tooling.ui.modules.core.metadata.definition.OnValidationMessage;
import org.mule.tooling.ui.modules.core.metadata.definition.custom.dynamic.model.DynamicObject;
import org.mule.tooling.ui.widgets.treetable.ContentType;
import org.mule.tooling.ui.widgets.util.ThemeUtils;

public class SimpleTypeMetadataDefinitionEditor extends BaseMetadataDefinitionEditor {

    private static final String                     SIMPLE_METADATA_EDITOR_CSS_CLASS_ID = "org-mule-tooling-ui-modules-core-SimpleTypeMetadataDefinitionEditor";
    /**
     * Fixed choices shown in the combo, in display order; index 0 (String) is both the default
     * selection and the fallback for an unknown cached type.
     */
    private final List<ContentType<MetadataType>>   types                               = new ArrayList<>();
    /**
     * Assigned in createControl and null before it runs.
     */
    private ComboViewer                             typeViewer;

    public SimpleTypeMetadataDefinitionEditor(Composite parent, IMuleProject project, IMetadataDefinitionValidator editorValidator,
                                              ChangeManager changeManager, String previousKey, OnValidationMessage currentValidationMessage) {
        super(parent, project, editorValidator, changeManager, previousKey, currentValidationMessage);
        // Must run before createControl, because the combo input and the default selection in
        // loadEdited both read this list.
        initializeTypes();
        createControl(this);
        ThemeUtils.setCssClassAndId(this, SIMPLE_METADATA_EDITOR_CSS_CLASS_ID, SIMPLE_METADATA_EDITOR_CSS_CLASS_ID);
    }

    private void initializeTypes() {
        BaseTypeBuilder typeBuilder = new BaseTypeBuilder(MetadataFormat.JAVA);
        // Each entry holds a label, an id and a proxied model. The id is what calculateMetadata
        // passes to buildSimpleType, and the model is what getTypeFromDataType compares by equals.
        types.add(new ContentType<MetadataType>("String", "string", MetadataTypeProxy.proxying(typeBuilder.stringType().build(), new HashMap<>())));
        types.add(new ContentType<MetadataType>("Number", "number", MetadataTypeProxy.proxying(typeBuilder.numberType().build(), new HashMap<>())));
        types.add(new ContentType<MetadataType>("Integer", "integer",
                                                MetadataTypeProxy.proxying(typeBuilder.numberType().integer().build(), new HashMap<>())));
        types.add(new ContentType<MetadataType>("Boolean", "boolean", MetadataTypeProxy.proxying(typeBuilder.booleanType()
                .build(), new HashMap<>())));
        types.add(new ContentType<MetadataType>("Date", "date-only", MetadataTypeProxy.proxying(typeBuilder.dateType().build(), new HashMap<>())));
        types.add(new ContentType<MetadataType>("DateTime", "datetime", MetadataTypeProxy.proxying(typeBuilder.dateTimeType()
                .build(), new HashMap<>())));
    }

    /**
     * Unwraps an array only for the check and returns the original type. For example, an array of
     * strings comes back as the array itself, while an object type gives null.
     */
    @Override
    protected MetadataType filterMetadataType(MetadataType metadataType) {
        MetadataType temp = metadataType;
        if (temp instanceof ArrayType) {
            temp = ((ArrayType) metadataType).getType();
        }
        if (temp instanceof SimpleType) {
            return metadataType;
        }
        return null;
    }

    @Override
    public MetadataResult calculateMetadata() {
        try {
            StructuredSelection selection = (StructuredSelection) typeViewer.getSelection();
            if (!selection.isEmpty()) {
                ContentType<MetadataType> selectedMetadataType = (ContentType<MetadataType>) selection.getFirstElement();
                return MetadataResult.from(SimpleTypeMetadataTypeUtils.buildSimpleType(selectedMetadataType.getId()));
            }
            return MetadataResult.from("Type is not selected");

        } catch (Exception e) {
            return MetadataResult.from("Error creating metadata... \n" + e.getLocalizedMessage());
        }
    }

    protected void createControl(final Composite parent) {
        GridLayoutFactory.fillDefaults().applyTo(parent);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(parent);
        Composite keyWrapper;

        // The key field comes first; the two-column wrapper below it holds the "Type" label and
        // the combo.
        this.createKey(parent);
        keyWrapper = new Composite(parent, SWT.NONE);
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(keyWrapper);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(keyWrapper);

        Label lblDescription = new Label(keyWrapper, SWT.NONE);
        GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).applyTo(lblDescription);
        lblDescription.setText("Type");
        // Read-only, so the user can only choose one of the listed types.
        typeViewer = new ComboViewer(keyWrapper, SWT.READ_ONLY);
        GridDataFactory.fillDefaults().grab(true, false).align(SWT.BEGINNING, SWT.CENTER).applyTo(typeViewer.getControl());
        typeViewer.setContentProvider(ArrayContentProvider.getInstance());
        typeViewer.setLabelProvider(new LabelProvider() {

            @Override
            public String getText(Object element) {
                // Other elements fall back to the default label text.
                if (element instanceof DynamicObject) {
                    return ((ContentType<?>) element).getLabel();
                }
                return super.getText(element);
            }
        });
        typeViewer.setInput(types);
        // Runs before the listener is added, so restoring the initial selection does not record a
        // change.
        loadEdited();
        typeViewer.addSelectionChangedListener(new ISelectionChangedListener() {

            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                // Each selection made after setup is passed on through recordChange.
                recordChange();
            }

        });
    }

    private void loadEdited() {
        // Restores the earlier choice only when a previous key is set and the cache holds a type
        // for it; otherwise String is selected. A cached type that matches no entry also ends up
        // as String, through getTypeFromDataType.
        if (StringUtils.isNotBlank(getPreviousKey())) {
            MetadataType metadataFromCache = this.getMetadataTypeFromCache(this.getPreviousKey());
            if (metadataFromCache != null) {
                ContentType<MetadataType> contentType = getTypeFromDataType(metadataFromCache);
                typeViewer.setSelection(new StructuredSelection(contentType));
            } else {
                selectDefaultType();
            }
        } else {
            selectDefaultType();
        }

    }

    private void selectDefaultType() {
        typeViewer.setSelection(new StructuredSelection(types.get(0)));
    }

    /**
     * Matches by equals against the proxied models in the list, falling back to the first entry
     * (String) when nothing is equal.
     */
    private ContentType<MetadataType> getTypeFromDataType(MetadataType metadataType) {
        for (ContentType<MetadataType> contentType : types) {
            if (contentType.getModel().equals(metadataType)) {
                return contentType;
            }
        }
        return types.get(0);
    }

    @Override
    public void doValidate() {
        if (StringUtils.isBlank(getKey())) {
            this.getOnValidationMessage().setValidationMessage(
                                        getEditorValidator().getValidationMessage("#Custom Type#", getKey(), "Type Id"));
        } else {
            boolean validKey = getEditorValidator().isValidKey("#Custom Type#", getKey());
            if (!validKey) {
                this.getOnValidationMessage().setValidationMessage(
                                            getEditorValidator().getValidationMessage("#Custom Type#", getKey(), "Type Id"));
            } else {
                MetadataResult metadataResult = getMetadata();
                if (!metadataResult.isValid()) {
                    this.getOnValidationMessage().setValidationMessage(metadataResult.getMessage());
                } else {
                    this.getOnValidationMessage().clear();
                }
            }
        }

    }
}
