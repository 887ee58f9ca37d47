/*
 * Loads the columns of an Excel sheet's object type into flat table rows and creates new column
 * rows for the editor. Each field of the sheet type becomes an ExcelElement named by the field's
 * key and typed by the manager's mapping of the field's value type. Added columns get the
 * manager's first type and names prefixed with "column_".
 */
package org.mule.tooling.ui.modules.core.metadata.definition.custom.types;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import org.eclipse.jface.viewers.TreeViewer;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectFieldType;
import org.mule.metadata.api.model.ObjectType;
import org.mule.tooling.ui.widgets.treetable.ContentType;
import org.mule.tooling.ui.widgets.treetable.IActionHandler;
import org.mule.tooling.ui.widgets.treetable.TreeTableElement;
import org.mule.tooling.ui.widgets.treetable.TypedTableElement;
import org.mule.tooling.ui.widgets.treetable.TypedTreeEditor;
import org.mule.tooling.ui.widgets.treetable.TypedTreeEditorPresenter;
import org.mule.tooling.ui.widgets.treetable.TypesManager;

/**
 * Handle a {@link TypedTreeEditor} for Excel mule metadata definitions
 */
public class ExcelEditorPresenter extends TypedTreeEditorPresenter<TypedTreeEditor, MetadataType> {

    public ExcelEditorPresenter(TypesManager<MetadataType> manager) {
        super(manager);
    }

    /**
     * Rows are replaced only when the sheet yields at least one column; a null or fieldless sheet
     * leaves the current rows as they are.
     */
    public void loadValues(ObjectType sheetMetadata) {
        List<TypedTableElement<MetadataType>> elements = new ArrayList<TypedTableElement<MetadataType>>();
        List<ObjectFieldType> columnMetadataFields = getColumnMetadataFields(sheetMetadata);
        for (ObjectFieldType colMetaDataField : columnMetadataFields) {
            QName qname = colMetaDataField.getKey().getName();
            MetadataType colMetaDataModel = colMetaDataField.getValue();
            ContentType<MetadataType> type = getManager().getTypeFromParameterType(colMetaDataModel);
            TypedTableElement<MetadataType> element = new ExcelElement<MetadataType>(qname, type);
            elements.add(element);
        }
        if (!elements.isEmpty()) {
            getElements().clear();
            getElements().addAll(elements);
        }
    }

    @Override
    protected TreeTableElement createElementToAdd(String name) {
        // Uses the first type the manager offers as the default for a new column, so the manager
        // must list at least one type.
        ContentType<MetadataType> contentType = getManager().getTypes().get(0);
        return new ExcelElement<MetadataType>(new QName(name), contentType);
    }

    /**
     * Copies the sheet's fields into a new list and returns an empty list for a null sheet, so
     * loadValues needs no null check.
     */
    private List<ObjectFieldType> getColumnMetadataFields(ObjectType sheetMetadata) {
        List<ObjectFieldType> columnFields = Lists.newArrayList();
        if (sheetMetadata != null) {
            columnFields.addAll(sheetMetadata.getFields());
        }
        return columnFields;
    }

    @Override
    protected IActionHandler createAddAction(final TreeViewer treeViewer) {
        return doCreateAddAction(treeViewer, "column_");
    }

}
