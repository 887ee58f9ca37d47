/*
 * Builds an SWT composite with a label, add and delete toolbar actions and an editable JFace table
 * of database statement parameters. The table input is a PropertyCollectionMap whose nested
 * collections are keyed by an in, out or inout prefix followed by ";" and a number. The content
 * provider turns each matching entry into a ParamElement that wraps that nested map, so cell edits
 * write straight into the input. Callers load rows with setInput, the user edits them, and saveTo
 * copies every non-empty entry into a target map. Changing a row's direction re-keys its entry and
 * replaces the viewer input with a sorted copy.
 */
package org.mule.tooling.ui.modules.database.editor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.Predicate;
import org.apache.commons.lang.StringUtils;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.ComboBoxViewerCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.FocusCellOwnerDrawHighlighter;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.TableViewerFocusCellManager;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.ToolBar;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.decorator.PropertiesMap;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;
import org.mule.tooling.ui.MuleImages;
import org.mule.tooling.ui.modules.internal.database.ParametersComparator;
import org.mule.tooling.ui.widgets.util.WidgetUtils;

/**
 * Composite which displays a table to handle both In/Out parameters
 */
public class ParametersTable extends Composite {

	/**
	 * Key prefixes that mark parameter collections. getParamElements matches keys against them
	 * with startsWith, and the add action appends ";" and a timestamp to the in prefix.
	 */
	protected static final String IN_PARAM_PREFIX = "@http://www.garletia.org/schema/mule/db/in-param";
    protected static final String OUT_PARAM_PREFIX = "@http://www.garletia.org/schema/mule/db/out-param";
    protected static final String INOUT_PARAM_PREFIX = "@http://www.garletia.org/schema/mule/db/inout-param";
    public static final String GLOBAL_TEMPLATE_IN_PARAM_PREFIX = "@http://www.garletia.org/schema/mule/db/template-in-param";

    /**
     * A parameter's direction. It can be built from a bare key prefix, as the content provider
     * does, or from an enum name such as "OUT", which is what the combo editor supplies.
     */
    protected static enum ParamType {
        IN, OUT, INOUT;

        /**
         * Matches only a whole prefix or an exact enum name. A full key with its ";number" suffix
         * matches nothing, so callers pass the bare prefix constant. Any other string, including
         * null, throws IllegalArgumentException.
         */
        public static ParamType fromString(String string) {
            if (IN_PARAM_PREFIX.equals(string) || IN.name().equals(string)) {
                return IN;
            } else if (OUT_PARAM_PREFIX.equals(string) || OUT.name().equals(string)) {
                return OUT;
            } else if (INOUT_PARAM_PREFIX.equals(string) || INOUT.name().equals(string)) {
                return INOUT;
            } else {
                throw new IllegalArgumentException("No type defined for string: \"" + string + "\"");
            }
        }

        /**
         * Inverse of fromString for prefixes. Any value other than IN or OUT falls through to the
         * inout prefix.
         */
        public String getPrefix() {
            if (equals(IN)) {
                return IN_PARAM_PREFIX;
            } else if (equals(OUT)) {
                return OUT_PARAM_PREFIX;
            } else {
                return INOUT_PARAM_PREFIX;
            }
        }
    }

    /** The tableViewer which displays the parameters. */
    protected ParametersTableViewer tableViewer;

    /**
     * When true, the label reads "Parameters:" and an IN/OUT column is added. When false, only the
     * name and value columns are built, plus any extra ones.
     */
    private boolean showParameterType;

    /**
     * The toolbar which contains the parameters actions
     */
    private ToolBarManager toolbarManager;

    /**
     * Action to be attached when a parameter is deleted.
     */
    private Action deleteAction;
    /**
     * Extra column builders that run after the built-in columns, so their columns sit to the
     * right. Null when the caller passes null explicitly; with no arguments this is an empty
     * array.
     */
    private ColumnCreator[] columnCreators;

    /**
     * Constructor.
     * @param parent
     *            the parent composite
     * @param showsType
     * @param columnCreators
     */
    public ParametersTable(Composite parent, boolean showsType, ColumnCreator... columnCreators) {
        super(parent, SWT.NONE);
        GridLayoutFactory.swtDefaults().numColumns(1).equalWidth(true).applyTo(this);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false).applyTo(this);
        // Both fields must be set before createControls, because the label text reads
        // showParameterType and createTable reads columnCreators.
        this.showParameterType = showsType;
        this.columnCreators = columnCreators;
        // create controls
        createControls(this);
    }

    /**
     * The toolbar is created first so it lays out above the table in the one-column grid. Its
     * actions look up tableViewer only inside run(), so the viewer need not exist yet.
     */
    private void createControls(Composite parent) {
        createToolbarManager(parent);
        createTable(parent);
    }

    /**
     * Create the composite which contains the toolbar and the add/remove actions.
     * @param parentComposite
     *            the parent composite.
     */
    protected void createToolbarManager(Composite parentComposite) {

        Composite toolbarComposite = new Composite(parentComposite, SWT.NONE);
        GridLayoutFactory.swtDefaults().numColumns(4).equalWidth(false).applyTo(toolbarComposite);

        // Takes the spare width of the row, which pushes the toolbar to the right of the label.
        Label dynamicStatementParameters = new Label(toolbarComposite, SWT.LEFT);
        dynamicStatementParameters.setText(showParameterType?"Parameters:":"Input parameters:");
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false)
                .hint(WidgetUtils.getHintForLabel(dynamicStatementParameters)).applyTo(dynamicStatementParameters);

        ToolBar toolbar = new ToolBar(toolbarComposite, SWT.NONE);
        toolbarManager = new ToolBarManager(toolbar);

        // Add parameter
        Action add = createAddAction();
        toolbarManager.add(add);

        // Delete parameter
        deleteAction = new Action() {

            // Acts on the first selected row alone. Its entry is removed from the input map by
            // key, and the row is removed from the viewer without a full refresh. The selection
            // listener enables this action only while the selection is non-empty, so firstElement
            // is present when it runs.
            public void run() {
                IStructuredSelection selection = (IStructuredSelection) tableViewer.getSelection();
                ParamElement firstElement = (ParamElement) selection.getFirstElement();
                PropertyCollectionMap input = (PropertyCollectionMap) tableViewer.getInput();
                input.removePropertyCollection(firstElement.getPropMapName());
                tableViewer.remove(firstElement);
            }
        };

        // Starts disabled because nothing is selected yet. The listener added in createTable
        // toggles it as the selection changes.
        deleteAction.setEnabled(false);
        deleteAction.setText("Delete parameter");
        deleteAction.setImageDescriptor(MuleImages.DESC_DELETE);
        deleteAction.setDisabledImageDescriptor(MuleImages.DESC_DELETE_DISABLED);
        toolbarManager.add(deleteAction);

        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false).hint(100, SWT.DEFAULT).applyTo(toolbar);
        toolbarManager.update(true);
    }

    protected Action createAddAction() {
        Action add = new Action() {
            // The new entry's key is the in prefix plus ";" plus the current milliseconds, for
            // example prefix + ";" + 12345. refresh() lets the content provider build a row for
            // the new map. The ParamElement built here equals that row, because equals compares
            // type, map and key, so editElement opens the name editor (column 0) on it.
            public void run() {
                PropertyCollectionMap input = (PropertyCollectionMap) tableViewer.getInput();
                PropertyCollectionMap newParamMap = new PropertyCollectionMap();
                String id = IN_PARAM_PREFIX + ";" + System.currentTimeMillis();
                input.addPropertyCollection(id, newParamMap);
                tableViewer.refresh();
                ParamElement paramElement = new ParamElement(ParamType.IN, newParamMap, id);
                tableViewer.editElement(paramElement, 0);
            }
        };
        add.setText("Add parameter");
        add.setImageDescriptor(MuleImages.DESC_ADD);
        add.setDisabledImageDescriptor(MuleImages.DESC_ADD_DISABLED);
        return add;
    }

    protected void createTable(Composite parentComposite) {

        tableViewer = new ParametersTableViewer(parentComposite, SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI);
        // Opens a cell editor on the default activation events, and also on a key press of Enter.
        ColumnViewerEditorActivationStrategy activationSupport = new ColumnViewerEditorActivationStrategy(tableViewer) {
            @Override
            protected boolean isEditorActivationEvent(ColumnViewerEditorActivationEvent event) {
                if (!super.isEditorActivationEvent(event)) {
                    // Enter also starts editing
                    if (event.eventType != ColumnViewerEditorActivationEvent.KEY_PRESSED || event.keyCode != SWT.CR) {
                        return false;
                    }
                    return true;
                }
                return true;
            }
        };

        // The focus cell is drawn by the owner-draw highlighter. The editor flags enable keyboard
        // activation, Tab moving between cells in a row and wrapping within it, and vertical
        // tabbing between rows.
        TableViewerFocusCellManager focusCellManager = new TableViewerFocusCellManager(tableViewer,
                new FocusCellOwnerDrawHighlighter(tableViewer));
        TableViewerEditor.create(tableViewer, focusCellManager, activationSupport, ColumnViewerEditor.KEYBOARD_ACTIVATION
                | ColumnViewerEditor.TABBING_HORIZONTAL | ColumnViewerEditor.TABBING_CYCLE_IN_ROW
                | ColumnViewerEditor.TABBING_VERTICAL);

        // The content provider must be set before any setInput, since it turns the map into rows.
        tableViewer.setContentProvider(createTableContentProvider());
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false).hint(SWT.DEFAULT, 150)
                .applyTo(tableViewer.getControl());
        createColumns(tableViewer);
        createAdditionalColumns(tableViewer);

        // An empty map is installed so getInput returns a PropertyCollectionMap before any caller
        // input arrives. The add and delete actions cast the input to that type.
        tableViewer.setInput(new PropertyCollectionMap());
        tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {

            public void selectionChanged(SelectionChangedEvent event) {
                // Keeps deleteAction in step with the selection. Clearing the selection after an
                // edit, as StringColumnEditingSupport.setValue does, disables it again.
                deleteAction.setEnabled(!event.getSelection().isEmpty());
            }
        });

        final Table table = tableViewer.getTable();
        // On each resize of the parent, the columns get equal widths. The width is the client
        // width minus twice the border minus 35, minus the vertical scrollbar width when the
        // preferred height exceeds the client height plus the header height. For example, with
        // width 600, border 1, three columns and no scrollbar, width = 563 and each column gets
        // 187, losing 2 px to integer division.
        parentComposite.addControlListener(new ControlAdapter() {
            public void controlResized(ControlEvent e) {
                Rectangle area = parentComposite.getClientArea();
                Point preferredSize = table.computeSize(SWT.DEFAULT, SWT.DEFAULT);
                int width = area.width - 2 * table.getBorderWidth() - 35;
                if (preferredSize.y > area.height + table.getHeaderHeight()) {
                    // Subtract the scrollbar width from the total column width
                    // if a vertical scrollbar will be required
                    Point vBarSize = table.getVerticalBar().getSize();
                    width -= vBarSize.x;
                }
                Point oldSize = table.getSize();
                TableColumn[] tableColumns = tableViewer.getTable().getColumns();
                if (oldSize.x > area.width) {
                    // table is getting smaller so make the columns
                    // smaller first and then resize the table to
                    // match the client area width
                    for (TableColumn tableColumn : tableColumns)
                        tableColumn.setWidth(width / tableColumns.length);
                    table.setSize(width, area.height);
                } else {
                    // table is getting bigger so make the table
                    // bigger first and then make the columns wider
                    // to match the client area width
                    table.setSize(width, area.height);
                    for (TableColumn tableColumn : tableColumns)
                        tableColumn.setWidth(width / tableColumns.length);
                }
            }
        });
        table.setHeaderVisible(true);
        table.setLinesVisible(true);

        tableViewer.setInput(new PropertyCollectionMap());
    }

    /**
     * A protected factory, so subclasses can change how input keys become rows.
     */
    protected StoredProcedureParamsContentProvider createTableContentProvider() {
        return new StoredProcedureParamsContentProvider();
    }

    /**
     * Columns are built in the order name, optional IN/OUT, then value. The widths given here hold
     * only until the first parent resize, when the listener above equalises all columns.
     */
    protected void createColumns(TableViewer tableViewer) {
        TableViewerColumn colParamName = createColumn(tableViewer, "Parameter Name", 200);
        colParamName.setEditingSupport(new ParamNameEditingSupport(tableViewer));
        
        colParamName.setLabelProvider(new ColumnLabelProvider(){
        	@Override
        	public String getText(Object element) {
        		String text = "";
        		
                if (element instanceof ParamElement) {
                    ParamElement paramElement = (ParamElement) element;
                    text = paramElement.getProperty("name", "");
                }
                
                return text;
        	}
        	
        	@Override
        	public Image getImage(Object element) {
        		// The same JDT shared icon, looked up by key, is shown on every name cell.
        		return JavaUI.getSharedImages().getImage("org.eclipse.jdt.ui.envvar_obj.gif");
        	}
        });
        
        if (showParameterType) {
            TableViewerColumn colParamType = createColumn(tableViewer, "IN/OUT", 100);
            colParamType.setEditingSupport(new ParamTypeColumnEditingSupport(tableViewer));
            colParamType.setLabelProvider(new ColumnLabelProvider(){
            	@Override
            	public String getText(Object element) {
            		String text = "";
            		
                    if (element instanceof ParamElement) {
                        ParamElement paramElement = (ParamElement) element;
                        // Shows the enum name, so the text matches the combo items and round-trips
                        // through fromString.
                        text = paramElement.getType().name();
                    }
                    
                    return text;
            	}
            });
        }
        
        TableViewerColumn colValue = createColumn(tableViewer, "Value", 250);
        colValue.setEditingSupport(new ParamValueEditingSupport(tableViewer));
        colValue.setLabelProvider(new ColumnLabelProvider(){
        	@Override
        	public String getText(Object element) {
        		String text = "";
        		
        		if (element instanceof ParamElement) {
        			ParamElement paramElement = (ParamElement) element;
        			// A missing value shows as an empty cell, which is normal for OUT rows since
        			// they carry no value.
        			text = paramElement.getProperty("value", "");
        		}
        		
        		return text;
        	}
        });
        
        Table table = tableViewer.getTable();
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
    }

    protected void createAdditionalColumns(TableViewer tableViewer) {
        // Guards against an explicit null vararg; calling with no arguments gives an empty array,
        // and the loop simply does nothing.
        if(columnCreators!=null){
            for(ColumnCreator creator : columnCreators){
                creator.createColumn(tableViewer);
            }
        }
    }
    
    /**
     * Hook for extra columns. createColumn has package access, so implementations must live in
     * this package. The inherited helper gives them the same header and width setup as the
     * built-in columns.
     */
    public static abstract class ColumnCreator {

        protected TableViewerColumn createColumn(TableViewer viewer, String columnName, int width) {
            return ParametersTable.createColumn(viewer, columnName, width);
        }

        abstract void createColumn(TableViewer viewer);
    }

    /**
     * Overrides applyEditorValue only to make it public, so saveTo can commit a cell edit that is
     * still open.
     */
    public static class ParametersTableViewer extends TableViewer {

        public ParametersTableViewer(Composite parent, int style) {
            super(parent, style);
        }

        @Override
        public void applyEditorValue() {
            super.applyEditorValue();
        }
    }

    public static class StoredProcedureParamsContentProvider implements IStructuredContentProvider {

        public void dispose() {
        }

        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        }

        /**
         * Rows are rebuilt as new ParamElement objects on every call. Because of that, the viewer
         * relies on value equality to match rows across refreshes. Any other input type yields no
         * rows.
         */
        public Object[] getElements(Object inputElement) {
            if (inputElement instanceof PropertyCollectionMap) {
                PropertyCollectionMap props = (PropertyCollectionMap) inputElement;
                ArrayList<ParamElement> paramElems = new ArrayList<ParamElement>();
                paramElems.addAll(getParamElements(props));
                return paramElems.toArray();
            }
            return new Object[0];
        }

        /**
         * Walks the keys in the map's own order and turns each one with a known prefix into a row.
         * Keys matching no prefix are skipped, and each row keeps its full key so it can later be
         * deleted or re-keyed.
         */
        protected List<ParamElement> getParamElements(PropertyCollectionMap props) {
            List<ParamElement> paramElements = new ArrayList<ParamElement>();
            Map<String, PropertyCollectionMap> collections = props.getPropertyCollections();
            Set<String> keySet = collections.keySet();
            for (String key : keySet) {
                if (key.startsWith(IN_PARAM_PREFIX)) {
                    paramElements.add(new ParamElement(ParamType.fromString(IN_PARAM_PREFIX), collections.get(key), key));

                } else if (key.startsWith(OUT_PARAM_PREFIX)) {
                    paramElements.add(new ParamElement(ParamType.fromString(OUT_PARAM_PREFIX), collections.get(key), key));

                } else if (key.startsWith(INOUT_PARAM_PREFIX)) {
                    paramElements.add(new ParamElement(ParamType.fromString(INOUT_PARAM_PREFIX), collections.get(key), key));
                }
            }
            return paramElements;
        }
    }

    /**
     * Row model. It holds the nested property map by reference together with its key and
     * direction. getProperty and addProperty go straight to that map, so edits land in the viewer
     * input with no separate copy step.
     */
    public static class ParamElement {
        private ParamType type;
        private PropertyCollectionMap propMap;
        private String propMapName;

        public ParamElement(ParamType type, PropertyCollectionMap propMap, String propMapName) {
            this.type = type;
            this.propMap = propMap;
            this.propMapName = propMapName;
        }

        public ParamType getType() {
            return type;
        }

        public String getProperty(String propName, String defaultValue) {
            return propMap.getProperty(propName, defaultValue);
        }

        public void addProperty(String propName, String propValue) {
            propMap.addProperty(propName, propValue);
        }

        @Override
        public String toString() {
            return "ParamElement [type=" + type + ", propMap=" + propMap + ", propMapName=" + propMapName + "]";
        }

        public String getPropMapName() {
            return propMapName;
        }

        /**
         * hashCode and equals are built from map, key and direction. That lets a freshly built
         * element stand for an existing row in editElement and remove.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((propMap == null) ? 0 : propMap.hashCode());
            result = prime * result + ((propMapName == null) ? 0 : propMapName.hashCode());
            result = prime * result + ((type == null) ? 0 : type.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            ParamElement other = (ParamElement) obj;
            if (propMap == null) {
                if (other.propMap != null)
                    return false;
            } else if (!propMap.equals(other.propMap))
                return false;
            if (propMapName == null) {
                if (other.propMapName != null)
                    return false;
            } else if (!propMapName.equals(other.propMapName))
                return false;
            if (type != other.type)
                return false;
            return true;
        }
    }

    /**
     * Static so both the built-in columns and ColumnCreator subclasses share the same header text
     * and initial width setup.
     */
    public static TableViewerColumn createColumn(TableViewer viewer, String columnName, int width) {
        TableViewerColumn tableViewerColumn = new TableViewerColumn(viewer, SWT.NONE);
        tableViewerColumn.getColumn().setWidth(width);
        tableViewerColumn.getColumn().setText(columnName);
        return tableViewerColumn;
    }

    /**
     * Edits one named string property of a row. A single TextCellEditor is created per column and
     * reused for every row.
     */
    protected abstract class StringColumnEditingSupport extends EditingSupport {

        private TableViewer viewer;
        private TextCellEditor cellEditor;

        public StringColumnEditingSupport(TableViewer viewer) {
            super(viewer);
            this.viewer = viewer;
            cellEditor = new TextCellEditor(viewer.getTable());
        }

        protected CellEditor getCellEditor(Object element) {
            return cellEditor;
        }

        /**
         * A property that is not present shows as an empty string rather than null.
         */
        protected Object getValue(Object element) {
            String value = "";
            if (element instanceof ParamElement) {
                ParamElement paramElement = (ParamElement) element;
                value = paramElement.getProperty(getPropertyName(), "");
            }
            return value;
        }

        /**
         * String.valueOf turns a null value into "null". After writing, only this row's labels are
         * updated. The selection is then cleared, which also disables the delete action through
         * the selection listener.
         */
        protected void setValue(Object element, Object value) {
            if (element instanceof ParamElement) {
                ParamElement paramElement = (ParamElement) element;
                paramElement.addProperty(getPropertyName(), String.valueOf(value));
                viewer.update(element, null);
                tableViewer.setSelection(new StructuredSelection());
            }
        }

        protected abstract String getPropertyName();
    }

    class ParamNameEditingSupport extends StringColumnEditingSupport {

        public ParamNameEditingSupport(TableViewer viewer) {
            super(viewer);
        }

        @Override
        protected String getPropertyName() {
            return "name";
        }

        protected boolean canEdit(Object element) {
            return true;
        }
    }

    class ParamValueEditingSupport extends StringColumnEditingSupport {

        public ParamValueEditingSupport(TableViewer viewer) {
            super(viewer);
        }

        @Override
        protected String getPropertyName() {
            return "value";
        }

        /**
         * Only IN and INOUT rows allow the value to be edited; any element that is not a
         * ParamElement is treated as editable.
         */
        protected boolean canEdit(Object element) {
            if (element instanceof ParamElement) {
                ParamElement param = (ParamElement) element;
                // Only parameters that take input have an editable value
                if (param.getType().equals(ParamType.IN) || param.getType().equals(ParamType.INOUT)) {
                    return true;
                }
                return false;
            }
            return true;
        }
    }

    class ParamTypeColumnEditingSupport extends EditingSupport {

        private TableViewer viewer;

        public ParamTypeColumnEditingSupport(TableViewer viewer) {
            super(viewer);
            this.viewer = viewer;
        }

        /**
         * A new read-only combo is built on every activation. Its items are the enum names, which
         * is the form fromString accepts.
         */
        protected CellEditor getCellEditor(Object element) {
            String[] items = { "IN", "OUT", "INOUT" };
            ComboBoxViewerCellEditor comboBoxCellEditor = new ComboBoxViewerCellEditor(viewer.getTable(), SWT.READ_ONLY);
            comboBoxCellEditor.setLabelProvider(new LabelProvider());
            comboBoxCellEditor.setContentProvider(new ArrayContentProvider());
            comboBoxCellEditor.setInput(items);
            return comboBoxCellEditor;
        }

        protected boolean canEdit(Object element) {
            return true;
        }

        protected Object getValue(Object element) {
            String value = "";
            if (element instanceof ParamElement) {
                ParamElement paramElement = (ParamElement) element;
                value = paramElement.getType().name();
            }
            return value;
        }

        @SuppressWarnings("unchecked")
		protected void setValue(Object element, Object value) {
            if (element instanceof ParamElement) {
                ParamElement paramElement = (ParamElement) element;

                String oldPrefix = paramElement.getType().getPrefix();
                String valueStr = String.valueOf(value);
                ParamType newParamType = ParamType.fromString(valueStr);
                String newPrefix = newParamType.getPrefix();

                if (!oldPrefix.equals(newPrefix)) {
                    //Replace the old entry by one under the new prefix with the same number
                    PropertyCollectionMap input = (PropertyCollectionMap) viewer.getInput();
                    PropertyCollectionMap removedPropMap = input.removePropertyCollection(paramElement.getPropMapName());
                    // Update reference
                    if(newParamType.equals(ParamType.OUT)){
                        //OUT params carry no value
                        removedPropMap.removeProperty("value");
                    }
                    paramElement.type = newParamType;
                    // If the old key had no parsable number, subNumber gives -1 and the new key
                    // ends in ";-1".
                    input.addPropertyCollection(newPrefix + ";" + subNumber(paramElement.getPropMapName()), removedPropMap);
                    
                    // Change the order
                    PropertyCollection pc = input.asPropertyCollection();
					Collections.sort(pc.getPropertyCollections(), new ParametersComparator());
                    
					// The sorted copy replaces the local reference and becomes the viewer's new
					// input, so rows must not be held across this call.
					input = pc.toPropertyCollectionMap();
                    // Notify
                    viewer.setInput(input);
                }
            }
        }

        /**
         * Parses what follows the first ';' as a long. For example, "p;123" gives 123, while
         * "p;abc" and a key with no ';' both give -1.
         */
        private long subNumber(String name) {
            int start = name.indexOf(';');
            if (start == -1) {
                return -1;
            }
            String sub = name.substring(start + 1);
            try {
                return Long.parseLong(sub);
            } catch (NumberFormatException e) {
                // Nothing
            }
            return -1;
        }
    }

	/**
	 * Keeps only the collections whose names start with one of the given prefixes; with no
	 * prefixes nothing passes and the table is emptied. Each kept entry loses its
	 * "auxiliary;index" property and is added under the same name to a new map, which becomes the
	 * viewer input.
	 */
	public void setInput(PropertyCollectionMap props, final String... childElemPrefix) {
        List<String> collectionNames = props.getPropertyCollectionNames(new Predicate() {
            
            public boolean evaluate(Object object) {
                String collectionName = (String) object;
                for(String prefix : childElemPrefix){
                    if(collectionName.startsWith(prefix)){
                        return true;
                    }
                }
                return false;
            }
        });
        PropertyCollectionMap input = new PropertyCollectionMap();
        for (String name : collectionNames) {
            PropertyCollectionMap parameterPropsMap = props.getPropertyCollectionMap(name);
            parameterPropsMap.removeProperty("auxiliary;index");
            input.addPropertyCollection(name, parameterPropsMap);
        }
        tableViewer.setInput(input);
    }
    
    public Object getInput(){
        return tableViewer.getInput();
    }

    /**
     * An open cell editor is committed first; otherwise the text being typed would not yet be in
     * the input and would not be saved. When props is null, only that commit happens. Entries
     * whose properties are all empty are skipped, for example a row that was added but never
     * filled in.
     */
    public void saveTo(PropertyCollectionMap props) {
        // We need to force the dirty part of the table to be used
        if (tableViewer.isCellEditorActive()) {
            tableViewer.applyEditorValue();
        }
        if (props != null) {
            PropertyCollectionMap input = (PropertyCollectionMap) tableViewer.getInput();
            Map<String, PropertyCollectionMap> propertyCollections = input.getPropertyCollections();
            Set<Map.Entry<String, PropertyCollectionMap>> entrySet = propertyCollections.entrySet();
            for (Map.Entry<String, PropertyCollectionMap> entry : entrySet) {
                PropertyCollectionMap value = entry.getValue();
                if (!isEmpty(value)) {
                    props.addPropertyCollection(entry.getKey(), value);
                }
            }
        }
    }
    
    /**
     * A map counts as empty when every property that is not internal is absent or an empty string.
     * A map with only internal properties is therefore empty. Only plain properties are checked,
     * not nested collections.
     */
    private boolean isEmpty(PropertyCollectionMap map) {
        boolean retVal = true;
        PropertiesMap propertiesMap = map.getPropertiesMap();
        Set<String> keySet = propertiesMap.keySet();
        for (String key : keySet) {
            if (PropertiesUtils.isInternalProperty(key)) {
                continue;
            }
            String property = propertiesMap.getProperty(key, "");
            if (!StringUtils.isEmpty(property)) {
                retVal = false;
                break;
            }
        }
        return retVal;
    }

    public boolean isShowParameterType() {
        return showParameterType;
    }
    
}
