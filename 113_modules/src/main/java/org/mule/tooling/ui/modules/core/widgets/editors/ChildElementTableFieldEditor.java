/*
 * Edits the list of nested child elements of a flow node, shown as a table or, when some allowed
 * child definition has a slot accepting multiple children, as a tree. createControl builds a
 * toolbar of add, edit and delete actions over a column viewer whose input is the non-erased
 * entries of the inherited defs list, with columns taken from attributes shared by all allowed
 * definitions. Adding, editing and deleting change defs, then initUI resets the viewer input and
 * revalidateParent runs. Custom measure, erase and paint listeners draw wrapped multi-line text
 * cells and gray out cells whose attribute's required property is not set. saveTo rebuilds defs
 * from the viewer rows and writes each collection into the property map.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

import com.google.common.base.Optional;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.layout.AbstractColumnLayout;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.core.event.LayoutPropertiesEditorRequest;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.Property;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.TempChildNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;
import org.mule.tooling.model.module.NestedDefinition;
import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.ui.MuleImages;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.AttributesPropertyPage;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditorVisitor;
import org.mule.tooling.ui.modules.core.widgets.IParametrizableFactory;
import org.mule.tooling.ui.modules.core.widgets.IValueFactory;
import org.mule.tooling.ui.modules.core.widgets.meta.AbstractComponentMeta;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.ChildElementAttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.GlobalRefAttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.IAddNewChildActionHandler;
import org.mule.tooling.ui.modules.core.widgets.meta.LabelHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.TextAttributeMeta;
import org.mule.tooling.utils.UtilsPlugin;

public class ChildElementTableFieldEditor extends AbstractChildElementFieldEditor {

	/**
	 * Id prefix of Spring bean child collections; editSelected returns OK for entries whose name
	 * starts with it, without opening a dialog.
	 */
	private static final String SPRING_BEAN_ID = PropertiesUtils.createCollectionId("http://www.springframework.org/schema/beans/bean");
	/**
	 * Static, so shared by every instance; while it is true OutEditor.applyEditorValue returns at
	 * once without applying the cell value.
	 */
	private static boolean revaidating=false;
	private ColumnViewer columnViewer;
	private ArrayList<Action> addList;
	private Action	delete;
	private Action	edit;
	private Action	deleteAll;
	String evaluator;
	/**
	 * Suffix counter for new collection ids in addNew; initUI resets it to the size of defs, so
	 * with 3 entries the next added one gets suffix "4".
	 */
	private int nDefs=0;
	/**
	 * Set on the first paint so the parent is laid out only once.
	 */
	boolean inited;
	/**
	 * Element passed to editElement when activateNext or activatePrev moves editing between
	 * columns.
	 */
	private PropertyCollection lastEdited;
	private ToolBarManager manager;
	/**
	 * Set by getCommonHelpers when the only shared attribute is a single in-place child element;
	 * then its inner attributes become the columns, hasMeningfull ignores it, addNew adds an empty
	 * child for it and adjustCollectionToNested descends into it.
	 */
	protected ChildElementAttributeHelper nestedChild;
	/**
	 * Cached result of getParentPage.
	 */
	private AttributesPropertyPage parentPage;

	@Override
	protected Control getEventControl() {
		// Listeners and menus are attached to the viewer's underlying Table or Tree control.
		return columnViewer.getControl();
	}

	public ChildElementTableFieldEditor(AttributeContext ctx,AttributeHelper atr, Composite parent){
		super(ctx,atr, parent);
	}

	public ColumnViewer getTv(){
		return columnViewer;
	}

	/**
	 * Builds a container holding a toolbar above the viewer. The order matters: the toolbar
	 * manager and addList must exist before populateMenuOptions fills them, and createViewer must
	 * run before initLayout and createColumn, which both branch on the viewer's type.
	 */
	@Override
	protected Control createControl(Composite parent) {

		Composite container = createComposite(parent);
		container.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).span(3,1).minSize(250, 50).create());

		GridLayout layout = new GridLayout(1,false);
		layout.marginWidth =0;
		addList = new ArrayList<Action>();
		layout.marginRight = 0;
		ToolBar toolBar = new ToolBar(container, SWT.NONE);
		manager = new ToolBarManager (toolBar);

		container.setLayout(layout);

		Composite viewerParent= new Composite(container, SWT.NONE);
		columnViewer = createViewer(viewerParent);
		// Picks TreeColumnLayout or TableColumnLayout from the viewer created just above; column
		// widths are later given as weights on this layout.
		AbstractColumnLayout columnLayout = initLayout(viewerParent);

		viewerParent.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		columnViewer.addOpenListener(event->editSelected());
		addMeasureItemListener();
		addEraseItemListener();
		addPaintItemListener();
		addPaintListener();
		configureContextMenu();

		// Calling getCommonHelpers may set nestedChild, which the label provider and hasMeningfull
		// read later.
		Collection<AttributeHelper> commonHelpers = getCommonHelpers();
		// Without shared attributes the viewer shows a single unlabeled list of rows filling its
		// parent.
		boolean isTable=commonHelpers!=null && commonHelpers.isEmpty()==false;
		if(isTable){
			ArrayList<String> columnProperties = new ArrayList<String>();
			if(commonHelpers.isEmpty()){
				if(columnViewer instanceof TreeViewer){
					TreeColumn column = new TreeColumn(((TreeViewer)columnViewer).getTree(), SWT.NONE);
					column.setData(null);
					column.setText("");
					columnLayout.setColumnData(column, new ColumnWeightData(2));
				}else{
					TableColumn column = new TableColumn(((TableViewer)columnViewer).getTable(), SWT.NONE);
					Comparator<Object> comparator = (o1,o2)->{
						ITableLabelProvider mn = (ITableLabelProvider) columnViewer.getLabelProvider();
						return mn.getColumnText(o1, 0).compareTo(mn.getColumnText(o2, 0));
					};
					new TableSortController((TableViewer)columnViewer,column,comparator,true);
					column.setData(null);
					column.setText("");
					columnLayout.setColumnData(column, new ColumnWeightData(2));
				}
				columnProperties.add(null);
			}
			// Each shared attribute becomes a column whose data is its helper and whose column
			// property is its id; the listeners read the column data to decide how a cell is
			// measured and painted.
			for(AttributeHelper h:commonHelpers){
				createColumn( columnLayout, h);
				columnProperties.add(h.getId());
			}
			initHeader();

			// Column properties follow the same order as the columns created above.
			columnViewer.setColumnProperties(columnProperties.toArray(new String[columnProperties.size()]));
		}else{
			viewerParent.setLayout(new FillLayout());
		}

		populateMenuOptions();

		ArrayContentProvider provider = new NestedElemenContentProvider();
		columnViewer.setContentProvider(provider);
		if(isTable){
			// Table mode shows one text per attribute column; list mode shows a single label and
			// icon per row.
			columnViewer.setLabelProvider(new ListNodeTableLabelProvider(columnViewer,this));
		}else{
			columnViewer.setLabelProvider(new ListNodeLabelProvider());
		}

		// Keeps edit, delete and delete all enabled only when they apply to the current selection
		// and input.
		columnViewer.addSelectionChangedListener(event -> updateButtons());

		return container;
	}

	/**
	 * For a cell in a TextAttributeMeta column, sets the row height to the text's wrapped height
	 * at the column width plus 4 pixels, capped at 150. Example: text that wraps to 3 lines of 15
	 * pixels gives 45 + 4 = 49; a 40-line text is capped at 150. Other columns keep the default
	 * height.
	 */
	private void addMeasureItemListener(){
		columnViewer.getControl().addListener(SWT.MeasureItem, new Listener() {

			@Override
			public void handleEvent(Event event) {
				int columnIndex = event.index;
				ColumnViewer viewer = columnViewer;

				boolean isText=false;
				int w = 0;
				String ts = "";

				if(viewer instanceof TreeViewer)
				{
					Tree tree = ((TreeViewer)viewer).getTree();
					// With no columns, as in list mode, there is no column data to inspect and the
					// default height is kept.
					if(tree.getColumnCount()>0){
						TreeColumn column = tree.getColumn(columnIndex);
						AttributeHelper data = (AttributeHelper) column.getData();
						if(data instanceof TextAttributeMeta){
							isText = true;
							TreeItem ti = (TreeItem) event.item;
							ts = ti.getText(columnIndex);
							w = column.getWidth();
						}
					}
				}
				if(viewer instanceof TableViewer)
				{
					Table table = ((TableViewer)viewer).getTable();

					if(table.getColumnCount()>0)
					{
						TableColumn column = table.getColumn(columnIndex);
						AttributeHelper data = (AttributeHelper) column.getData();
						if (data instanceof TextAttributeMeta){

							isText = true;
							TableItem ti = (TableItem) event.item;
							ts = ti.getText(columnIndex);
							w = column.getWidth();
						}
					}
				}
				if(isText){
					TextLayout tl = new TextLayout(event.display);
					// A width of 0 leaves the layout unwrapped, so the height is that of the
					// unwrapped text.
					if (w > 0){
						tl.setWidth(w);
					}
					tl.setText(ts);
					event.height = tl.getBounds().height + 4 ;
					if(event.height>150){
						event.height=150;
					}
					// TextLayout holds native resources, so it is disposed after each measurement.
					tl.dispose();
				}
			}
		});
	}

	/**
	 * Before a cell is drawn, fills it gray when testEnabled reports its attribute as inactive for
	 * that row, and for text columns of a table clears the FOREGROUND bit so the paint listener
	 * draws the wrapped text itself.
	 */
	private void addEraseItemListener(){
		columnViewer.getControl().addListener(SWT.EraseItem, new Listener() {
			@Override
			public void handleEvent(Event event) {
				int columnIndex = event.index;
				ColumnViewer viewer = columnViewer;

				boolean isText = false;
				if(viewer instanceof TreeViewer)
				{
					Tree tree = ((TreeViewer)viewer).getTree();
					if(tree.getColumnCount()>0)
					{
						TreeColumn column = tree.getColumn(columnIndex);
						AttributeHelper data = (AttributeHelper) column.getData();

						if(!testEnabled(event.item.getData(),data.getId())){
							event.gc.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_GRAY));
							event.gc.fillRectangle(event.x,event.y,event.width,event.height);
						}
						if(data instanceof TextAttributeMeta){
							isText = true;
						}
					}
				}

				if(viewer instanceof TableViewer)
				{
					Table table = ((TableViewer)viewer).getTable();
					if(table.getColumnCount()>0)
					{
						TableColumn column = table.getColumn(columnIndex);
						AttributeHelper data = (AttributeHelper) column.getData();

						if(!testEnabled(event.item.getData(),data.getId())){
							event.gc.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_GRAY));
							event.gc.fillRectangle(event.x,event.y,event.width,event.height);
						}
						if(data instanceof TextAttributeMeta){
							isText = true;
						}
					}
					if(isText){
						// this allows multiline text
					    event.detail &= ~SWT.FOREGROUND;
					}
				}
			}
			// Decides whether a cell is active by looking up the attribute in the row's own
			// definition. A required property id "name" needs a property of that name whose value
			// parses as true; "name=value" needs an exact value match, so "mode=advanced" needs
			// property mode with value "advanced". In a tree, attributes the row's definition
			// lacks count as inactive. Otherwise a cell is active whenever its property id is
			// non-null; a null row is inactive.
			boolean testEnabled(Object element,String property)
			{
				PropertyCollection pc = (PropertyCollection) element;
				if(pc==null)return false;
				NestedDefinition nodeDef = getNodeDef(pc);
				AbstractComponentMeta service = nodeDef.getService(AbstractComponentMeta.class);
				if(service!=null)
				{
					AttributeHelper attribute = service.getAttribute(property);
					if(attribute!=null)
					{
						String requiredPropertyId = attribute.getRequiredPropertyId();
						if(requiredPropertyId!=null)
						{
							// Splits at the first '=' only, so any later '=' stays part of the
							// required value.
							int indexOf = requiredPropertyId.indexOf('=');
							String pn=null,pv=null;
							boolean isEq = indexOf!=-1;
							if(isEq)
							{
								pn = requiredPropertyId.substring(0, indexOf);
								pv = requiredPropertyId.substring(indexOf+1);
							}else{
								pn = requiredPropertyId;
							}
							boolean found=false;
							// Every property with the required name is checked; any one match is
							// enough.
							for(Property p:pc.getProperties())
							{
								if(pn.equals(p.getName()))
								{
									if(pv==null)
									{
										if(Boolean.parseBoolean(p.getValue())){
											found=true;
										}
									}else{
										if(p.getValue().equals(pv)){
											found=true;
										}
									}
								}
							}
							return found;
						}
					}
					if(columnViewer instanceof TreeViewer)
					{
						// for tree viewers we hide unused attributes
						if(attribute!=null)return true;
						return false;
					}
				}
				// Reached when the definition has no component meta, or in a table when the
				// attribute is missing or has no requirement.
				if(property!=null){
					return true;
				}
				return false;
			}
		});
	}


	/**
	 * For text columns, draws the cell's text wrapped at the column width; when column 0 is a text
	 * column the row's first image is drawn first and the text shifted right by the image width
	 * plus 2 pixels. Afterwards clears the HOT, SELECTED and BACKGROUND bits from the event
	 * detail.
	 */
	private void addPaintItemListener(){
		columnViewer.getControl().addListener(SWT.PaintItem, new Listener() {
			@Override
			public void handleEvent(Event event) {
				int columnIndex = event.index;
				ColumnViewer viewer = columnViewer;

				boolean isText = false;
				int w = 0;
				String ts = "";
				Image m = null;

				if(viewer instanceof TreeViewer)
				{
					Tree tree = ((TreeViewer)viewer).getTree();

					if(tree.getColumnCount()>0)
					{
						TreeColumn column = tree.getColumn(columnIndex);
						AttributeHelper data = (AttributeHelper) column.getData();
						if(data instanceof TextAttributeMeta){
							isText = true;
							TreeItem ti = (TreeItem) event.item;
							m = ti.getImage(0);
							ts = ti.getText(columnIndex);
							w = column.getWidth();
						}
					}
				}
				if(viewer instanceof TableViewer)
				{
					Table table = ((TableViewer)viewer).getTable();
					if(table.getColumnCount()>0)
					{
						TableColumn column = table.getColumn(columnIndex);
						AttributeHelper data = (AttributeHelper) column.getData();
						if(data instanceof TextAttributeMeta){
							isText = true;
							TableItem ti = (TableItem) event.item;
							m = ti.getImage(0);
							ts = ti.getText(columnIndex);
							w = column.getWidth();
						}
					}
				}

				// m is only set for text columns, so the image is drawn here only when column 0 is
				// a text column.
				if (event.index == 0 && m != null) {
					event.gc.drawImage(m, event.x, event.y);
					event.x = event.x + m.getBounds().width + 2;
				}
				if(isText){
					TextLayout tl = new TextLayout(event.display);
					tl.setWidth(w);
					tl.setText(ts);
					event.height = tl.getBounds().height + 4 ;
					tl.draw(event.gc, event.x, event.y);
					tl.dispose();
					event.detail &= ~(SWT.HOT | SWT.SELECTED | SWT.BACKGROUND);
				}
			}
		});

	}

	/**
	 * The first time the control paints, lays out its parent and all descendants once; the inited
	 * flag keeps later paints from repeating it.
	 */
	private void addPaintListener(){
		columnViewer.getControl().addPaintListener(e->{
			if(inited==false){
				inited=true;
				columnViewer.getControl().getParent().layout(true, true);
			}
		});
	}


	/**
	 * The menu is emptied and rebuilt each time it opens and stays empty without a selection. For
	 * the first selected row it offers one Add item per definition allowed in that row's multiple
	 * child slots, then delete and edit. An Add item either appends an empty child directly or
	 * opens a ChildElementDialog between editNested and finishEdit.
	 */
	private void configureContextMenu() {
		MenuManager menuManager = new MenuManager();
		menuManager.setRemoveAllWhenShown(true);

		menuManager.addMenuListener(new IMenuListener()
		{
			@Override
			public void menuAboutToShow(IMenuManager manager)
			{
				IStructuredSelection selection = (IStructuredSelection) columnViewer.getSelection();
				if(!selection.isEmpty()){

					PropertyCollection pc = (PropertyCollection) selection.getFirstElement();
					NestedDefinition nodeDef = getNodeDef(pc);
					HashSet<NestedDefinition> multipleChildren = getMultipleChildren(nodeDef);

					for(NestedDefinition d:multipleChildren){
						Action addAction = new Action(){
							public void run(){
								// The dialog's choices are recomputed when the action runs, from
								// the same row's definition.
								LinkedHashSet<NestedDefinition> allowedDefinitions = getMultipleChildren(nodeDef);
								ChildElementDialog cdlg = new ChildElementDialog(context.getProject(),new ArrayList<NestedDefinition>(allowedDefinitions),false);
								PropertyCollection propertyCollection = new PropertyCollection();
								// Unlike addNew, the child's name is built from the definition id
								// without a numeric suffix.
								propertyCollection.setName(PropertiesUtils.createTailCollectionId(d.getId()));

								// A definition with nothing that needs a dialog gets an empty
								// child appended to the selected row, which is then reselected;
								// this path returns before revalidateParent.
								if(!hasMeningfull(d)){
									pc.getPropertyCollections().add(propertyCollection);
									initUI(defs);
									columnViewer.setSelection(new StructuredSelection(propertyCollection));
									return;
								}else{
									// finishEdit in the finally block pops this entry even if the
									// dialog throws.
									ChildElementEditStack.editNested(defs, null, true);
									cdlg.init(propertyCollection,getMessageFlowNode());
									try{
										int open = cdlg.open();
										if(open == InputDialog.OK) {
											PropertyCollection resultCollection = cdlg.getResultCollection();
											pc.getPropertyCollections().add(resultCollection);
											initUI(defs);
										}
									}finally{
										ChildElementEditStack.finishEdit();
									}
								}
								revalidateParent();
							}
						};
						addAction.setText("Add "+d.getName());
						addAction.setImageDescriptor(d.getIcon());
						menuManager.add(addAction);
					}
					menuManager.add(new Separator());
					menuManager.add(delete);
					menuManager.add(edit);
					menuManager.update(true);
				}
			}
		});
		// The menu is created once; the listener above fills it on every show.
		Menu createContextMenu = menuManager.createContextMenu(columnViewer.getControl());
		columnViewer.getControl().setMenu(createContextMenu);
	}


	/**
	 * Creates one Add action per allowed definition, kept in addList, plus edit, delete and delete
	 * all. With exactly one allowed definition its action sits directly on the toolbar with the
	 * generic add icon; with any other count a DropdownAction lists addList. The toolbar order is
	 * add, edit, delete, delete all.
	 */
	private void populateMenuOptions() {
		List<NestedDefinition> allowedDefinitions = getAllowedDefinitions();
		for(final NestedDefinition d:allowedDefinitions){
			Action addAction = new Action(){
				public void run(){
					addNew(d);
				}
			};
			addAction.setText("Add "+d.getName());
			addAction.setImageDescriptor(d.getIcon());
			addList.add(addAction);
		}
		delete = new Action()
		{
			@Override
			public void run()
			{
				deleteSelected();
			}
		};
		delete.setText("Delete");
		delete.setImageDescriptor(MuleImages.DESC_DELETE);
		delete.setDisabledImageDescriptor(MuleImages.DESC_DELETE_DISABLED);

		edit = new Action()
		{
			@Override
			public void run()
			{
				editSelected();
			}
		};
		edit.setText("Edit");
		edit.setImageDescriptor(MuleImages.DESC_EDIT);
		edit.setDisabledImageDescriptor(MuleImages.DESC_EDIT_DISABLED);

		if(addList.size()==1)
		{
			Action action = addList.get(0);
			action.setImageDescriptor(MuleImages.DESC_ADD);
			action.setDisabledImageDescriptor(MuleImages.DESC_ADD_DISABLED);
			manager.add(action);
		}else{
			Action action = new DropdownAction("Add",Action.AS_DROP_DOWN_MENU);

			action.setImageDescriptor(MuleImages.DESC_ADD);
			action.setDisabledImageDescriptor(MuleImages.DESC_ADD_DISABLED);
			// DropdownAction implements IMenuCreator, so the action supplies its own drop-down
			// menu.
			action.setMenuCreator((IMenuCreator)action);
			manager.add(action);
		}

		deleteAll = new Action()
		{
			@Override
			public void run()
			{
				deleteAll();
			}
		};
		deleteAll.setText("Delete all");
		deleteAll.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_ELCL_REMOVEALL));
		deleteAll.setDisabledImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_ELCL_REMOVEALL_DISABLED));

		manager.add(edit);
		manager.add(delete);
		manager.add(deleteAll);
		manager.update(true);
	}

	/**
	 * Returns a TreeViewer when any allowed definition has a child slot accepting multiple
	 * elements, so those children can appear under their parent rows; otherwise an OutEditor
	 * table. Later methods branch on which of the two was returned.
	 */
	protected ColumnViewer createViewer(Composite q) {
		List<NestedDefinition> allowedDefinitions = getAllowedDefinitions();
		for(NestedDefinition m:allowedDefinitions){
			HashSet<NestedDefinition> multipleChildren = getMultipleChildren(m);
			if(multipleChildren.isEmpty()==false){
				TreeViewer tableViewer = new TreeViewer(q,SWT.BORDER|SWT.FULL_SELECTION);
				return tableViewer;
			}
		}

		TableViewer tableViewer = new OutEditor(q,SWT.BORDER|SWT.FULL_SELECTION);

		return tableViewer;
	}


	/**
	 * TableViewer that schedules revalidateParent on the UI thread after a cell editor value is
	 * applied; while the static revaidating flag is true it applies nothing. applying is true for
	 * the length of internalRefresh, and applyEditorValue schedules nothing while it is true.
	 */
	private final class OutEditor extends TableViewer{
		boolean applying;
		private OutEditor(Composite parent, int style) {
			super(parent, style);
		}

		@Override
		protected void internalRefresh(Object element) {
			applying=true;
			super.internalRefresh(element);
			applying=false;
		}
		@Override
		public void applyEditorValue() {
			try {
				if(revaidating){
					return;
				}
				super.applyEditorValue();
				try{
					if(applying==false){
						applying=true;
						// Runs later on the UI thread and skips revalidation if the editor's
						// control has been disposed by then.
						Display.getCurrent().asyncExec(()->{
								if(!control.isDisposed()){
									revalidateParent();
								}
						});
					}
				}finally{
					applying=false;
				}
			} catch (Throwable e) {

				// Any exception or error from applying the value is logged instead of leaving the
				// method.
				MuleCorePlugin.logError("Exception in applyEditorValue", e);
			}
		}
	}

	/**
	 * Adds a column holding the helper as data and its caption as header. Tree columns get weight
	 * 1; table columns get 3 for text attributes and 1 otherwise, plus a sort controller. The
	 * comparator reads each row's property by attribute id, with "" when missing, and compares
	 * Number-typed attributes as doubles, falling back to string order if either fails to parse.
	 * Example: "10" against "9" sorts after it numerically but before it as strings.
	 */
	protected void createColumn(AbstractColumnLayout qa, final AttributeHelper h) {
		if(columnViewer instanceof TreeViewer)
		{
			TreeColumn column = new TreeColumn(((TreeViewer)columnViewer).getTree(), SWT.NONE);
			column.setData(h);
			column.setText(h.getCaption());
			qa.setColumnData(column, new ColumnWeightData(1));
		}else{
			TableColumn column = new TableColumn(((TableViewer)columnViewer).getTable(), SWT.NONE);
			column.setData(h);
			column.setText(h.getCaption());
			if(h instanceof TextAttributeMeta){
				qa.setColumnData(column, new ColumnWeightData(3));
			}else{
				qa.setColumnData(column, new ColumnWeightData(1));
			}
			Comparator<?> comparator = (o1,o2)->{
				PropertyCollection c1 = (PropertyCollection)o1;
				PropertyCollection c2 = (PropertyCollection)o2;
				String property = new PropertyCollectionMap(c1).getProperty(h.getId(),"");
				String property2 = new PropertyCollectionMap(c2).getProperty(h.getId(),"");
				if(Number.class.isAssignableFrom(h.getType())){
					try{
						return Double.valueOf(property).compareTo(Double.valueOf(property2));
					}catch (NumberFormatException e)
					{}
				}
				return property.compareTo(property2);
			};
			new TableSortController((TableViewer)columnViewer,column,comparator,true);
		}
	}

	/**
	 * Column captions only show once the header is made visible.
	 */
	protected void initHeader() {
		if(columnViewer instanceof TreeViewer)
		{
			((TreeViewer)columnViewer).getTree().setHeaderVisible(true);
		}else{
			((TableViewer)columnViewer).getTable().setHeaderVisible(true);
		}
	}

	/**
	 * Installs the column layout that matches the viewer type on the viewer's parent and returns
	 * it for setColumnData calls.
	 */
	protected AbstractColumnLayout initLayout(Composite q) {
		if(columnViewer instanceof TreeViewer){
			TreeColumnLayout qa = new TreeColumnLayout();
			q.setLayout(qa);
			return qa;
		}else{
			TableColumnLayout qa = new TableColumnLayout();
			q.setLayout(qa);
			return qa;
		}
	}

	/**
	 * Overridable hook for the outer container.
	 */
	protected Composite createComposite(Composite parent) {
		return new Composite(parent, SWT.NONE);
	}

	/**
	 * Edits the first selected row and returns the dialog result code. With exactly one allowed
	 * definition that has exactly one attribute whose value factory is parametrizable, the value
	 * comes from the factory instead of a dialog: it is set on or added to the row, the viewer
	 * refreshed and parent revalidated, and CANCEL is returned; a null value returns CANCEL and
	 * changes nothing. Otherwise a ChildElementDialog opens, the viewer is refreshed and the
	 * parent revalidated.
	 */
	protected int editSelected() {
		List<NestedDefinition> allowedDefinitions = getAllowedDefinitions();
		IStructuredSelection sm = (IStructuredSelection) columnViewer.getSelection();
		PropertyCollection pc = (PropertyCollection) sm.getFirstElement();

		ChildElementEditStack.editNested(defs, pc, false);

		if(allowedDefinitions.size()==1){
			NestedDefinition nestedDefinition = allowedDefinitions.get(0);
			AbstractComponentMeta service = nestedDefinition.getService(AbstractComponentMeta.class);
			Collection<AttributeHelper> allAttributes = service.getAllAttributes();
			if(allAttributes.size()==1){
				AttributeHelper next = allAttributes.iterator().next();
				IValueFactory valueFactory = next.getValueFactory();
				if(valueFactory instanceof IParametrizableFactory){
					Object value = ((IParametrizableFactory) valueFactory).getValue(context,nestedDefinition.getName(),nestedDefinition.getDescription());
					if(value!=null){
						// The first property whose name is the attribute id is overwritten; if
						// none exists a new Property is appended.
						for(Property p:pc.getProperties()){
							if(p.getName().equals(next.getId())){
								p.setValue(value.toString());
								columnViewer.refresh(true);
								revalidateParent();
								return InputDialog.CANCEL;
							}
						}
						Property property = new Property();
						property.setName(next.getId());
						property.setValue(value.toString());
						pc.getProperties().add(property);
						columnViewer.refresh(true);
						revalidateParent();
						return InputDialog.CANCEL;
					}else{
						return InputDialog.CANCEL;
					}
				}
			}
		}

		int result=InputDialog.CANCEL;
		try{
			ChildElementDialog cdlg = new ChildElementDialog(context.getProject(),allowedDefinitions,false);

			// Spring bean entries return OK without a dialog, refresh or revalidation; finishEdit
			// still runs in the finally block.
			if(pc.getName().startsWith(SPRING_BEAN_ID))
			{
				return InputDialog.OK;
			}
			cdlg.init(pc,getMessageFlowNode());
			result = cdlg.open();
		}finally{
			ChildElementEditStack.finishEdit();
		}
		columnViewer.refresh(true);
		revalidateParent();
		return result;
	}


	/**
	 * Removes the first selected row from the viewer and from defs, then rebuilds the input from
	 * the entries not erased, re-expands a tree, updates buttons, requests a properties layout and
	 * revalidates.
	 */
	protected void deleteSelected() {
		IStructuredSelection sm = (IStructuredSelection) columnViewer.getSelection();
		Object firstElement = sm.getFirstElement();

		if(columnViewer instanceof TreeViewer){
			((TreeViewer)columnViewer).remove(firstElement);
		}

		if(columnViewer instanceof TableViewer){
			((TableViewer)columnViewer).remove(firstElement);
		}
		delete(defs, (PropertyCollection) firstElement);
		List<PropertyCollection> notErased = getNotErased(defs);
		columnViewer.setInput(notErased.toArray(new PropertyCollection[notErased.size()]));

		if(columnViewer instanceof TreeViewer){
			TreeViewer treeViewer = (TreeViewer) columnViewer;
			treeViewer.expandAll();
		}

		updateButtons();
		UtilsPlugin.getEventBus().fireEvent(new LayoutPropertiesEditorRequest());
		revalidateParent();
	}

	/**
	 * Deletes from defs every row currently in the viewer input, so erased entries not shown are
	 * left alone, then empties the input.
	 */
	private void deleteAll() {
		PropertyCollection[] input = (PropertyCollection[]) columnViewer.getInput();
		for(PropertyCollection prop:input){
			delete(defs,prop);
		}
		columnViewer.setInput(new PropertyCollection[]{});
		revalidateParent();
		UtilsPlugin.getEventBus().fireEvent(new LayoutPropertiesEditorRequest());
	}

	/**
	 * Creates a collection named from the definition id plus the next nDefs suffix. If the
	 * definition has meaningful attributes and the helper has no add command, openDialog adds it
	 * only on OK. With an add command, the command runs in a cancelable progress dialog: a null
	 * result, failure or interruption adds nothing, one result opens in the dialog, and zero or
	 * several are appended directly. Otherwise the entry is appended and selected at once, and
	 * cancelling its edit deletes it again.
	 */
	protected void addNew(final NodeDefinition d)
	{
		List<NestedDefinition> allowedDefinitions = getAllowedDefinitions();
		PropertyCollection propertyCollection = new PropertyCollection();
		// Example: after initUI with 2 entries in defs, nDefs is 2 and this entry gets suffix "3".
		String name = PropertiesUtils.createCollectionIdWithSuffix(d.getId(), Integer.toString(++nDefs));
		propertyCollection.setName(name);



		ChildElementAttributeHelper h = (ChildElementAttributeHelper) getHelper();
		final IAddNewChildActionHandler addCommand = h.getAddCommand();
		boolean hasMeeningfull = hasMeningfull(d)&& addCommand==null;
		if(hasMeeningfull==false)
		{
			TempChildNode tempNode = new TempChildNode();
			tempNode.setProperties(propertyCollection);
			tempNode.setType(d.getId());
			tempNode.setDefinition(d);



			// Gives the new entry an empty child collection for nestedChild, suffix "1", which
			// adjustCollectionToNested then finds.
			if(nestedChild!=null){
				PropertyCollection e = new PropertyCollection();
				e.setName(PropertiesUtils.createCollectionIdWithSuffix(nestedChild.getId(),"1"));
				propertyCollection.getPropertyCollections().add(e);
			}
			if(addCommand!=null){
				try {
					// One-element array so the anonymous runnable can hand its result back.
					final List[] newCollectionsRef = new List[1];
					IRunnableWithProgress op = new IRunnableWithProgress() {
						public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
							newCollectionsRef[0] = addCommand.run(page,(ChildElementAttributeHelper) getHelper(),ChildElementTableFieldEditor.this);
						}
					};
					Shell activeShell = Display.getCurrent().getActiveShell();
					ProgressMonitorDialog progressMonitorDialog = new ProgressMonitorDialog(activeShell);
					// fork=true runs the command outside the UI thread while the dialog shows
					// progress; cancellation surfaces as InterruptedException.
					progressMonitorDialog.run(true, true, op);
					List<PropertyCollection> newCollections = newCollectionsRef[0];
					if(newCollections==null){
						return;
					}
					createAndAddElement(newCollections);
					if(newCollections.isEmpty() || newCollections.size()>1){
						defs.addAll(newCollections);
						initUI(defs);
						if(!defs.isEmpty()){
							// Selects the first entry of defs, which is not necessarily one of the
							// new collections.
							PropertyCollection selectedCollection  = defs.get(0);
							columnViewer.setSelection(new StructuredSelection(selectedCollection));
						}
						return;
					}

					// If it's not null and has 1 element then we just treat like a normal offered result
					PropertyCollection theNewChild = newCollections.get(0);
					openDialog(allowedDefinitions, theNewChild);
					return;
				} catch (InvocationTargetException | InterruptedException e) {
					return;
				}
			}
			createAndAddElement(propertyCollection);
			defs.add(propertyCollection);
			initUI(defs);
			columnViewer.setSelection(new StructuredSelection(propertyCollection));
			// Only definitions with something to edit open the dialog; cancelling it removes the
			// entry just added.
			if(hasAnyAttributeOrChildElement(d) && editSelected()== InputDialog.CANCEL){
				deleteSelected();
			}
		}else{
			openDialog(allowedDefinitions, propertyCollection);
		}
	}

	private void createAndAddElement(List<PropertyCollection> newCollections) {
		for (PropertyCollection propertyCollection : newCollections) {
			createAndAddElement(propertyCollection);
		}
	}

	/**
	 * Builds the XML element for the collection under the current flow node, placed by the
	 * helper's XML order, and attaches it to the collection.
	 */
	private void createAndAddElement(PropertyCollection propertyCollection) {
		IElementWrapper element = MessageFlowUtils.createElement(getMessageFlowNode(),propertyCollection,getHelper().getXmlOrder());
		propertyCollection.setElement(element);
	}

	/**
	 * Only on OK does the result collection get an element and join defs; it is shown and selected
	 * only while this editor is not disposed. revalidateParent runs whether the dialog was
	 * accepted or not.
	 */
	private void openDialog(List<NestedDefinition> allowedDefinitions, PropertyCollection propertyCollection) {
		ChildElementEditStack.editNested(defs, null, true);
		try{
			final IMuleProject project = context.getProject();
			ChildElementDialog cdlg = new ChildElementDialog(project,allowedDefinitions,false);

			cdlg.init(propertyCollection,getMessageFlowNode());
			int open = cdlg.open();
			if(open == InputDialog.OK) {
				PropertyCollection resultCollection = cdlg.getResultCollection();
				createAndAddElement(resultCollection);
				defs.add(resultCollection);
				if(!isDisposed()){
					initUI(defs);
					columnViewer.setSelection(new StructuredSelection(resultCollection));
				}
			}
		}finally{
			ChildElementEditStack.finishEdit();
		}
		revalidateParent();
	}

	/**
	 * True when the definition has an attribute that needs a dialog: a single (non-multiple) child
	 * element other than nestedChild, or a global ref, transient or label helper. In tree mode any
	 * non-child attribute counts too, while plain attributes in table mode do not.
	 */
	protected boolean hasMeningfull(NodeDefinition d) {
		AbstractComponentMeta service = d.getService(AbstractComponentMeta.class);
		Collection<AttributeHelper> allAttributes = service.getAllAttributes();
		boolean hasMeeningfull=false;
		for(AttributeHelper h:allAttributes)
		{
			if(h instanceof ChildElementAttributeHelper)
			{
				ChildElementAttributeHelper childHelper = (ChildElementAttributeHelper)h;
				if(childHelper.isMultiple()==false && childHelper!=nestedChild)
				{
					hasMeeningfull=true;
				}
			}else if(columnViewer instanceof TreeViewer){
				hasMeeningfull=true;break;
			}else if(h instanceof GlobalRefAttributeHelper){
				hasMeeningfull=true;break;
			}else if(h instanceof TransientAttributeHelper){
				hasMeeningfull=true;break;
			}else if(h instanceof LabelHelper){
				hasMeeningfull=true;break;
			}
		}
		return hasMeeningfull;
	}

	/**
	 * False only when the definition has neither attributes nor child elements.
	 */
	private boolean hasAnyAttributeOrChildElement(final NodeDefinition d) {
		AbstractComponentMeta service = d.getService(AbstractComponentMeta.class);
		Collection<AttributeHelper> allAttributes = service.getAllAttributes();
		if (allAttributes.isEmpty() && service.getChildElements().length <= 0)
		{
			return false;
		}
		return true;
	}

	/**
	 * Comes from the helper this editor was created for, cast to ChildElementAttributeHelper.
	 */
	protected List<NestedDefinition> getAllowedDefinitions() {
		ChildElementAttributeHelper h = (ChildElementAttributeHelper) getHelper();
		return  h.getAllowedDefinitions();
	}

	/**
	 * Collects the allowed definitions of every multiple child-element attribute of def; the
	 * LinkedHashSet drops duplicates and keeps first-seen order.
	 */
	protected LinkedHashSet<NestedDefinition> getMultipleChildren(NestedDefinition def) {
		AbstractComponentMeta service = def.getService(AbstractComponentMeta.class);
		Collection<AttributeHelper> allAttributes = service.getAllAttributes();
		LinkedHashSet<NestedDefinition> results = new LinkedHashSet<NestedDefinition>();
		for(AttributeHelper h:allAttributes)
		{
			if(h instanceof ChildElementAttributeHelper)
			{
				ChildElementAttributeHelper childHelper = (ChildElementAttributeHelper)h;
				boolean multiple = childHelper.isMultiple();
				if(multiple)
				{
					results.addAll(childHelper.getAllowedDefinitions());
				}
			}
		}
		return results;
	}

	/**
	 * Columns come from the attributes shared by all allowed definitions, skipping transient and
	 * label helpers and child-element helpers. If the only shared attribute is a child element
	 * that is not subtypes, is in-place and is single, and its own definitions share 2 to 4
	 * attributes, those become the columns and nestedChild is set. Example: shared {child} whose
	 * definitions share {a, b, c} gives columns a, b, c; with 1 or 5 shared, the result is empty.
	 */
	protected Collection<AttributeHelper> getCommonHelpers() {
		List<NestedDefinition> allowedDefinitions = getAllowedDefinitions();
		Set<AttributeHelper> attributes = getAttrs(allowedDefinitions);
		ArrayList<AttributeHelper> res = new ArrayList<AttributeHelper>();
		for(AttributeHelper h:attributes){
			if(h instanceof ChildElementAttributeHelper){
				if(attributes.size()==1){
					ChildElementAttributeHelper qq = (ChildElementAttributeHelper) h;
					if(qq.isSubtypes()==false && qq.isInplace() && qq.isMultiple()==false){
						List<NestedDefinition> allowedDefinitions2 = qq.getAllowedDefinitions();
						Set<AttributeHelper> attrs = getAttrs(allowedDefinitions2);
						if(attrs.size()>1 && attrs.size()<5){
							ArrayList<AttributeHelper> result = new ArrayList<AttributeHelper>();
							for(AttributeHelper attr:attrs){
								result.add(attr);
							}
							nestedChild=qq;
							return result;
						}
					}
				}
			}else if(h instanceof TransientAttributeHelper || h instanceof LabelHelper){
				// not shown as a column
			}else{
				res.add(h);
			}
		}
		return res;
	}

	/**
	 * Intersects the attribute sets of all definitions in the first definition's order, using the
	 * helpers' equals; an empty list gives an empty set.
	 */
	private Set<AttributeHelper> getAttrs(List<NestedDefinition> allowedDefinitions) {
		Set<AttributeHelper> attributes=null;
		for(NestedDefinition d:allowedDefinitions){
			AbstractComponentMeta service = d.getService(AbstractComponentMeta.class);
			Collection<AttributeHelper> allAttributes = service.getAllAttributes();
			if(attributes==null){
				attributes = new LinkedHashSet<AttributeHelper>(allAttributes);
			}else{
				attributes.retainAll(allAttributes);
			}
		}
		return attributes==null ? Collections.emptySet():attributes;
	}

	/**
	 * Edit and delete need a selection, delete all needs a non-empty input; a required field with
	 * an empty defs list is validated again so its error shows.
	 */
	protected void updateButtons() {
		IStructuredSelection sm = (IStructuredSelection) columnViewer.getSelection();
		delete.setEnabled(!sm.isEmpty());
		edit.setEnabled(!sm.isEmpty());
		deleteAll.setEnabled(hasValues());
		if(getHelper().isRequired() && defs.isEmpty()){
			validate();
		}
	}


	/**
	 * A null or empty input counts as having no values.
	 */
	private boolean hasValues() {
		PropertyCollection[] input = (PropertyCollection[]) columnViewer.getInput();
		if(input!=null && input.length>0){
			return true;
		}
		return false;
	}


	public void refreshTable() {
		initUI(defs);
	}


	/**
	 * Shows only the entries not erased, but nDefs counts all of defs. Example: 4 entries with 1
	 * erased show 3 rows and the next new suffix is "5".
	 */
	@Override
	protected void initUI(List<PropertyCollection> defs2) {
		List<PropertyCollection> notErased = getNotErased(defs2);
		columnViewer.setInput(notErased.toArray(new PropertyCollection[notErased.size()]));
		nDefs=defs2.size();
		updateButtons();

		if(columnViewer instanceof TreeViewer)
		{
			TreeViewer ts = (TreeViewer)columnViewer;
			ts.expandAll();
		}
		UtilsPlugin.getEventBus().fireEvent(new LayoutPropertiesEditorRequest());
	}

	/**
	 * List-mode labels: "nested" whenever nestedChild is set, otherwise the label built from the
	 * row's definition and collection; the icon comes from the definition.
	 */
	private class ListNodeLabelProvider extends LabelProvider {
		@Override
		public String getText(final Object element) {
			PropertyCollection collection = (PropertyCollection) element;
			NestedDefinition nodeDef = getNodeDef(collection);
			if(nestedChild!=null){
				return "nested";
			}
			return ChildElementTableFieldEditor.getNestedElementLabel(nodeDef, collection);
		}

		@Override
		public Image getImage(final Object element)
		{
			PropertyCollection collection = (PropertyCollection) element;
			NestedDefinition nodeDef = getNodeDef(collection);
			return nodeDef.getIconImage();
		}
	}

	/**
	 * The input array gives the top-level rows; each row's children are its nested property
	 * collections, which a tree shows beneath it. getParent is always null.
	 */
	private final class NestedElemenContentProvider extends ArrayContentProvider implements ITreeContentProvider
	{
		@Override
		public Object[] getChildren(Object parentElement) {
			PropertyCollection collection =(PropertyCollection) parentElement;
			return collection.getPropertyCollections().toArray();
		}

		@Override
		public Object getParent(Object arg) {
			return null;
		}

		@Override
		public boolean hasChildren(Object arg){
			PropertyCollection collection = (PropertyCollection) arg;
			return !collection.getPropertyCollections().isEmpty();
		}
	}

	/**
	 * Toolbar add button whose menu lists addList. The manager is filled once, on the first
	 * getMenu call, and each call creates a new context menu from it; run shows that menu over the
	 * editor's control.
	 */
	private final class DropdownAction extends Action  implements IMenuCreator{
		private MenuManager man;

		private DropdownAction(String text, int style)
		{
			super(text, style);
		}
		public void dispose()
		{
			man.getMenu().dispose();
		}
		@Override
		public void run() {
			getMenu(getControl()).setVisible(true);
		}
		@Override
		public Menu getMenu(Control parent){
			if(man==null)
			{
				man = new MenuManager();

				for(Action a:addList)
				{
					man.add(a);
				}
			}
			return man.createContextMenu(parent);
		}
		@Override
		public Menu getMenu(Menu parent) {
			return null;
		}

	}

	/**
	 * Does nothing when the control is already in the requested state. Enabling turns every action
	 * on and then lets updateButtons narrow edit, delete and delete all to the selection and
	 * input.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		if(this.columnViewer.getControl().getEnabled()==enabled){
			return;
		}
		this.columnViewer.getControl().setEnabled(enabled);

		for(IAction add:addList)
		{
			add.setEnabled(enabled);
		}
		edit.setEnabled(enabled);
		delete.setEnabled(enabled);
		deleteAll.setEnabled(enabled);
		if(enabled){
			updateButtons();
		}
	}

	/**
	 * Wraps defs and the first selected row, which is null without a selection.
	 */
	public ChildElementEditStack.ListInfo getInfo(){
		IStructuredSelection sm = (IStructuredSelection) columnViewer.getSelection();
		PropertyCollection pc = (PropertyCollection) sm.getFirstElement();
		return new ChildElementEditStack.ListInfo(defs, pc,false);
	}

	/**
	 * With nestedChild set, returns the first child collection whose definition id equals
	 * nestedChild's id, or pc itself when none matches; without nestedChild pc is returned
	 * unchanged.
	 */
	protected PropertyCollection adjustCollectionToNested(PropertyCollection pc) {
		if(nestedChild!=null){
			for(PropertyCollection child:pc.getPropertyCollections()){
				NestedDefinition nodeDef = getNodeDef(child);
				if(nodeDef.getId().equals(nestedChild.getId())){
					pc = child;
					break;
				}
			}
		}
		return pc;
	}

	/**
	 * Moves editing of lastEdited to the next cell editor's column. Example: with 4 editors, index
	 * 1 opens column 2, while index 3, an unknown editor or a tree does nothing.
	 */
	public void activateNext(AttributeHelperCellEditor childElementTableFieldEditor) {
		if(columnViewer instanceof TableViewer){
			CellEditor[] cellEditors = columnViewer.getCellEditors();
			int indexOf = Arrays.asList(cellEditors).indexOf(childElementTableFieldEditor);
			if(indexOf!=-1 && indexOf<cellEditors.length-1){
				TableViewer tableViewer = (TableViewer) columnViewer;
				tableViewer.editElement(lastEdited, indexOf+1);
			}
		}
	}

	/**
	 * Moves to the previous column; index 0 or an unknown editor does nothing.
	 */
	public void activatePrev(AttributeHelperCellEditor childElementTableFieldEditor) {
		if(columnViewer instanceof TableViewer){
			CellEditor[] cellEditors = columnViewer.getCellEditors();
			int indexOf = Arrays.asList(cellEditors).indexOf(childElementTableFieldEditor);
			if(indexOf>0){
				TableViewer tableViewer = (TableViewer) columnViewer;
				tableViewer.editElement(lastEdited, indexOf-1);
			}
		}
	}

	/**
	 * Walks up the parent chain from the editor's control to the nearest AttributesPropertyPage
	 * and caches it.
	 */
	@Override
	public AttributesPropertyPage getParentPage() {
		if(this.parentPage!=null){
			return parentPage;
		}
		Composite parent = control.getParent();
		while(parent instanceof AttributesPropertyPage == false){
			parent = parent.getParent();
		}
		this.parentPage=(AttributesPropertyPage) parent;
		return this.parentPage;
	}

	/**
	 * First commits an active cell edit so the input holds its value. When enabled, rebuilds defs
	 * in the same order with fresh collections, keeping each erased flag and taking properties and
	 * child collections from the input row with the same name, or from the old entry if none. Each
	 * gets an element and is written to props. With BACKUP_STATE present an element that has a
	 * parent is reused and the old defs are restored at the end.
	 */
	@Override
	public void saveTo(IMessageFlowNode node, PropertyCollectionMap props) {
		if(columnViewer instanceof OutEditor){
			OutEditor editor = (OutEditor) columnViewer;
			if(editor.isCellEditorActive()){
				editor.applyEditorValue();
			}
		}
		PropertyCollection[] input = (PropertyCollection[]) columnViewer.getInput();
		if (isEnabled()) {
			List<PropertyCollection> backupDefs = new ArrayList<PropertyCollection>(getDefs());
			Optional<String> backupState = props.getPropertyOpt("BACKUP_STATE");
			// defs is emptied here and refilled one entry per old entry in the loop below.
			clearDefs();
			for (PropertyCollection propertyCollection : backupDefs) {
				PropertyCollection collection = new PropertyCollection();
				collection.setErased(propertyCollection.isErased());
				addToDefs(collection);
				PropertyCollection updatedProperty = null;
				boolean found = false;
				String collectionName = propertyCollection.getName();
				// The first input row with the same name wins.
				for (PropertyCollection prop : input) {
					if (prop.getName().equals(collectionName)) {
						updatedProperty = prop;
						found = true;
						break;
					}
				}
				if (found) {
					updatedProperty.getProperties().stream().forEach(prop -> collection.addProperty(prop));
					updatedProperty.getPropertyCollections().stream().forEach(prop -> collection.addPropertyCollection(prop));

				} else {
					propertyCollection.getProperties().stream().forEach(prop ->collection.addProperty(prop));
					propertyCollection.getPropertyCollections().stream().forEach(prop -> collection.addPropertyCollection(prop));
				}
				collection.setName(collectionName);
				if (backupState.isPresent()) {
					// An old element with a parent is reused; a detached one is replaced by a
					// newly created element.
					IElementWrapper element = propertyCollection.getElement().getParent() != null ? propertyCollection.getElement() :
							MessageFlowUtils.createElement(node, collection, getHelper().getXmlOrder());
					collection.setElement(element);
					props.addPropertyCollection(collectionName, collection.toPropertyCollectionMap());
				} else {
					IElementWrapper element = MessageFlowUtils.createElement(node, collection, getHelper().getXmlOrder());
					collection.setElement(element);
					props.addPropertyCollection(collectionName, collection.toPropertyCollectionMap());
				}
				if(!backupState.isPresent()){
					// reuse the element of the old collection with the same name
					for (PropertyCollection oldPropertyCollection : backupDefs) {
						String oldPropertyCollectionName = oldPropertyCollection.getName();
						if(oldPropertyCollectionName!=null && collection.getName().equals(oldPropertyCollectionName)){
							if(oldPropertyCollection.getElement()!=null){
								removeFromDefs(collection);
								addToDefs(PropertiesUtils.from(collection, oldPropertyCollection.getElement()));
								break;
							}
						}
					}
				}
			}

			// Writes every current defs entry to props again under its name, including the swapped
			// copies.
			for (PropertyCollection propetyCollection : getDefs()) {

				String name = propetyCollection.getName();
				PropertyCollectionMap defsMap = new PropertyCollectionMap(propetyCollection);
				props.addPropertyCollection(name, defsMap);
			}

			// With BACKUP_STATE present, the rebuilt entries are only written to props and defs
			// goes back to the old list.
			if (backupState.isPresent()) {
				clearDefs();
				setDefs(backupDefs);
			}

		}
	}

	/**
	 * Empties defs only; the viewer input is not reset.
	 */
	public void clear() {
		defs.clear();
	}

	/**
	 * After the superclass load, gives the node to the inner editor of each
	 * AttributeHelperCellEditor and stores it as the flow node that new elements and dialogs use.
	 */
	@Override
	public void postInitLoadFrom(IMessageFlowNode node ,PropertyCollectionMap props) {
		super.postInitLoadFrom(node,props);
		CellEditor[] cellEditors = columnViewer.getCellEditors();
		if(cellEditors!=null){
			for(CellEditor cell:cellEditors){
				if(cell instanceof AttributeHelperCellEditor){
					((AttributeHelperCellEditor)cell).getInnerEditor().setNode(node);
				}
			}
		}
		setMessageFlowNode(node);
	}

	@Override
	public void accept(IFieldEditorVisitor visitor) {
		visitor.visit(this);
	}
}
