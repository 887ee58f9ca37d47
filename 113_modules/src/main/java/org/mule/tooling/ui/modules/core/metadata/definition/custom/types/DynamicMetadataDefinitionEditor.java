/*
 * Lets the user define a custom dynamic metadata type as a tree of named, typed fields, and turns
 * it into a Java-format metadata type built on Map objects. A read-only combo chooses whether the
 * root is a single element or a list of elements, and a tree-table presenter holds the field rows.
 * The constructor builds both controls and seeds them from the metadata cached under the previous
 * key; every presenter action triggers validation. calculateMetadata walks the rows recursively
 * through fillChildren and fillComplexChildren and maps each leaf's metadata type onto a builder
 * with a visitor, while doValidate checks the key before asking for the built metadata.
 */
package org.mule.tooling.ui.modules.core.metadata.definition.custom.types;

import java.util.List;
import java.util.Map;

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
import org.mule.metadata.api.annotation.TypeAnnotation;
import org.mule.metadata.api.builder.ArrayTypeBuilder;
import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.builder.ObjectFieldTypeBuilder;
import org.mule.metadata.api.builder.ObjectTypeBuilder;
import org.mule.metadata.api.model.ArrayType;
import org.mule.metadata.api.model.BinaryType;
import org.mule.metadata.api.model.BooleanType;
import org.mule.metadata.api.model.DateTimeType;
import org.mule.metadata.api.model.DateType;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.NumberType;
import org.mule.metadata.api.model.ObjectType;
import org.mule.metadata.api.model.StringType;
import org.mule.metadata.api.visitor.MetadataTypeVisitor;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.ui.modules.core.metadata.definition.ChangeManager;
import org.mule.tooling.ui.modules.core.metadata.definition.IMetadataDefinitionValidator;
import org.mule.tooling.ui.modules.core.metadata.definition.MetadataResult;
import org.mule.tooling.ui.modules.core.metadata.definition.OnValidationMessage;
import org.mule.tooling.ui.modules.core.metadata.definition.custom.dynamic.DynamicTableElement;
import org.mule.tooling.ui.modules.core.metadata.definition.custom.dynamic.DynamicTreeEditorPresenter;
import org.mule.tooling.ui.modules.core.metadata.definition.custom.dynamic.DynamicTypesManager;
import org.mule.tooling.ui.modules.core.metadata.definition.custom.dynamic.model.ComplexDynamicObject;
import org.mule.tooling.ui.modules.core.metadata.definition.custom.dynamic.model.DynamicObject;
import org.mule.tooling.ui.modules.core.metadata.definition.custom.dynamic.model.ElementDynamicObject;
import org.mule.tooling.ui.modules.core.metadata.definition.custom.dynamic.model.ElementListDynamicObject;
import org.mule.tooling.ui.modules.core.metadata.definition.custom.dynamic.model.SimpleListDynamicObject;
import org.mule.tooling.ui.widgets.treetable.TreeTableEditorPresenter;
import org.mule.tooling.ui.widgets.treetable.TreeTableEditorPresenter.EditorActions;
import org.mule.tooling.ui.widgets.treetable.TreeTableEditorPresenter.TreeTableEditorListener;
import org.mule.tooling.ui.widgets.treetable.TreeTableElement;
import org.mule.tooling.ui.widgets.treetable.TypedTreeEditor;

public class DynamicMetadataDefinitionEditor extends BaseMetadataDefinitionEditor {

    public static final String ROOT_TYPE_LABEL = "Type";

    /**
     * Tree-table widget that shows the field rows; it is created in createControl and bound to the
     * presenter there.
     */
    private TypedTreeEditor typedEditor;
    /**
     * Owns the field rows that calculateMetadata reads; it is seeded with the previously cached
     * object type, if there is one.
     */
    private DynamicTreeEditorPresenter typedEditorPresenter;
    /**
     * Offers two ComplexDynamicObject choices: index 0 is a single element and index 1 is a list
     * of elements.
     */
    private ComboViewer rootTypeViewer;

    public DynamicMetadataDefinitionEditor(Composite parent,
                                           IMuleProject project,
                                           IMetadataDefinitionValidator editorValidator,
                                           ChangeManager changeManager,
                                           String previousKey,
                                           OnValidationMessage onValidationMessage) {

        super(parent,
              project,
              editorValidator,
              changeManager,
              previousKey,
              onValidationMessage);
        // Builds the root-type combo and the field tree at once, so both exist before any
        // validation or metadata call reaches them.
        this.createControl(this);
    }

    @Override
    public MetadataResult calculateMetadata() {
        // A blank key or an empty field list is returned as a failed result with a message, rather
        // than as an empty type.
        if (StringUtils.isBlank(getKey())) {
            return MetadataResult.from("Root id is empty");
        }

        List<TreeTableElement> elements = typedEditorPresenter.getElements();

        if (elements.isEmpty()) {
            return MetadataResult.from("Field list is empty");
        }

        // Example: key "Order" with a list root, a number row "id" and a complex list row "items"
        // holding a string row "sku" gives an array of Map objects with id as a number and items
        // as an array of Map objects with sku as a string. Any exception raised while building
        // becomes a failed result that carries its message.
        try {

            final BaseTypeBuilder builder = BaseTypeBuilder.create(MetadataFormat.JAVA);
            String name = getKey();
            ComplexDynamicObject selectedRootType = getSelectedRootType();
            // A list root wraps the Map object in an array type; a single root is the Map object
            // itself.
            if (selectedRootType.isList()) {
                final ArrayTypeBuilder listBuilder = builder.arrayType();
                final ObjectTypeBuilder ofDynamicObject =
                        listBuilder.id(name).id("List").of().objectType().id(Map.class.getName());
                // The rows are copied into a DynamicTableElement array because fillChildren casts
                // each row to that type to reach its model.
                fillChildren(ofDynamicObject, elements.toArray(new DynamicTableElement[elements.size()]));
            } else {
                final ObjectTypeBuilder createDynamicObject = builder.objectType().id(Map.class.getName());
                fillChildren(createDynamicObject, elements.toArray(new DynamicTableElement[elements.size()]));
            }
            return MetadataResult.from(builder.build());
        } catch (Exception e) {
            return MetadataResult.from("Error creating metadata... \n" + e.getLocalizedMessage());
        }
    }

    /**
     * Adds one field per row to the given object builder, keyed by the row name. Complex rows
     * recurse through fillComplexChildren, but a complex row with no children adds no field and
     * drops out of the result. Simple-list rows become arrays of the row's simple type, and every
     * other row becomes a field of that type.
     */
    private void fillChildren(ObjectTypeBuilder createDynamicObject, TreeTableElement[] children) {
        for (TreeTableElement treeTableElement : children) {
            String eName = treeTableElement.getName();
            final DynamicObject value = (DynamicObject) ((DynamicTableElement) treeTableElement).getType().getModel();
            if (value instanceof ComplexDynamicObject) {
                TreeTableElement[] deeperChildren = treeTableElement.getChildren();
                if (deeperChildren != null && deeperChildren.length > 0) {
                    fillComplexChildren((ComplexDynamicObject) value, eName, createDynamicObject, deeperChildren);
                }
            } else if (value instanceof SimpleListDynamicObject) {
                final ObjectFieldTypeBuilder fieldBuilder = createDynamicObject.addField();
                fieldBuilder.key(eName);
                final BaseTypeBuilder ofType = fieldBuilder.value().arrayType().of();
                setBuilderTypeForField(value, ofType);
            } else {
                final ObjectFieldTypeBuilder fieldBuilder = createDynamicObject.addField();
                fieldBuilder.key(eName);
                final BaseTypeBuilder ofType = fieldBuilder.value();
                setBuilderTypeForField(value, ofType);
            }
        }
    }

    /**
     * Sets the field's type on ofType from the metadata type of the row's model, using a visitor
     * so each kind calls its matching builder method. Boolean, date-time, date, number and string
     * are mapped here, and numbers also carry over their TypeAnnotation.
     */
    private void setBuilderTypeForField(DynamicObject value, final BaseTypeBuilder ofType) {
        value.getType().accept(new MetadataTypeVisitor() {

            @Override
            public void visitBinaryType(BinaryType binaryType) {
                defaultVisit(binaryType);
            }

            @Override
            public void visitBoolean(BooleanType booleanType) {
                ofType.booleanType();
            }

            @Override
            public void visitDateTime(DateTimeType dateTimeType) {
                ofType.dateTimeType();
            }

            @Override
            public void visitDate(DateType dateType) {
                ofType.dateType();
            }

            @Override
            public void visitNumber(NumberType numberType) {
                ofType.numberType().with(numberType.getAnnotation(TypeAnnotation.class).get());
            }

            @Override
            public void visitString(StringType stringType) {
                ofType.stringType();
            }
        });
    }

    /**
     * Returns true only when the type cached for the key is an array; a missing or non-array entry
     * counts as a single element. It preselects the root-type combo.
     */
    private boolean isListOfElements(String key) {
        MetadataType customMetadata = getMetadataTypeFromCache(key);
        if (customMetadata instanceof ArrayType) {
            return true;
        }
        return false;
    }

    /**
     * Returns the object type cached under the key and unwraps an array to its item type, so both
     * root kinds load the same field rows; anything that is not an object type gives null.
     */
    private ObjectType getMetaDataModel(String key) {
        MetadataType customMetadata = getMetadataTypeFromCache(key);
        if (customMetadata instanceof ArrayType) {
            customMetadata = ((ArrayType) customMetadata).getType();
        }
        if (customMetadata instanceof ObjectType) {
            return (ObjectType) customMetadata;
        }
        return null;
    }

    /**
     * Adds a field named after the complex row whose value is a Map object, wrapped in an array
     * when the row is a list, and fills that object from the row's children by recursing into
     * fillChildren.
     */
    private void fillComplexChildren(ComplexDynamicObject value,
                                     String valueName,
                                     ObjectTypeBuilder createDynamicObject,
                                     TreeTableElement[] deeperChildren) {
        if (value.isList()) {
            final ObjectFieldTypeBuilder fieldBuilder = createDynamicObject.addField();
            fieldBuilder.key(valueName);
            final ObjectTypeBuilder innerObject = fieldBuilder.value().arrayType().of().objectType().id(Map.class.getName());
            fillChildren(innerObject, deeperChildren);
        } else {
            final ObjectFieldTypeBuilder fieldBuilder = createDynamicObject.addField();
            fieldBuilder.key(valueName);
            final ObjectTypeBuilder innerObject = fieldBuilder.value().objectType().id(Map.class.getName());
            fillChildren(innerObject, deeperChildren);
        }
    }

    /**
     * Returns the first selected combo entry. createKey sets an initial selection, and the combo
     * input holds only ComplexDynamicObject entries, which is what the cast relies on.
     */
    private ComplexDynamicObject getSelectedRootType() {
        final StructuredSelection selection = (StructuredSelection) rootTypeViewer.getSelection();
        return (ComplexDynamicObject) selection.getFirstElement();
    }

    /**
     * Builds a two-column row that holds the label and the root-type combo.
     */
    @Override
    protected void createKey(Composite parent) {
        final Composite keyWrapper = new Composite(parent, SWT.NONE);
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(keyWrapper);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(keyWrapper);

        final Label typeLabel = new Label(keyWrapper, SWT.NONE);
        GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).applyTo(typeLabel);
        typeLabel.setText(ROOT_TYPE_LABEL);

        rootTypeViewer = new ComboViewer(keyWrapper, SWT.READ_ONLY);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(rootTypeViewer.getControl());
        rootTypeViewer.setContentProvider(ArrayContentProvider.getInstance());
        rootTypeViewer.setLabelProvider(new LabelProvider() {

            @Override
            public String getText(Object element) {
                if (element instanceof DynamicObject) {
                    return ((DynamicObject) element).getLabel();
                }
                return super.getText(element);
            }

        });
        // Index 1 is selected when the previously stored type was an array, so a list definition
        // reopens as a list.
        DynamicObject[] input = new ComplexDynamicObject[] {new ElementDynamicObject(), new ElementListDynamicObject()};
        rootTypeViewer.setInput(input);
        rootTypeViewer.setSelection(new StructuredSelection(input[isListOfElements(getPreviousKey()) ? 1 : 0]));
        // The listener is added after the initial selection, so preselecting the stored root type
        // is not recorded as a change.
        rootTypeViewer.addSelectionChangedListener(new ISelectionChangedListener() {

            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                recordChange();
            }
        });
    }

    /**
     * Lays out the key row above the field tree, which takes the remaining space.
     */
    protected void createControl(Composite parent) {
        GridLayoutFactory.fillDefaults().applyTo(parent);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(parent);

        createKey(parent);

        typedEditor = new TypedTreeEditor(parent);
        GridLayoutFactory.fillDefaults().applyTo(typedEditor);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(typedEditor);

        // With no previous key, the presenter starts without stored metadata.
        ObjectType previousMetadata = getPreviousKey() != null ? getMetaDataModel(getPreviousKey()) : null;

        typedEditorPresenter = new DynamicTreeEditorPresenter(DynamicTypesManager.newInstance(), previousMetadata);
        // Every presenter action revalidates, but LOAD is kept out of recordChange so that filling
        // in the stored rows does not count as a user edit.
        typedEditorPresenter.addListener(new TreeTableEditorListener() {

            @Override
            public void actionPerformed(EditorActions action) {
                validate();
                if (!EditorActions.LOAD.equals(action)) {
                    recordChange();
                }
            }
        });
        typedEditorPresenter.handle(typedEditor);
    }

    /**
     * Checks in order: a blank key, then a key the validator rejects, both of which show the
     * validator's "Type Id" message, and then the built metadata, whose failure message is shown.
     * The message is cleared only when all three pass.
     */
    @Override
    public void doValidate() {
        if (StringUtils.isBlank(getKey())) {
            getOnValidationMessage().setValidationMessage(getEditorValidator().getValidationMessage("#Custom Type#", getKey(),
                                                                                                    "Type Id"));
        } else {
            boolean validKey = getEditorValidator().isValidKey("#Custom Type#", getKey());
            if (!validKey) {
                getOnValidationMessage().setValidationMessage(getEditorValidator().getValidationMessage("#Custom Type#",
                                                                                                        getKey(),
                                                                                                        "Type Id"));
            } else {
                MetadataResult metadataResult = getMetadata();
                if (!metadataResult.isValid()) {
                    getOnValidationMessage().setValidationMessage(metadataResult.getMessage());
                } else {
                    getOnValidationMessage().clear();
                }
            }
        }
    }

}
