/*
 * Lets the user define custom metadata as one Java class or as nested collections of Java classes,
 * edited in a single-column tree, and turns that definition into a Mule MetaDataModel. The tree is
 * backed by a small private schema model: a SchemaWrapper holds the root node, which is either a
 * TypedObjectRef whose TypedObject carries a class name, or a SchemaCollection whose single child
 * is its element type. Picking an option in a cell's combo rewrites the schema node, refreshes the
 * tree and revalidates. Every selection change in the tree records a change and rebuilds the
 * details tree from calculateMetadata. calculateMetadata loads the chosen classes through a class
 * loader built from the project's class path and disposes of it afterwards.
 */
package org.mule.tooling.ui.modules.core.metadata.definition.custom.types;

import com.google.common.base.Optional;

import java.net.MalformedURLException;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.SelectionDialog;
import org.mule.common.metadata.DefaultListMetaDataModel;
import org.mule.common.metadata.DefaultPojoMetaDataModel;
import org.mule.common.metadata.DefaultSimpleMetaDataModel;
import org.mule.common.metadata.MetaDataModel;
import org.mule.common.metadata.builder.DefaultMetaDataBuilder;
import org.mule.common.metadata.builder.ListMetaDataBuilder;
import org.mule.common.metadata.datatype.DataType;
import org.mule.common.metadata.datatype.DataTypeFactory;
import org.mule.tooling.core.classloader.MuleClassLoader;
import org.mule.tooling.core.classloader.MuleClassLoaderUtils;
import org.mule.tooling.core.classloader.ProjectClassPath;
import org.mule.tooling.core.classloader.ProjectClassPathProvider;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.ui.modules.core.metadata.definition.ChangeManager;
import org.mule.tooling.ui.modules.core.metadata.definition.MetadataResult;
import org.mule.tooling.ui.modules.core.metadata.definition.custom.CustomMetadataValidator;

public class POJOMetadataDefinitionEditor extends BaseMetadataDefinitionEditor {

	/**
	 * Combo item labels; UNKNOWN is also the cell text of any node that has no class chosen yet.
	 */
	private static final String OBJECT = "Java object";
	private static final String COLLECTION = "Collection";
	private static final String UNKNOWN = "Click here to select an option";

	private static final String DATA_STRUCTURE_COLUMN = "Data structure";

	/**
	 * Root of the editable model and input of schemaViewer; setNewValue swaps its root when the
	 * root node changes kind.
	 */
	private SchemaWrapper schema;
	private TreeViewer schemaViewer;
	/**
	 * Last model shown in the details tree; absent when no model could be built, which validate
	 * uses to decide whether to ask for a type.
	 */
	private Optional<MetaDataModel> editedModel;
	private TreeViewer detailsTree;

	public POJOMetadataDefinitionEditor(Composite parent, IMuleProject project, CustomMetadataValidator editorValidator,
			ChangeManager changeManager, String key) {
		super(parent, project, editorValidator, changeManager, key);
		createControl(this);

	}

	/**
	 * A collection root becomes a list model built recursively by createList. A typed root becomes
	 * a POJO model when DataTypeFactory classifies the class as POJO, otherwise a simple model of
	 * the classified data type. A class that cannot be found falls through to the generic invalid
	 * result, and unexpected exceptions give a result carrying their message.
	 */
	@Override
	public MetadataResult calculateMetadata() {
		try {
			DefaultMetaDataBuilder defaultMetaDataBuilder = new DefaultMetaDataBuilder();
			SchemaObject rootElement = schema.getRootElement();
			if (rootElement instanceof SchemaCollection) {
				MuleClassLoader muleClassLoader = null;
				try {
					ProjectClassPath classPath = new ProjectClassPathProvider().getClassPath(getMuleProject());
					muleClassLoader = MuleClassLoaderUtils.createMuleClassLoader(classPath.getUrls(),
							Thread.currentThread().getContextClassLoader());
					// createList returns false when a nested element class cannot be loaded; the
					// build is then dropped and control reaches the invalid result below.
					boolean created = createList(defaultMetaDataBuilder.createList(),
							((SchemaCollection) rootElement).getTypeItem(), muleClassLoader);
					if (created) {
						return MetadataResult.create(defaultMetaDataBuilder.build());
					}
				} catch (JavaModelException | MalformedURLException e) {
					return MetadataResult.create("Invalid metadata configuration");
				} finally {
					// Runs after the returns above as well, so each computation releases the
					// loader it created.
					MuleClassLoaderUtils.dispose(muleClassLoader);
				}
			} else if (rootElement instanceof TypedObjectRef) {
				MuleClassLoader muleClassLoader = null;
				try {
					ProjectClassPath classPath = new ProjectClassPathProvider().getClassPath(getMuleProject());
					muleClassLoader = MuleClassLoaderUtils.createMuleClassLoader(classPath.getUrls(),
							Thread.currentThread().getContextClassLoader());
					Class<?> classByName = getClassByName(rootElement, muleClassLoader);
					if (classByName != null) {
						DataType dataType = DataTypeFactory.getInstance().getDataType(classByName);
						if (dataType == DataType.POJO) {
							defaultMetaDataBuilder.createPojo(classByName);
							return MetadataResult.create(defaultMetaDataBuilder.build());
						}
						return MetadataResult.create(new DefaultSimpleMetaDataModel(dataType));
					}
				} catch (JavaModelException | MalformedURLException e) {
					return MetadataResult.create("Invalid metadata configuration");
				} finally {
					MuleClassLoaderUtils.dispose(muleClassLoader);
				}
			}
			return MetadataResult.create("Invalid metadata configuration");
		} catch (Exception e) {
			return MetadataResult.create(new StringBuilder("Error creating metadata... \n")
					.append(e.getLocalizedMessage()).toString());
		}
	}

	/**
	 * Seeds the root with a typed node whose class name comes from the cached metadata for the
	 * previous key, but only when that cache holds a POJO model. A cached list model is not
	 * rebuilt into the tree, though it still fills the details tree through editedModel.
	 */
	protected void createControl(Composite parent) {
		schema = new SchemaWrapper();
		TypedObject valueContainer = new TypedObject();
		MetaDataModel metadataFromCache = getMetadataFromCache(getPreviousKey());
		if (metadataFromCache != null && metadataFromCache instanceof DefaultPojoMetaDataModel) {
			valueContainer.setType(((DefaultPojoMetaDataModel) metadataFromCache).getClassName());
		}
		schema.setRootElement(new TypedObjectRef(null, valueContainer));
		GridLayoutFactory.fillDefaults().applyTo(parent);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(parent);
		createKey(parent);
		Composite schemaWrapper = new Composite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, false).hint(4, 100).applyTo(schemaWrapper);

		schemaViewer = new TreeViewer(schemaWrapper, 101122);
		schemaViewer.setContentProvider(new BeanSchemaContentProvider());
		Tree tree = schemaViewer.getTree();
		tree.setHeaderVisible(true);
		TreeViewerColumn schemaColumn = new TreeViewerColumn(schemaViewer, SWT.LEFT);
		schemaColumn.setEditingSupport(new SchemaEditingSupport(schemaViewer));
		schemaColumn.setLabelProvider(new SchemaColumnLabelProvider());
		schemaColumn.getColumn().setText(DATA_STRUCTURE_COLUMN);
		TreeColumnLayout columnLayout = new TreeColumnLayout();
		// Weight 50 with a minimum width of 150 pixels; the column stays resizable.
		columnLayout.setColumnData(schemaColumn.getColumn(), new ColumnWeightData(50, 150, true));
		schemaWrapper.setLayout(columnLayout);
		ColumnViewerToolTipSupport.enableFor(schemaViewer, ToolTip.NO_RECREATE);
		schemaViewer.setInput(schema);
		schemaViewer.expandAll();
		// Marks the editor dirty before recomputing, so the change is recorded even if building
		// the metadata fails.
		schemaViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				recordChange();
				refreshDetailsTree();
			}
		});
		editedModel = Optional.fromNullable(metadataFromCache);
		detailsTree = createDetailsTree(parent, editedModel);

	}

	/**
	 * Each call runs calculateMetadata again, creating and disposing a fresh class loader; a
	 * result without a model leaves editedModel absent.
	 */
	private void refreshDetailsTree() {
		editedModel = Optional.fromNullable(calculateMetadata().getModel());
		detailsTree.setInput(getRoot(editedModel));
		detailsTree.expandToLevel(4);
	}

	/**
	 * Returns early once the parent is disposed so no message is written to a closed editor. A
	 * blank key and an invalid key produce the same message. The type prompt appears only when the
	 * stored metadata failed and no model was computed.
	 */
	@Override
	public void validate() {
		if (getParent().isDisposed()) {
			return;
		}
		if (StringUtils.isBlank(getKey())) {
			getEditorValidator().getOnValidationMessage().setValidationMessage(getEditorValidator().getValidationMessage(
					"#_custom_mule_metadata_type_#", getKey(), "Type Id"));
		} else {
			boolean validKey = getEditorValidator().isValidKey("#_custom_mule_metadata_type_#",
					getKey());
			if (!validKey) {
				getEditorValidator().getOnValidationMessage()
						.setValidationMessage(getEditorValidator().getValidationMessage(
								"#_custom_mule_metadata_type_#", getKey(), "Type Id"));
			} else if (!getMetadata().isSuccessful() && !editedModel.isPresent()) {
				getEditorValidator().getOnValidationMessage().setValidationMessage("Select a Java type structure");
			} else {
				getEditorValidator().getOnValidationMessage().clear();
			}
		}
	}

	/**
	 * Callers must pass a TypedObjectRef because of the cast. The class is loaded without
	 * initialization so its static initializers do not run, and null is returned when the loader
	 * cannot find it.
	 */
	private Class<?> getClassByName(SchemaObject rootElement, MuleClassLoader muleClassLoader) {
		try {
			String type = ((TypedObjectRef) rootElement).getType();
			return Class.forName(type, false, muleClassLoader);
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	/**
	 * Recurses once per nesting level. For Collection of Collection of a class C, the outer call
	 * opens an inner list with ofList, the inner call adds C with ofPojo and closes the inner
	 * list, then the outer list is closed. endList is skipped at every level once any level fails.
	 */
	private boolean createList(ListMetaDataBuilder<?> builder, SchemaObject type, MuleClassLoader muleClassLoader) {
		boolean response = true;
		if (type instanceof SchemaCollection) {
			response = createList(builder.ofList(), ((SchemaCollection) type).getTypeItem(), muleClassLoader);
		} else if (type instanceof TypedObjectRef) {
			Class<?> classByName = getClassByName(type, muleClassLoader);
			if (classByName != null) {
				builder.ofPojo(classByName);
			} else {
				response = false;
			}
		}
		if (response) {
			builder.endList();
		}
		return response;
	}

	/**
	 * Keeps cached metadata only when it is a POJO model or a list whose element model is a POJO;
	 * a list of lists returns null because its element is itself a list.
	 */
	@Override
	protected MetaDataModel filterMetadataByType(MetaDataModel customMetadata) {
		MetaDataModel aux = customMetadata;
		if (aux instanceof DefaultListMetaDataModel) {
			aux = ((DefaultListMetaDataModel) customMetadata).getElementModel();
		}
		if (aux instanceof DefaultPojoMetaDataModel && DataType.POJO.equals(aux.getDataType())) {
			return customMetadata;
		}
		return null;
	}

	/**
	 * Re-expands after refresh because node objects are replaced and the tree would otherwise show
	 * collapsed new nodes.
	 */
	private void schemaChanged() {
		schemaViewer.refresh();
		schemaViewer.expandAll();
		validate();
	}

	/**
	 * A collection node reads Collection, a typed node with a class reads its class name, and
	 * anything else reads the UNKNOWN prompt.
	 */
	private String getCellText(Object node) {
		if (node instanceof SchemaCollection) {
			return COLLECTION;
		} else if (node instanceof TypedObjectRef) {
			TypedObject typedObject = ((TypedObjectRef) node).getTypedObject();
			if (typedObject != null && !StringUtils.isEmpty(typedObject.getType())) {
				return typedObject.getType();
			}
			return UNKNOWN;
		}
		return UNKNOWN;
	}

	/**
	 * Recomputes first and records the change afterwards, the reverse of the selection listener's
	 * order.
	 */
	@Override
	public void onRefresh() {
		refreshDetailsTree();
		recordChange();
	}

	/**
	 * Fixed viewer input whose root can be replaced without resetting the viewer's input object.
	 */
	private static class SchemaWrapper {
		private SchemaObject rootElement;

		public SchemaObject getRootElement() {
			return rootElement;
		}

		public void setRootElement(SchemaObject rootElement) {
			this.rootElement = rootElement;
		}
	}

	/**
	 * Every cell is editable. The choice is applied from the combo's selection listener instead of
	 * setValue, which is empty, so it takes effect the moment an item is picked.
	 */
	private class SchemaEditingSupport extends EditingSupport {

		public SchemaEditingSupport(ColumnViewer viewer) {
			super(viewer);
		}

		@Override
		protected boolean canEdit(Object element) {
			return true;
		}

		@Override
		protected CellEditor getCellEditor(final Object node) {
			// Read-only combo whose value is its text instead of the item index that
			// ComboBoxCellEditor normally returns, and whose drop-down opens on mouse activation.
			ComboBoxCellEditor editor = new ComboBoxCellEditor() {
				@Override
				protected Control createControl(Composite parent) {
					final CCombo toReturn = (CCombo) super.createControl(parent);
					toReturn.addSelectionListener(new SelectionListener() {
						@Override
						public void widgetSelected(SelectionEvent e) {
							// node is the tree element captured when this editor was created, so
							// the selection always edits that node.
							setValueInternal(node, toReturn.getText());
						}

						@Override
						public void widgetDefaultSelected(SelectionEvent e) {
							widgetSelected(e);
						}
					});
					setActivationStyle(ComboBoxCellEditor.DROP_DOWN_ON_MOUSE_ACTIVATION);
					return toReturn;
				}

				@Override
				protected Object doGetValue() {
					return getCombo().getText();
				}

				@Override
				protected void doSetValue(Object value) {
					if (value != null) {
						getCombo().setText((String) value);
					} else {
						getCombo().setText("");
					}
				}

				protected CCombo getCombo() {
					return (CCombo) getControl();
				}

				@Override
				public int getStyle() {
					return SWT.READ_ONLY;
				}
			};
			editor.setItems(new String[] { UNKNOWN, OBJECT, COLLECTION });
			editor.create((Composite) getViewer().getControl());
			return editor;
		}

		@Override
		protected void setValue(Object element, Object value) {
		}

		/**
		 * Choosing Collection on a node that is already a collection changes nothing. Otherwise
		 * the node becomes a collection with one empty typed child. Any other choice gives a typed
		 * node a fresh TypedObject, so the previous class name is dropped, or replaces a
		 * collection node with a new typed node.
		 */
		private void setValueInternal(Object node, Object value) {
			recordChange();
			SchemaObject schema = (SchemaObject) node;
			String typedValue = (String) value;
			if (COLLECTION.equals(typedValue)) {
				if (!(schema instanceof SchemaCollection)) {
					SchemaCollection newValue = new SchemaCollection(schema.getParent());
					newValue.setTypeItem(new TypedObjectRef(newValue, new TypedObject()));
					setNewValue(schema, newValue);
					schemaChanged();
				}
				return;
			}
			String actualValue = typedValue;
			TypedObject valueContainer;
			if (schema instanceof TypedObjectRef) {
				TypedObjectRef typedObjectRef = (TypedObjectRef) schema;
				valueContainer = new TypedObject();
				typedObjectRef.setTypedObject(valueContainer);
			} else {
				valueContainer = new TypedObject();
				TypedObjectRef newNode = new TypedObjectRef(schema.getParent(), valueContainer);
				setNewValue(schema, newNode);
			}
			// Java object opens the workspace type dialog and stores the first chosen type's fully
			// qualified name; cancelling or choosing nothing leaves the type null, which the cell
			// shows as UNKNOWN.
			if (OBJECT.equals(typedValue)) {
				actualValue = null;
				try {
					SelectionDialog dialog = JavaUI.createTypeDialog(schemaViewer.getControl().getShell(), PlatformUI
							.getWorkbench().getProgressService(), SearchEngine.createWorkspaceScope(),
							6, false);
					if (dialog.open() == Window.OK) {
						Object[] types = dialog.getResult();
						if (types != null && types.length > 0) {
							IType type = (IType) types[0];
							actualValue = type.getFullyQualifiedName();
						}
					}
				} catch (JavaModelException e) {
					// After the error dialog the type stays null.
					MessageDialog.openError(schemaViewer.getControl().getShell(), "Unexpected Error",
							new StringBuilder("Failed to open type selection dialog.\n\n").append(e).toString());
				}
			} else if (UNKNOWN.equals(typedValue) || typedValue.isEmpty()) {
				actualValue = null;
			}
			valueContainer.setType(actualValue);
			schemaChanged();
		}

		@Override
		protected Object getValue(Object node) {
			return getCellText(node);
		}

		/**
		 * newValue must already carry oldValue's parent. A null parent means the root is replaced;
		 * under a collection the new node becomes its element type.
		 */
		private void setNewValue(SchemaObject oldValue, SchemaObject newValue) {
			SchemaObject parent = oldValue.getParent();
			if (parent == null) {
				schema.setRootElement(newValue);
			} else if (parent instanceof SchemaCollection) {
				SchemaCollection typedParent = (SchemaCollection) parent;
				typedParent.setTypeItem(newValue);
			}
		}

	}

	/**
	 * Shows the single root as the only top-level element; inputs or nodes of other kinds yield
	 * null or no children.
	 */
	private static class BeanSchemaContentProvider implements ITreeContentProvider {

		@Override
		public void dispose() {
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

		@Override
		public Object[] getChildren(Object node) {
			if (node instanceof SchemaObject) {
				return ((SchemaObject) node).getChildren();
			}
			return null;
		}

		@Override
		public Object[] getElements(Object input) {
			if (input instanceof SchemaWrapper) {
				return new SchemaObject[] { ((SchemaWrapper) input).getRootElement() };
			}
			return null;
		}

		@Override
		public Object getParent(Object node) {
			if (node instanceof SchemaObject) {
				return ((SchemaObject) node).getParent();
			}
			return null;
		}

		@Override
		public boolean hasChildren(Object node) {
			if (node instanceof SchemaObject) {
				return ((SchemaObject) node).hasChildren();
			}
			return false;
		}

	}

	private class SchemaColumnLabelProvider extends ColumnLabelProvider {

		@Override
		public String getText(Object node) {
			return getCellText(node);
		}
	}

	/**
	 * Base tree node that keeps only its parent and is a leaf unless a subclass overrides that.
	 */
	private static class SchemaObject {

		private SchemaObject parent;

		public SchemaObject() {
		}

		public SchemaObject(SchemaObject parent) {
			this.parent = parent;
		}

		public SchemaObject[] getChildren() {
			return null;
		}

		public SchemaObject getParent() {
			return parent;
		}

		public boolean hasChildren() {
			return false;
		}

	}

	/**
	 * Always reports children; its only child is the element type set through setTypeItem.
	 */
	private static class SchemaCollection extends SchemaObject {

		private SchemaObject typeItem;

		public SchemaCollection(SchemaObject parent) {
			super(parent);
		}

		public SchemaObject getTypeItem() {
			return typeItem;
		}

		public void setTypeItem(SchemaObject typeItem) {
			this.typeItem = typeItem;
		}

		@Override
		public boolean hasChildren() {
			return true;
		}

		@Override
		public SchemaObject[] getChildren() {
			return new SchemaObject[] { typeItem };
		}

	}

	/**
	 * Indirection that lets setValueInternal replace the TypedObject in place while the node keeps
	 * its position; getType reads through it, so the container must be set.
	 */
	private static class TypedObjectRef extends SchemaObject {

		private TypedObject valueContainer;

		public TypedObjectRef(SchemaObject parent, TypedObject valueContainer) {
			super(parent);
			this.valueContainer = valueContainer;
		}

		public void setTypedObject(TypedObject valueContainer) {
			this.valueContainer = valueContainer;
		}

		public TypedObject getTypedObject() {
			return valueContainer;
		}

		public String getType() {
			return valueContainer.getType();
		}

	}

	/**
	 * Holds the chosen class name, or null while no class is selected.
	 */
	private static class TypedObject extends SchemaObject {

		private String type;

		public TypedObject() {
		}

		public String getType() {
			return type;
		}

		public void setType(String actualValue) {
			this.type = actualValue;
		}
	}

}
