/*
 * Presents CSV columns as a flat list of CSVElement entries in a typed tree table and keeps the
 * parsing options from the last accepted example dialog. Columns come from three paths. loadValues
 * turns an object type, or the element type of an array, into one column per field. The
 * load-from-example handler opens LoadFromExampleDialog and replaces the columns with the dialog's
 * field names, each typed as string. The add action creates columns named with the "column_"
 * prefix that use the manager's first type. resetColumnNames renumbers every column, and both
 * tree-driven paths reload the viewer and notify listeners with ADD.
 */
package org.mule.tooling.ui.modules.core.metadata.definition.custom.csv;

import com.google.common.base.CharMatcher;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.namespace.QName;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.mule.metadata.api.model.ArrayType;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectFieldType;
import org.mule.metadata.api.model.ObjectType;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.ui.modules.core.metadata.definition.custom.types.CSVTypesManager;
import org.mule.tooling.ui.widgets.treetable.ContentType;
import org.mule.tooling.ui.widgets.treetable.IActionHandler;
import org.mule.tooling.ui.widgets.treetable.TreeTableEditorPresenter;
import org.mule.tooling.ui.widgets.treetable.TreeTableElement;
import org.mule.tooling.ui.widgets.treetable.TypedTableElement;
import org.mule.tooling.ui.widgets.treetable.TypedTreeEditorPresenter;
import org.mule.tooling.ui.widgets.treetable.TypesManager;

/**
 * Presenter for the CSV tree table editor.
 */
public class CSVTreeEditorPresenter<T extends CSVTreeEditor, Y> extends TypedTreeEditorPresenter<T, Y>
{

    public static final String DEFAULT_COLUMN_PREFIX = "column_";
    private IMuleProject project;
    private String exampleFilePath;
    /**
     * Overwritten with the dialog's value on each accepted example load, as are the other parsing
     * options below.
     */
    private int rowsToIgnore = 0;
    private boolean quotedString;
    private String delimiter;
    private String quoteChar;
    private boolean canEditElementName = true; // Must be editable by default

    /**
     * Default constructor.
     * 
     * @param manager
     */
    public CSVTreeEditorPresenter(final TypesManager<Y> manager, final IMuleProject project)
    {
        super(manager);
        this.project = project;
    }

    protected boolean canEditElementName()
    {
        return canEditElementName;
    }

    @SuppressWarnings("unchecked")
    public void loadValues(final MetadataType metadataType)
    {
        MetadataType elementsMetadataType = metadataType;

        // An array is unwrapped to its element type, so a list of records still yields the
        // record's columns.
        if (metadataType instanceof ArrayType)
        {
            elementsMetadataType = ((ArrayType) metadataType).getType();
        }

        // Any type that is not an object leaves the current columns untouched.
        if (elementsMetadataType instanceof ObjectType)
        {
            final Collection<ObjectFieldType> fields = ((ObjectType) elementsMetadataType).getFields();

            final List<CSVElement<MetadataType>> newElements = new ArrayList<CSVElement<MetadataType>>();
            QName fieldName;

            for (final ObjectFieldType field : fields)
            {
                // The field key's QName becomes the column name.
                fieldName = field.getKey().getName();

                final MetadataType fieldMetadataType = field.getValue();

                // The manager given to the constructor must be a CSVTypesManager, or this cast
                // throws a ClassCastException.
                final ContentType<MetadataType> contentType = ((CSVTypesManager) getManager()).getTypeFromParameterType(fieldMetadataType);
                newElements.add(new CSVElement<MetadataType>(fieldName, contentType));
            }
            // The elements are replaced only after every field is converted. Unlike
            // loadFieldsInTreeTable, this path neither reloads a viewer nor notifies listeners.
            getElements().clear();
            getElements().addAll(newElements);
            // TODO: I am not sure that calling the entire reload will be a good
            // idea, minimal update maybe.
        }
        else
        {
            // do nothing...TODO send warning message to end user
        }
    }

    @Override
    protected void setActions(final T editor, final TreeViewer treeViewer)
    {
        super.setActions(editor, treeViewer);
        // Gives the editor's load-from-example action its handler, bound to this tree viewer.
        editor.setLoadFromFile(createLoadFromFile(treeViewer));
    }

    /**
     * A new column takes the first type in the manager's list; an empty type list makes get(0)
     * throw.
     */
    @SuppressWarnings({
            "rawtypes", "unchecked"
    })
    protected TreeTableElement createElementToAdd(String name)
    {
        // by default, any of the elements in our CSV will have the first available type.
        // @todo: Type our columns in the future based in their contents.
        return new CSVElement<MetadataType>(new QName(name), (ContentType) getManager().getTypes().get(0));
    }

    protected IActionHandler createAddAction(final TreeViewer treeViewer)
    {
        // Naming of added columns is left to the base class, using the "column_" prefix.
        return super.doCreateAddAction(treeViewer, DEFAULT_COLUMN_PREFIX);
    }

    private IActionHandler createLoadFromFile(final TreeViewer treeViewer)
    {
        return new IActionHandler()
        {

            @Override
            public void onActionPerform()
            {

                final LoadFromExampleDialog dialog = new LoadFromExampleDialog(treeViewer.getControl().getShell(),
                                                                               project);

                // Only OK applies anything; on cancel, the columns and stored options stay as they
                // were.
                if (dialog.open() == Window.OK)
                {
                    final List<String> fields = dialog.getFields();
                    setExampleFilePath(dialog.getSelectedFilePath());
                    setRowsToIgnore(dialog.getRowsToIgnoreQty());
                    setQuotedString(dialog.isQuotedStr());
                    setDelimiter(dialog.getDelimiterChar());
                    // The quote character is stored as a one-character string.
                    setQuoteChar(Character.toString(dialog.getQuoteCharacter()));
                    // the dialog was accepted, load the new fields
                    loadFieldsInTreeTable(fields, treeViewer);
                }
            }

        };
    }

    /**
     * Fill and draw fields in the tree table
     * 
     * @param fields
     * @param treeViewer
     */
    public void loadFieldsInTreeTable(final List<String> fields, final TreeViewer treeViewer)
    {

        // An empty field list leaves the existing columns, viewer and listeners untouched.
        if (!fields.isEmpty())
        {
            final List<TypedTableElement<Y>> newElements = new ArrayList<TypedTableElement<Y>>(fields.size());

            // Surrounding double quotes are trimmed from each name, so a header cell written as
            // "id" in quotes becomes id, and every column gets the manager's string type.
            for (final String fieldName : fields)
            {
                // TODO:xmlNameWithoutExtension
                newElements.add(new CSVElement<Y>(new QName(CharMatcher.is('"').trimFrom(fieldName)),
                                                  getManager().getType("string")));
            }

            // clear and remove old elements.
            getElements().clear();
            getElements().addAll(newElements);
            // Refresh the tree.
            this.reload(treeViewer);
            // Expands the refreshed tree two levels deep so the columns are visible.
            treeViewer.expandToLevel(2);
            // Listeners are told ADD even though the whole list was replaced.
            this.notify(TreeTableEditorPresenter.EditorActions.ADD);

        }
    }

    /**
     * Create the elements using a new naming convention <br>
     * YES <b>column_</b>0 <br>
     * YES <b>column_</b>1 <br>
     * ...<br>
     * 
     * @param treeViewer - the treeViewer that needs to be refreshed after elements have been properly modified
     */
    @SuppressWarnings({
            "rawtypes", "unchecked"
    })
    public void resetColumnNames(final TreeViewer treeViewer)
    {
        // Renames the columns in list order; for example, three columns become column_0, column_1
        // and column_2. Each element is cast to TypedTableElement.
        final List<TreeTableElement> elements = getElements();
        int index = 0;
        for (final TreeTableElement treeTableElement : elements)
        {
            final TypedTableElement<MetadataType> field = ((TypedTableElement) treeTableElement);
            field.setName(DEFAULT_COLUMN_PREFIX + index);
            index++;
        }

        // The viewer is reloaded so the new names are shown, then listeners are notified as after
        // a load.
        this.reload(treeViewer);
        treeViewer.expandToLevel(2);
        this.notify(TreeTableEditorPresenter.EditorActions.ADD);
    }

    public boolean isCanEditElementName()
    {
        return canEditElementName;
    }

    public void setCanEditElementName(boolean canEditElementName)
    {
        this.canEditElementName = canEditElementName;
    }

    public String getExampleFilePath()
    {
        return exampleFilePath;
    }

    public void setExampleFilePath(String exampleFilePath)
    {
        this.exampleFilePath = exampleFilePath;
    }

    public int getRowsToIgnore()
    {
        return rowsToIgnore;
    }

    public void setRowsToIgnore(int rowsToIgnore)
    {
        this.rowsToIgnore = rowsToIgnore;
    }

    public boolean isQuotedString()
    {
        return quotedString;
    }

    public void setQuotedString(boolean quotedString)
    {
        this.quotedString = quotedString;
    }

    public String getDelimiter()
    {
        return delimiter;
    }

    public void setDelimiter(String delimiter)
    {
        this.delimiter = delimiter;
    }

    public String getQuoteChar()
    {
        return quoteChar;
    }

    public void setQuoteChar(String quotedChar)
    {
        this.quoteChar = quotedChar;
    }

}
