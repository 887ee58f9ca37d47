/*
 * Edits a list of key/value pairs in a two-column table under a toolbar that adds a pair, deletes
 * the selected pairs or deletes all. The list data is itself the viewer's input, so each change is
 * applied to data and the viewer, then refreshed. setInputData fills data from a map and
 * getInputData turns it back into a new HashMap. Each add, delete and cell edit is reported to the
 * modification listeners with an old value, a new value, the viewer and a ModificationType.
 * Clicking a column header sorts by that column through PairViewerComparator.
 */
package org.mule.tooling.ui.widgets.table;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.FocusCellOwnerDrawHighlighter;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.TableViewerFocusCellManager;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.mule.tooling.ui.widgets.action.IModificationListener;
import org.mule.tooling.ui.widgets.util.WidgetUtils;

public class MapTableComposite extends Composite {

	/**
	 * Column property names; the cell modifier matches KEY_PROPERTY and treats any other property
	 * as the value.
	 */
	public static final String VALUE_PROPERTY = "Value";
	public static final String KEY_PROPERTY = "Key";

	private PairViewerComparator comparator;
	private String[] columns;
	private Action delete;
	private Action deleteAll;

	private Action add;
	/**
	 * Backing rows and also the viewer input, so a change here appears after a refresh.
	 */
	private List<Pair> data;
	private TableViewer tableViewer;
	private List<IModificationListener> listeners;
	private ToolBarManager toolBarManager;
	/**
	 * Optional starting key and value for a row made by Add; null stands for the empty string.
	 */
	private String defaultInputKey;
	private String defaultInputValue;

	public static enum ModificationType {
		DELETE, EDIT, ADD
	};

	public MapTableComposite(Composite parent, int style, String... columns) {
		super(parent, style);
		this.columns = columns;
		this.data = new ArrayList<Pair>();
		WidgetUtils widgetUtils = new WidgetUtils();
		setLayout(widgetUtils.createNoBorderGridLayout(1, true));
		createControl(this, widgetUtils);
		// The listener list is created only after createControl, so control creation must not call
		// notifyModified.
		this.listeners = new ArrayList<IModificationListener>();
	}

	public void addModificationListener(IModificationListener listener) {
		this.listeners.add(listener);
	}

	/**
	 * The values depend on the type: DELETE passes the removed elements and null, ADD passes null
	 * and the new Pair, EDIT passes a copy of the Pair before the change and the changed Pair.
	 */
	protected void notifyModified(Object oldValue, Object value, ModificationType type) {
		for (IModificationListener listener : this.listeners) {
			listener.onModified(oldValue, value, this.tableViewer, type);
		}
	}

	protected void createControl(Composite parent, WidgetUtils widgetUtils) {
		ToolBar toolBar = createControlMenu(parent);
		toolBar.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		setTableViewer(widgetUtils.createTableViewer(parent, this.columns));

		TableViewerFocusCellManager focusCellManager = new TableViewerFocusCellManager(	this.tableViewer,
																						new FocusCellOwnerDrawHighlighter(
																								this.tableViewer));

		ColumnViewerEditorActivationStrategy activationSupport = new ColumnViewerEditorActivationStrategy(
				this.tableViewer) {
			@Override
			protected boolean isEditorActivationEvent(ColumnViewerEditorActivationEvent event) {
				// Ignore right click for CellEditor activation
				if (event.eventType == 2) {
					EventObject source = event.sourceEvent;
					if (source instanceof MouseEvent && ((MouseEvent) source).button == 3) {
						return false;
					}
				}

				// Besides the default activation events, an event of type 1 carrying the Enter key
				// code also opens the editor.
				return super.isEditorActivationEvent(event)
						|| event.eventType == 1
						&& event.keyCode == SWT.CR;
			}
		};

		TableViewerEditor.create(	this.tableViewer,
									focusCellManager,
									activationSupport,
									58);
		this.tableViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		this.tableViewer.setContentProvider(new ArrayContentProvider());

		// Names are given in column order, so column 0 edits the key and column 1 the value.
		this.tableViewer.setColumnProperties(new String[] { KEY_PROPERTY, VALUE_PROPERTY });
		this.tableViewer.setCellEditors(new CellEditor[] { new TextCellEditor(	this.tableViewer.getTable(),
				SWT.NONE), new TextCellEditor(this.tableViewer.getTable(), SWT.NONE) });
		this.tableViewer.setContentProvider(new ArrayContentProvider());
		this.tableViewer.setLabelProvider(new PairLabelProvider());
		// PairCellModifier writes edits into the Pair and notifies listeners;
		// setCustomCellModifier replaces it, and the replacement then receives all edits.
		this.tableViewer.setCellModifier(new PairCellModifier(this));

		this.tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// Delete Selected needs a selection; Delete all needs at least one row, checked by
				// building the map from data.
				MapTableComposite.this.delete.setEnabled(!event.getSelection().isEmpty());
				MapTableComposite.this.deleteAll.setEnabled((!getInputData().isEmpty()));
			}
		});

		this.tableViewer.setInput(this.data);
		this.comparator = new PairViewerComparator();
		// Starts on the key column in descending order until a header is clicked.
		this.tableViewer.setComparator(this.comparator);
		int index = 0;
		for (final TableColumn column : this.tableViewer.getTable().getColumns()) {
			// Each header keeps its column index so a click sorts by that column.
			column.addSelectionListener(getSelectionAdapter(column, index));
			index++;
		}

	}

	private SelectionAdapter getSelectionAdapter(final TableColumn column, final int index) {
		SelectionAdapter selectionAdapter = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Repeated clicks on one header toggle the direction; the table's sort arrow is
				// set from the comparator before the rows are re-sorted.
				MapTableComposite.this.comparator.setColumn(index);
				int dir = MapTableComposite.this.comparator.getDirection();
				MapTableComposite.this.tableViewer.getTable().setSortDirection(dir);
				MapTableComposite.this.tableViewer.getTable().setSortColumn(column);
				MapTableComposite.this.tableViewer.refresh();
			}
		};
		return selectionAdapter;
	}

	public void setCustomCellModifier(ICellModifier customModifier) {
		this.tableViewer.setCellModifier(customModifier);
	}

	/**
	 * Replaces all rows; keys come from a Map so none repeat, and the shown order comes from the
	 * comparator, not from the map.
	 */
	public void setInputData(Map<String, String> data) {
		clear();

		Set<Entry<String, String>> entrySet = data.entrySet();
		for (Entry<String, String> entry : entrySet) {
			this.data.add(new Pair(entry.getKey(), entry.getValue()));
		}

		// The action is created with the toolbar; the check leaves it alone if it does not exist
		// yet.
		if (this.deleteAll != null) {
			this.deleteAll.setEnabled(!data.isEmpty());
		}
		refreshTableViewer();
	}

	public void refreshTableViewer() {
		// Refresh is skipped once the table control is disposed.
		if (!this.tableViewer.getControl().isDisposed()) {
			this.tableViewer.refresh();
		}
	}

	/**
	 * Builds a new map on each call; if two rows share a key the later row wins, so rows (a,1)
	 * then (a,2) give {a=2}.
	 */
	public Map<String, String> getInputData() {
		Map<String, String> result = new HashMap<String, String>();
		for (Pair pair : this.data) {
			result.put(pair.getKey(), pair.getValue());
		}
		return result;
	}

	private ToolBar createControlMenu(Composite parent) {
		ToolBar toolBar = new ToolBar(parent, SWT.NONE);
		this.toolBarManager = new ToolBarManager(toolBar);
		this.delete = new Action(	"Delete Selected",
				PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_TOOL_DELETE)) {

			@Override
			public void run() {
				if (!MapTableComposite.this.tableViewer.getSelection().isEmpty()) {
					IStructuredSelection structuredSelection = (IStructuredSelection) MapTableComposite.this.tableViewer
							.getSelection();
					Object[] elements = structuredSelection.toArray();
					// Pair keeps Object's equals, so removeAll drops exactly the selected
					// instances even when other rows hold the same key and value.
					MapTableComposite.this.data.removeAll(Arrays.asList(elements));
					MapTableComposite.this.tableViewer.remove(elements);
					// The old value passed here is the array of removed Pairs.
					notifyModified(elements, null, ModificationType.DELETE);
					refreshTableViewer();
				}
			}
		};
		this.delete.setEnabled(false);
		this.add = new Action(	"Add Variable", PlatformUI.getWorkbench().getSharedImages()
				.getImageDescriptor(ISharedImages.IMG_OBJ_ADD)) {
			@Override
			public void run() {
				// The key starts from the default key and moves to a numbered key when that one is
				// taken, so repeated Adds do not collide.
				Pair element = new MapTableComposite.Pair(	getNexAvailableKey(getDefaultNewInputKey()),
															getDefaultNewInputValue());
				// The row goes into both the viewer and data, and editing then opens on its key
				// cell.
				MapTableComposite.this.tableViewer.add(element);
				MapTableComposite.this.data.add(element);
				notifyModified(null, element, ModificationType.ADD);
				MapTableComposite.this.tableViewer.editElement(element, 0);
			}
		};

		this.deleteAll = new Action() {
			@Override
			public void run() {
				deleteAll();
			}
		};

		this.deleteAll.setEnabled(false);
		this.deleteAll.setText("Delete all");
		this.deleteAll.setImageDescriptor(PlatformUI	.getWorkbench()
														.getSharedImages()
														.getImageDescriptor(ISharedImages.IMG_ELCL_REMOVEALL));
		this.deleteAll.setDisabledImageDescriptor(PlatformUI.getWorkbench().getSharedImages()
				.getImageDescriptor(ISharedImages.IMG_ELCL_REMOVEALL_DISABLED));

		// Toolbar order is Add, Delete Selected, Delete all; addCustomActions appends after these.
		this.toolBarManager.add(this.add);
		this.toolBarManager.add(this.delete);
		this.toolBarManager.add(this.deleteAll);
		this.toolBarManager.update(true);

		return toolBar;
	}

	protected void deleteAll() {
		List<Pair> elements = new ArrayList<MapTableComposite.Pair>();
		// The input is data itself, so its rows are copied first; without the copy, removeAll
		// would empty the very list then handed to the viewer and the listeners.
		elements.addAll((List<Pair>) this.tableViewer.getInput());
		this.data.removeAll(elements);

		this.tableViewer.remove(elements);
		// Unlike Delete Selected, the old value here is a List rather than an array.
		notifyModified(elements, null, ModificationType.DELETE);
		refreshTableViewer();
	}

	public void addCustomActions(Action... customActions) {
		for (Action action : customActions) {
			this.toolBarManager.add(action);
		}
		// update(true) forces the toolbar to rebuild so the new actions appear.
		this.toolBarManager.update(true);
	}

	public TableViewer getTableViewer() {
		return this.tableViewer;
	}

	public void setTableViewer(TableViewer tableViewer) {
		this.tableViewer = tableViewer;
	}

	/**
	 * Mutable row; equality is identity because equals is not overridden.
	 */
	public static class Pair {

		private String key;
		private String value;

		public Pair(String key, String value) {
			this.key = key;
			this.value = value;
		}

		public String getKey() {
			return this.key;
		}

		public void setKey(String name) {
			this.key = name;
		}

		public String getValue() {
			return this.value;
		}

		public void setValue(String type) {
			this.value = type;
		}
	}

	private static class PairLabelProvider extends LabelProvider implements ITableLabelProvider {

		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		@Override
		public String getColumnText(Object element, int columnIndex) {
			// Column 0 shows the key and every other column the value; elements that are not a
			// Pair get no text.
			if (element instanceof Pair) {
				switch (columnIndex) {
				case 0:
					return ((Pair) element).getKey();

				default:
					return ((Pair) element).getValue();
				}
			}
			return null;
		}
	}

	public static class PairCellModifier implements ICellModifier {
		private MapTableComposite mapTableComposite;

		public PairCellModifier(MapTableComposite mapTableComposite) {
			this.mapTableComposite = mapTableComposite;
		}

		@Override
		public boolean canModify(Object element, String property) {
			// Both columns are always editable.
			return true;
		}

		@Override
		public Object getValue(Object element, String property) {
			if (element instanceof Pair) {
				if (property.equals(MapTableComposite.KEY_PROPERTY)) {
					return ((Pair) element).getKey();
				} else {
					return ((Pair) element).getValue();
				}
			}
			return null;
		}

		@Override
		public void modify(Object element, String property, Object value) {
			// The viewer passes the TableItem of the edited row; the Pair is that item's data.
			TableItem item = (TableItem) element;
			Object data = item.getData();

			if (data instanceof Pair) {
				Pair pair = (Pair) data;
				// A copy is taken before the change so listeners get the old key and value.
				Pair oldPair = new Pair(pair.getKey(), pair.getValue());
				if (property.equals(MapTableComposite.KEY_PROPERTY)) {
					onSetKey(pair, value);
				} else {
					onSetValue(pair, value);
				}
				this.mapTableComposite.getTableViewer().update(pair, new String[] { property });
				this.mapTableComposite.notifyModified(oldPair, pair, ModificationType.EDIT);
				// A full refresh re-sorts, since the edited key or value may move the row.
				this.mapTableComposite.getTableViewer().refresh();
			}
		}

		/**
		 * String concatenation turns a null value into the text null; subclasses can override
		 * these two methods to convert differently.
		 */
		protected void onSetKey(Object data, Object value) {
			((Pair) data).setKey("" + value);
		}

		protected void onSetValue(Object data, Object value) {
			((Pair) data).setValue("" + value);
		}
	}

	public void clear() {
		// Only empties data; the caller must refresh the viewer, as setInputData does.
		this.data.clear();
	}

	public boolean isRepeated(String key) {
		// Looks the key up in a freshly built map, so each call walks all rows.
		return getInputData().containsKey(key);
	}

	public String getDefaultNewInputKey() {
		if (this.defaultInputKey != null) {
			return this.defaultInputKey;
		} else {
			return "";
		}
	}

	public String getDefaultNewInputValue() {
		if (this.defaultInputValue != null) {
			return this.defaultInputValue;
		} else {
			return "";
		}
	}

	public void setDefaultInputKey(String defaultInputKey) {
		this.defaultInputKey = defaultInputKey;
	}

	public void setDefaultInputValue(String defaultInputValue) {
		this.defaultInputValue = defaultInputValue;
	}

	/**
	 * Sort state: a column index plus a direction flag where 1 means descending and 0 ascending.
	 */
	public class PairViewerComparator extends ViewerComparator {
		private int columnIndex;
		private static final int DESCENDING = 1;
		private int direction = DESCENDING;

		public PairViewerComparator() {
			this.columnIndex = 0;
			this.direction = DESCENDING;
		}

		public int getDirection() {
			// Maps the flag to the header arrow: 1 gives SWT.DOWN and 0 gives SWT.UP.
			return this.direction == 1 ? SWT.DOWN : SWT.UP;
		}

		public void setColumn(int column) {
			// Example: from the key column descending, clicking key again gives 1 - 1 = 0,
			// ascending; clicking the value header instead gives the value column, descending.
			if (column == this.columnIndex) {
				// Same column as last sort; toggle the direction
				this.direction = 1 - this.direction;
			} else {
				// New column; start with a descending sort
				this.columnIndex = column;
				this.direction = DESCENDING;
			}
		}

		@Override
		public int compare(Viewer viewer, Object e1, Object e2) {
			Pair p1 = (Pair) e1;
			Pair p2 = (Pair) e2;
			int rc = 0;
			switch (this.columnIndex) {
			case 0:
				// Case is ignored: comparing b with A compares b with a, giving a positive rc,
				// which descending order negates so b comes first.
				rc = p1.getKey().toLowerCase().compareTo(p2.getKey().toLowerCase());
				break;
			case 1:
				rc = p1.getValue().toLowerCase().compareTo(p2.getValue().toLowerCase());
				break;
			// Any other column leaves the rows unordered relative to each other.
			default:
				rc = 0;
			}
			// If descending order, flip the direction
			if (this.direction == DESCENDING) {
				rc = -rc;
			}
			return rc;
		}
	}

	/**
	 * Tries the default key first, then Key-1, Key-2 and so on wrapped in double quotes, until a
	 * key not in use turns up; with keys "" and the quoted Key-1 taken and an empty default, it
	 * returns the quoted Key-2.
	 */
	private String getNexAvailableKey(String defaultNewInputKey) {
		String key = getDefaultNewInputKey();
		String keyPattern = "\"Key-%s\"";
		Map<String, String> data = getInputData();
		int suffix = 1;
		while (data.containsKey(key)) {
			key = String.format(keyPattern, suffix);
			suffix++;
		}
		return key;
	}
}
