/*
 * Provides the form page that lists a Mule configuration's global elements in a three-column table
 * and lets the user create, edit, rename, delete and jump to them in the XML. The page observes
 * the model root that the owning message flow editor hands over through inputChanged, and it
 * rebuilds the table whenever that model or the theme changes. Every change is a command run on
 * the page's own GEF command stack, and that stack's post-change events drive the dirty flag. In
 * read-only mode the stack ignores every command. Renames and deletions pass a PropertyTransformer
 * that rewrites space-separated lists of names.
 */
package org.mule.tooling.messageflow.editor;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Optional;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.gef.commands.CommandStackEvent;
import org.eclipse.gef.commands.CommandStackEventListener;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.gef.ui.actions.DeleteAction;
import org.eclipse.gef.ui.actions.RedoAction;
import org.eclipse.gef.ui.actions.UndoAction;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.part.MultiPageSelectionProvider;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.cache.IMuleConfigurationsCache;
import org.mule.tooling.core.event.CoreEventTypes;
import org.mule.tooling.core.event.IThemeChangedListener;
import org.mule.tooling.core.generator.IFlowTransformerContext;
import org.mule.tooling.core.generator.NewFlowTransformerContext;
import org.mule.tooling.core.generator.errors.IMuleError;
import org.mule.tooling.core.impl.model.DomainUtils;
import org.mule.tooling.core.model.IMuleDomainProject;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.MuleProjectKind;
import org.mule.tooling.messageflow.command.AddGlobalElementCommand;
import org.mule.tooling.messageflow.command.DeleteGlobalElementAndUpdateCommand;
import org.mule.tooling.messageflow.command.DeleteGlobalUnknownElementCommand;
import org.mule.tooling.messageflow.command.EditGlobalElementsCommand;
import org.mule.tooling.messageflow.dialog.GlobalElementDialog;
import org.mule.tooling.messageflow.dialog.GlobalTypeChooser;
import org.mule.tooling.messageflow.internal.GlobalEditorNameValidator;
import org.mule.tooling.messageflow.internal.GlobalElementEditorHelper;
import org.mule.tooling.messageflow.internal.StyledGlobalElementLabelProvider;
import org.mule.tooling.messageflow.util.GlobalElementUtils;
import org.mule.tooling.model.messageflow.GlobalElement;
import org.mule.tooling.model.messageflow.GlobalUnknown;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.IReadOnlyProperty;
import org.mule.tooling.model.messageflow.IReadOnlyPropertyCollection;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MessageFlowFactory;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.Property;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.decorator.EntityDecorator;
import org.mule.tooling.model.messageflow.decorator.GlobalElementDecorator;
import org.mule.tooling.model.messageflow.decorator.MuleConfigurationDecorator;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;
import org.mule.tooling.model.module.CategoryDefinition;
import org.mule.tooling.model.module.GlobalDefinition;
import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.ui.MuleImages;
import org.mule.tooling.ui.command.OpenManageModulesPropertyPage;
import org.mule.tooling.ui.widgets.SquareButton;
import org.mule.tooling.ui.widgets.util.WidgetUtils;
import org.mule.tooling.utils.eventbus.EventBusHelper;

@SuppressWarnings("restriction")
public class GlobalElementEditor extends FormPage
		implements CommandStackEventListener, IMessageFlowEditorListener, Observer {

	public static final String PAGE_ID = "mule.messageflow.globals";
	public static final String PAGE_TITLE = "Global Configuration Elements";

	private static final String CONFIG_PROPERTIES_REGEX = "(.*)\\$\\{([^}]+)\\}(.*)";

	private MessageFlowEditor messageFlowEditor;
	private TableViewer globalsTable;

	private SquareButton btnCreate;
	private SquareButton btnEdit;
	private SquareButton btnDelete;

	/**
	 * Model root being shown; null until inputChanged first runs, which is why refresh and the
	 * dispose listener check it.
	 */
	private MuleConfigurationDecorator input;
	private ActionRegistry actionRegistry;
	/**
	 * Registered on the command stack in the constructor, so it hears every stack change,
	 * whichever stack is in use.
	 */
	private final MessageFlowActionManager actionManager;
	private DefaultEditDomain editDomain;

	private final EventBusHelper eventBusHelper = new EventBusHelper();

	/**
	 * Set by dispose so that late error updates skip the table, whose widgets are gone by then.
	 */
	private boolean disposed;

	private GlobalElementEditorHelper editorHelper = new GlobalElementEditorHelper();
	/**
	 * Compiled once per page from CONFIG_PROPERTIES_REGEX and reused by isConfigurationProperty.
	 */
	private final Pattern configPropertiesPattern;

	/**
	 * Rewrites one string value. The implementations below split it on single spaces and rename or
	 * drop one name; the edit and delete commands receive one of them.
	 */
	public interface PropertyTransformer {
		String transform(String in);
	}

	/**
	 * Builds the non-UI state; the widgets come later in createFormContent. The page registers
	 * itself with the owner so that inputChanged is called when the model root changes.
	 */
	public GlobalElementEditor(FormEditor top, MessageFlowEditor owner, boolean readOnly) {
		super(top, PAGE_ID, PAGE_TITLE);
		this.messageFlowEditor = owner;
		this.editDomain = new DefaultEditDomain(this);
		owner.addListener(this);
		initActionRegistry();
		actionManager = new MessageFlowActionManager(getActionRegistry());
		if (readOnly) {
			// This has to run before the two listener registrations below, because they attach to
			// whatever getCommandStack returns at that moment; the default stack would otherwise
			// keep the listeners.
			this.editDomain.setCommandStack(new NoOpCommandStack());
		}
		this.editDomain.getCommandStack().addCommandStackListener(this.actionManager);
		this.editDomain.getCommandStack().addCommandStackEventListener(this);
		// Theme changes refresh the table; the registration is removed again in dispose through
		// eventBusHelper.
		this.eventBusHelper.registerListener(MuleCorePlugin.getEventBus(), CoreEventTypes.ON_THEME_CHANGED,
				new IThemeChangedListener() {
					public void onThemeChanged() {
						GlobalElementEditor.this.refresh();
					}
				});
		this.configPropertiesPattern = Pattern.compile(CONFIG_PROPERTIES_REGEX);
	}

	/**
	 * Read-only stack: execute drops each command, so add, edit, rename and delete leave the model
	 * unchanged and nothing lands in undo history.
	 */
	private class NoOpCommandStack extends CommandStack {

		@Override
		public void execute(final Command command) {
			// Never executes a command.
		}

	}

	/**
	 * Sets the header image by project kind and then builds the body. A project that is neither an
	 * application nor a domain gets no image, and a CoreException while classifying is logged, not
	 * thrown.
	 */
	@Override
	protected void createFormContent(IManagedForm managedForm) {
		ScrolledForm form = managedForm.getForm();

		try {
			if (MuleProjectKind.APPLICATION.classifies(messageFlowEditor.getMuleProject().getProject())) {
				form.setImage(MuleImages.GLOBALS_TITLE_IMAGE_MULE_PROJECT);
			} else if (MuleProjectKind.DOMAIN.classifies(messageFlowEditor.getMuleProject().getProject())) {
				form.setImage(MuleImages.GLOBALS_TITLE_IMAGE_DOMAIN_PROJECT);
			}
		} catch (CoreException e) {
			MuleCorePlugin.logError(
					"Error setting global elements editor image for project " + messageFlowEditor.getMuleProject()
							.getName(),
					e);
		}

		form.setText(PAGE_TITLE);

		// Detaches the model observer when the form goes away, so later model notifications no
		// longer reach refresh and its disposed table.
		form.addDisposeListener(event -> {
			if (input != null) {
				input.deleteObserver(observer);
			}
		});
		FormToolkit toolkit = managedForm.getToolkit();
		toolkit.decorateFormHeading(form.getForm());
		fillBody(managedForm, toolkit);
	}

	/**
	 * The body has two grid columns: the table wrapper, which grabs the spare space, and the
	 * button column that addFormActions adds.
	 */
	protected void fillBody(IManagedForm managedForm, FormToolkit toolkit) {
		Composite body = managedForm.getForm().getBody();
		GridLayoutFactory.swtDefaults().numColumns(2).applyTo(body);
		TableColumnLayout tableColumnLayout = new TableColumnLayout();
		// TableColumnLayout needs the table to be the only child of its composite, hence this
		// separate wrapper.
		Composite wrapper = new Composite(body, SWT.NONE);
		wrapper.setLayout(tableColumnLayout);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(wrapper);

		globalsTable = new TableViewer(wrapper,
				SWT.SINGLE | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
		globalsTable.setContentProvider(new ArrayContentProvider());
		globalsTable.setLabelProvider(new StyledGlobalElementLabelProvider(messageFlowEditor));
		// Opening a row, such as by double-click, is the same as pressing Edit.
		globalsTable.addOpenListener(event -> doEdit());

		// register context menu
		MenuManager menuManager = new MenuManager();
		// The menu is emptied before every display and filled again by the listener, so its
		// entries always match the current selection.
		menuManager.setRemoveAllWhenShown(true);
		menuManager.addMenuListener(new IMenuListener() {

			@Override
			public void menuAboutToShow(IMenuManager menuManager) {

				IStructuredSelection selection = (IStructuredSelection) globalsTable.getSelection();
				menuManager.add(newCreateAction());

				// Create is always offered. Go to XML, Edit, Delete and the Refactor submenu with
				// Rename appear only when a row is selected.
				if (selection != null && selection.getFirstElement() != null) {
					MenuManager refactorManager = new MenuManager();
					refactorManager.setMenuText("Refactor...");
					refactorManager.add(newRenameAction(selection));
					menuManager.add(new Separator());
					menuManager.add(goToXmlAction());
					menuManager.add(new Separator());
					menuManager.add(newEditAction());
					menuManager.add(newDeleteAction());
					menuManager.add(new Separator());
					menuManager.add(refactorManager);
					menuManager.update(true);
				}

			}
		});
		Menu contextMenu = menuManager.createContextMenu(globalsTable.getControl());
		globalsTable.getControl().setMenu(contextMenu);

		Table table = globalsTable.getTable();
		GridDataFactory.fillDefaults().grab(true, true).applyTo(table);
		table.setHeaderVisible(true);
		table.setLinesVisible(false);

		// Column weights 30/30/40 split the width proportionally; the second number is each
		// column's minimum width in pixels.
		createColumn(table, tableColumnLayout, "Type", 30, 60);
		createColumn(table, tableColumnLayout, "Name", 30, 60);
		createColumn(table, tableColumnLayout, "Description", 40, 120);

		table.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent event) {
				if (event.keyCode == SWT.DEL) {
					doDelete();
				}
			}
		});

		// Forwards table selections to the enclosing multi-page editor's selection provider, both
		// as a normal and a post selection, so listeners on that editor see them; any other
		// provider type is ignored.
		globalsTable.addSelectionChangedListener(event -> {
			ISelectionProvider outerProvider = getSite().getSelectionProvider();
			if (outerProvider instanceof MultiPageSelectionProvider) {
				SelectionChangedEvent newEvent = new SelectionChangedEvent(outerProvider, event.getSelection());
				MultiPageSelectionProvider provider = (MultiPageSelectionProvider) outerProvider;
				provider.fireSelectionChanged(newEvent);
				provider.firePostSelectionChanged(newEvent);
			}
		});

		// Draw the selected line with an alpha
		table.addListener(SWT.EraseItem, new Listener() {
			@Override
			public void handleEvent(Event event) {
				// Clearing HOT stops the native hover highlight on every row.
				event.detail &= ~SWT.HOT;
				// Unselected rows keep the default drawing.
				if ((event.detail & SWT.SELECTED) == 0) {
					return;
				}
				Table table = (Table) event.widget;
				int clientWidth = table.getClientArea().width;
				GC gc = event.gc;
				Color oldBackground = gc.getBackground();
				// Fills the whole client width of the row with a blue at alpha 75 of 255, then
				// restores the background so later drawing on this GC is unaffected.
				gc.setBackground(new Color(Display.getCurrent(), new RGB(1, 153, 255)));
				gc.setAlpha(75);
				gc.fillRectangle(0, event.y, clientWidth, event.height);
				gc.setBackground(oldBackground);
				// Clearing SELECTED stops the native selection highlight from covering the
				// translucent fill.
				event.detail &= ~SWT.SELECTED;
			}

		});

		table.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateButtonEnablement();
			}
		});

		addFormActions(toolkit, body);
		refresh();
	}

	/**
	 * Builds the button column. Manage Modules is added only when the project is a domain project,
	 * and unlike the other three buttons it is not kept in a field.
	 */
	private void addFormActions(FormToolkit toolkit, Composite body) {
		Composite buttons = toolkit.createComposite(body);
		GridLayoutFactory.swtDefaults().applyTo(buttons);
		GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.FILL).grab(false, true).hint(120, SWT.DEFAULT)
				.applyTo(buttons);

		addCreateButton(buttons);
		addEditButton(buttons);
		addDeleteButton(buttons);
		if (messageFlowEditor.getMuleProject() instanceof IMuleDomainProject) {
			addManageModulesButton(buttons);
		}
	}

	private void addCreateButton(Composite buttons) {
		btnCreate = createButton(buttons, "Create", this::doCreate);
	}

	private void addEditButton(Composite buttons) {
		btnEdit = createButton(buttons, "Edit", this::doEdit);
	}

	private void addDeleteButton(Composite buttons) {
		btnDelete = createButton(buttons, "Delete", this::doDelete);
	}

	private void addManageModulesButton(Composite buttons) {
		createButton(buttons, "Manage Modules", this::doManageModules);
	}

	private SquareButton createButton(Composite buttons, String label, Runnable runnable) {
		SquareButton button = WidgetUtils.createSquareButton(buttons, label, runnable);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false).applyTo(button);
		return button;
	}

	/**
	 * Edit and Delete are enabled only when the first selected row is a GlobalElement or a
	 * GlobalUnknown; Create stays enabled. It is called after each refresh and each table
	 * selection.
	 */
	protected void updateButtonEnablement() {
		IStructuredSelection selection = (IStructuredSelection) globalsTable.getSelection();
		boolean globalSelected = false;
		if (selection != null && !selection.isEmpty()) {
			MessageFlowEntity selected = (MessageFlowEntity) selection.getFirstElement();
			if (selected instanceof GlobalElement) {
				globalSelected = true;
			}
			if (selected instanceof GlobalUnknown) {
				globalSelected = true;
			}
		}
		btnEdit.setEnabled(globalSelected);
		btnDelete.setEnabled(globalSelected);
		btnCreate.setEnabled(true);
	}

	protected void initActionRegistry() {
		actionRegistry = new ActionRegistry();
		actionRegistry.registerAction(new UndoAction(this));
		actionRegistry.registerAction(new RedoAction(this));
		actionRegistry.registerAction(new DeleteAction(this));
	}

	/**
	 * Exposes the page's command stack and action registry to anyone who asks this part for those
	 * types; all other types go to FormPage.
	 */
	@Override
	public Object getAdapter(@SuppressWarnings("rawtypes") Class adapter) {
		if (adapter == CommandStack.class) {
			return editDomain.getCommandStack();
		}
		if (adapter == ActionRegistry.class) {
			return getActionRegistry();
		}
		return super.getAdapter(adapter);
	}

	/**
	 * Adds a left-aligned column whose width the layout sets from the weight and the minimum.
	 */
	protected TableColumn createColumn(Table parent, TableColumnLayout layout, String title, int weight,
			int minWidth) {
		TableColumn column = new TableColumn(parent, SWT.LEFT);
		column.setText(title);
		layout.setColumnData(column, new ColumnWeightData(weight, minWidth));
		return column;
	}

	/**
	 * Does nothing until both the table and the model exist. Either call order works: whichever of
	 * createFormContent and inputChanged comes second fills the table. The rows are the global
	 * entries after the helper's filtering.
	 */
	public void refresh() {
		if (globalsTable != null && input != null) {
			List<IMessageFlowEntity> globalEntries = input.getEntity().getGlobalEntries();
			globalsTable.setInput(editorHelper.getFilteredGlobal(globalEntries));
			updateButtonEnablement();
		}
	}

	/**
	 * Selects the specified entry for this page.
	 *
	 * @param entity
	 *            the entry to be selected.
	 */
	public void selectEntry(IMessageFlowEntity entity) {
		// Works by index, which matches the table rows because the viewer shows the input list in
		// order with no sorter or filter installed. An entity that is not in the list leaves the
		// selection as it is.
		@SuppressWarnings("unchecked")
		List<IMessageFlowEntity> globalEntries = (List<IMessageFlowEntity>) globalsTable.getInput();
		if (globalEntries.contains(entity)) {
			int globalEntryIndex = globalEntries.indexOf(entity);
			globalsTable.getTable().select(globalEntryIndex);
		}
	}

	/**
	 * Registered on the model root; every notification from the model rebuilds the table.
	 */
	private Observer observer = new Observer() {

		@Override
		public void update(Observable observable, Object arg) {
			refresh();
		}
	};

	/**
	 * Moves the observer from the old root to the new one. Without the removal the old model would
	 * keep refreshing this page.
	 */
	@Override
	public void inputChanged() {
		if (input != null) {
			input.deleteObserver(observer);
		}
		input = messageFlowEditor.getModelRoot();
		input.addObserver(observer);
		refresh();
	}

	/**
	 * After each stack change the owner is told to ask isDirty again.
	 */
	@Override
	public void stackChanged(CommandStackEvent event) {
		if (event.isPostChangeEvent()) {
			firePropertyChange(IEditorPart.PROP_DIRTY);
		}
	}

	/**
	 * Two dialogs run in a row: the type chooser, then the property dialog for a new element built
	 * from the chosen definition. The element is added only when both return OK; cancelling either
	 * one leaves the model untouched.
	 */
	protected void doCreate() {
		Shell shell = getSite().getShell();
		IMuleProject muleProject = messageFlowEditor.getMuleProject();
		GlobalTypeChooser chooser = createGlobalTypeChooser();
		if (chooser.open() == Window.OK) {
			GlobalDefinition definition = chooser.getSelected();
			IFlowTransformerContext transformerContext = NewFlowTransformerContext.create(muleProject,
					(MuleConfiguration) getInput().getEntity());
			GlobalElement element = MessageFlowFactory.createGlobalElement(transformerContext, definition);
			GlobalElementDialog dialog = new GlobalElementDialog(shell, muleProject, element,
					() -> messageFlowEditor.getMuleConfiguration());

			if (dialog.open() == Window.OK) {
				PropertyCollection updated = dialog.getUpdatedProperties().asPropertyCollection();
				element.setProperties(updated);
				addGlobal(element);
			}
		}
	}

	/**
	 * Reveals the selected entity's XML location in the owning editor; with no selection nothing
	 * happens.
	 */
	protected void goToXML() {
		IStructuredSelection selection = (IStructuredSelection) globalsTable.getSelection();
		if (selection != null && selection.getFirstElement() != null) {
			MessageFlowEntity selected = (MessageFlowEntity) selection.getFirstElement();
			messageFlowEditor.goToXml(selected.getElement().getLocation());
		}
	}

	/**
	 * Creates the GlobalTypeChooser. For domain projects, global types on the
	 * domain block list are filtered out.
	 */
	public GlobalTypeChooser createGlobalTypeChooser() {
		Shell shell = getSite().getShell();
		IMuleProject muleProject = messageFlowEditor.getMuleProject();
		boolean isDomainProject = MuleProjectKind.DOMAIN.classifies(muleProject);
		// In a domain project a category stays visible if at least one of its global definitions
		// is off the block list, so a category with no definitions is hidden. A node definition is
		// hidden when its id is on the list. Every other tree element is shown.
		if (isDomainProject) {
			return new GlobalTypeChooser(shell, muleProject) {

				@Override
				protected void addionalFilters(TreeViewer typesTree) {
					typesTree.addFilter(new ViewerFilter() {
						@Override
						public boolean select(Viewer viewer, Object parentElement, Object element) {
							if (element instanceof CategoryDefinition) {
								CategoryDefinition category = (CategoryDefinition) element;
								List<GlobalDefinition> globalDefinitions = MuleCorePlugin.getModuleManager()
										.getGlobalDefinitionsForPaletteCategory(category.getId(),
												messageFlowEditor.getMuleProject().getServerDefinition().getVersion());
								return globalDefinitions.stream().map(NodeDefinition::getId)
										.anyMatch(id -> !DomainUtils.GLOBAL_ELEMENTS_BLOCK_LIST.contains(id));
							}
							if (element instanceof NodeDefinition) {
								NodeDefinition nodeDefinition = (NodeDefinition) element;
								return !DomainUtils.GLOBAL_ELEMENTS_BLOCK_LIST.contains(nodeDefinition.getId());
							}
							return true;
						}
					});
				}
			};
		} else {
			return new GlobalTypeChooser(shell, muleProject);
		}
	}

	/**
	 * Adds the element through a command so it can be undone; under the read-only stack nothing is
	 * added. The refresh then shows the result.
	 */
	public void addGlobal(GlobalElement element) {
		AddGlobalElementCommand command = new AddGlobalElementCommand(input, element);
		editDomain.getCommandStack().execute(command);
		refresh();
	}

	/**
	 * Public entry point that deletes the current selection exactly as the Delete button does.
	 */
	public void deleteSelected() {
		doDelete();
	}

	/**
	 * Unknown entries go to openUnknown, and global elements go to the property dialog and then a
	 * refresh. Any other selected type, or no selection, does nothing.
	 */
	protected void doEdit() {
		Shell shell = getSite().getShell();
		IStructuredSelection selection = (IStructuredSelection) globalsTable.getSelection();
		if (selection != null && selection.getFirstElement() != null) {
			MessageFlowEntity selected = (MessageFlowEntity) selection.getFirstElement();
			if (selected instanceof GlobalUnknown) {
				GlobalUnknown unknown = (GlobalUnknown) selected;
				openUnknown(unknown.getContent());
			}
			if (selected instanceof GlobalElement) {
				doEditGlobalElement(shell, messageFlowEditor.getMuleProject(), getInput(), selected);
				refresh();
			}
		}
	}

	/**
	 * Opens the manage-modules property page for this project on the active shell.
	 */
	protected void doManageModules() {
		OpenManageModulesPropertyPage.openManageModulesPropertyPage(Display.getCurrent().getActiveShell(),
				messageFlowEditor.getMuleProject().getProject(), 1);
	}


	/**
	 * Edits one global element. Related configs are recorded in the project's cache before the
	 * dialog opens, as in doDelete. A command is executed, and the owner saved, only when
	 * areAnyChanges reports a difference. A rename transformer is passed only when the extracted
	 * name differs; with no previous properties, oldName equals newName, so no transformer is
	 * made.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void doEditGlobalElement(Shell shell, IMuleProject muleProject, MuleConfigurationDecorator configDecorator,
			MessageFlowEntity selected) {
		// Keep only previous related files
		IMuleConfigurationsCache configurationsCache = muleProject.getConfigurationsCache();
		IFile inputXmlConfigFile = messageFlowEditor.getInputXmlConfigFile();
		configurationsCache.savePreviousRelatedConfigs(inputXmlConfigFile);
		GlobalElement element = (GlobalElement) selected;
		GlobalElementDialog dialog = new GlobalElementDialog(shell, muleProject, element,
				() -> messageFlowEditor.getMuleConfiguration());
		if (dialog.open() == Window.OK) {
			IReadOnlyPropertyCollection previous = element.getProperties();
			PropertyCollection updated = dialog.getUpdatedProperties().asPropertyCollection();
			// Before the comparison, any "false" value that the dialog returned for a property
			// which held a ${...} placeholder gets that placeholder back.
			updated = replaceConfigurationProperties(updated, element);
			boolean propertiesChanged = GlobalElementUtils.areAnyChanges(previous, updated, dialog);
			if (propertiesChanged) {
				String newName = editorHelper.extractName(updated.getProperties());
				String oldName = previous != null ? editorHelper.extractName(previous.getProperties()) : newName;
				PropertyTransformer transformer = null;
				if (newName != null && !newName.equals(oldName)) {
					transformer = new RenameElement(oldName, newName);
				}
				EntityDecorator<GlobalElement> decorator = (EntityDecorator) new GlobalElementDecorator(element);
				EditGlobalElementsCommand command = new EditGlobalElementsCommand(muleProject, configDecorator,
						transformer, previous, updated, decorator);
				editDomain.getCommandStack().execute(command);
				// Unlike rename and delete, an edit saves the owning editor right after the
				// command has run.
				messageFlowEditor.doSave(new NullProgressMonitor());
			}
		}
	}

	/**
	 * The placeholder values come from the element's own properties as fetched for editing.
	 */
	private PropertyCollection replaceConfigurationProperties(PropertyCollection value, GlobalElement element) {
		List<Property> properties = element.getPropertiesForEdit(null).getProperties();
		value = replaceConfigurationPropertiesForFalseCheckboxes(value, properties);

		return value;
	}

	/**
	 * For each original property whose value matches the placeholder pattern, an updated property
	 * of the same name whose value is "false" is replaced by the original. For example,
	 * enabled="${flag}" edited to "false" goes back to "${flag}", while "true" is kept. Properties
	 * missing from value are left missing.
	 */
	public PropertyCollection replaceConfigurationPropertiesForFalseCheckboxes(PropertyCollection value,
			List<Property> properties) {
		List<Property> configurationProperties = getConfigurationProperties(properties);
		for (Property p : configurationProperties) {
			if (isFalseCheckboxProperty(value.getProperty(p.getName()))) {
				value.removeProperty(p.getName());
				value.addProperty(p);
			}
		}
		return value;
	}

	/**
	 * Only the exact value "false" counts; a missing property counts as not false.
	 */
	private boolean isFalseCheckboxProperty(Property p) {
		boolean isCheckboxProperty = false;
		if (p != null) {
			isCheckboxProperty = p.getValue().equals("false");
		}
		return isCheckboxProperty;
	}

	private List<Property> getConfigurationProperties(List<Property> properties) {
		return properties.stream().filter(p -> isConfigurationProperty(p)).collect(Collectors.toList());
	}

	/**
	 * Uses matches(), so the whole value is tested, though the leading and trailing groups let a
	 * placeholder sit anywhere in it; a null property gives false.
	 */
	public boolean isConfigurationProperty(Property p) {
		boolean isConfigurationProperty = false;
		if (p != null) {
			isConfigurationProperty = configPropertiesPattern.matcher(p.getValue()).matches();
		}
		return isConfigurationProperty;
	}

	public MuleConfigurationDecorator getInput() {
		return input;
	}

	public MessageFlowEditor getMessageFlowEditor() {
		return messageFlowEditor;
	}

	/**
	 * Only GlobalElement selections are renamed; unknown entries are ignored.
	 */
	protected void doRename(IStructuredSelection selection) {
		MessageFlowEntity selected = (MessageFlowEntity) selection.getFirstElement();
		if (selected instanceof GlobalElement) {
			renameGlobal((GlobalElement) selected);
		}
	}

	/**
	 * Elements without a "name" property cannot be renamed here. The new collection copies every
	 * old property as a writable one, swaps in the new name and keeps the old XML element, and
	 * then it goes through the edit command. No explicit save or refresh follows.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void renameGlobal(GlobalElement global) {
		IReadOnlyProperty property = PropertiesUtils.findPropertyByName(global, "name");
		if (property == null)
			return;
		String name = property.getValue();
		Shell shell = getSite().getShell();
		String dialogTitle = "Rename Global Element";
		String dialogMessage = "New name:";
		String initialValue = name;
		IInputValidator validator = new GlobalEditorNameValidator();
		InputDialog inputDialog = new InputDialog(shell, dialogTitle, dialogMessage, initialValue, validator);
		int state = inputDialog.open();
		boolean okPressed = (state == Window.OK);

		if (okPressed) {
			String newName = inputDialog.getValue();
			IReadOnlyPropertyCollection oldProperties = global.getProperties();
			PropertyCollection newProperties = new PropertyCollection();
			Property newNameProperty = new Property();
			newNameProperty.setName("name");
			newNameProperty.setValue(newName);
			for (IReadOnlyProperty oldProp : oldProperties.getProperties()) {
				newProperties.getProperties().add(PropertiesUtils.toWritableProperty(oldProp));
			}
			newProperties.removeProperty("name");
			newProperties.addProperty(newNameProperty);
			newProperties.setElement(oldProperties.getElement());
			PropertyTransformer transformer = null;
			// An unchanged name passes no transformer, so only the property collection is
			// replaced.
			if (newName == null || !newName.equals(name)) {
				transformer = new RenameElement(name, newName);
			}
			EntityDecorator<GlobalElement> decorator = (EntityDecorator) new GlobalElementDecorator(global);
			Command command = new EditGlobalElementsCommand(messageFlowEditor.getMuleProject(), input, transformer,
					oldProperties, newProperties, decorator);
			editDomain.getCommandStack().execute(command);
		}
	}

	/**
	 * Called by doEdit with the unknown entry's content.
	 */
	protected void openUnknown(String content) {
		// Nothing is shown for unknown elements by default.
	}

	/**
	 * Records related configs before deleting, as doEdit does. A GlobalElement is deleted with a
	 * transformer built from the current table contents; a GlobalUnknown uses the simpler command
	 * that takes only the model root. An empty selection does nothing.
	 */
	protected void doDelete() {
		IStructuredSelection selection = (IStructuredSelection) globalsTable.getSelection();
		if (!selection.isEmpty()) {
			IMuleProject muleProject = messageFlowEditor.getMuleProject();

			// Keep only previous related files
			IMuleConfigurationsCache configurationsCache = muleProject.getConfigurationsCache();
			IFile inputXmlConfigFile = messageFlowEditor.getInputXmlConfigFile();
			configurationsCache.savePreviousRelatedConfigs(inputXmlConfigFile);
			MessageFlowEntity selected = (MessageFlowEntity) selection.getFirstElement();
			if (selected instanceof GlobalElement) {
				GlobalElement element = (GlobalElement) selected;
				PropertyTransformer transformer = getUpdateTransformation(element);
				DeleteGlobalElementAndUpdateCommand command = new DeleteGlobalElementAndUpdateCommand(muleProject, this,
						transformer, element);
				editDomain.getCommandStack().execute(command);
				refresh();
			}
			if (selected instanceof GlobalUnknown) {
				GlobalUnknown unknownElement = (GlobalUnknown) selected;
				DeleteGlobalUnknownElementCommand command = new DeleteGlobalUnknownElementCommand(input,
						unknownElement);
				editDomain.getCommandStack().execute(command);
				refresh();
			}
		}
	}

	/**
	 * Takes the element's name from its properties, or from getName when it has none. If the
	 * helper finds a replacement among the listed globals, the element's name is renamed to it;
	 * otherwise the name is removed.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private PropertyTransformer getUpdateTransformation(GlobalElement element) {
		String name = element.getProperties() != null
				? editorHelper.extractName(element.getProperties().getProperties())
				: element.getName();
		Optional<String> replacement = editorHelper.getNameReplacement(element, (List) globalsTable.getInput());
		PropertyTransformer transformer;
		if (replacement.isPresent()) {
			transformer = new RenameElement(name, replacement.get());
		} else {
			transformer = new DeleteElement(name);
		}
		return transformer;
	}


	/**
	 * Removes every token equal to name from a space-separated string. For example, with name "b",
	 * "a b c b" becomes "a c", and "b" alone becomes "".
	 */
	private static final class DeleteElement implements PropertyTransformer {

		private final String name;

		public DeleteElement(String name) {
			this.name = name;
		}

		@Override
		public String transform(String in) {
			if (in == null) {
				return null;
			}
			// Splits on single spaces, so a double space gives an empty token, which is kept and
			// rejoined as a double space.
			String[] splitted = in.split(" ");
			List<String> result = new ArrayList<>();
			for (String transformerName : splitted) {
				if (!transformerName.equals(name)) {
					result.add(transformerName);
				}
			}
			return StringUtils.join(result.toArray(), ' ');
		}
	}

	/**
	 * Replaces every token equal to oldName and keeps the rest in order. For example, "a b" with
	 * oldName "b" and newName "x" becomes "a x"; a string without "b" comes back unchanged.
	 */
	private static final class RenameElement implements PropertyTransformer {

		private final String oldName;
		private final String newName;

		public RenameElement(String oldName, String newName) {
			this.oldName = oldName;
			this.newName = newName;
		}

		@Override
		public String transform(String in) {
			if (in == null) {
				return null;
			}
			String[] splitted = in.split(" ");
			List<String> result = new ArrayList<>();
			for (String transformerName : splitted) {
				result.add(transformerName.equals(oldName) ? newName : transformerName);
			}
			return StringUtils.join(result.toArray(), ' ');
		}
	}

	/**
	 * False once dispose has cleared editDomain; otherwise the command stack decides.
	 */
	@Override
	public boolean isDirty() {
		if (editDomain != null) {
			if (editDomain.getCommandStack().isDirty()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Writes nothing itself; it only marks the current stack position as saved and tells the owner
	 * that the dirty state may have changed.
	 */
	@Override
	public void doSave(IProgressMonitor monitor) {
		editDomain.getCommandStack().markSaveLocation();
		firePropertyChange(IEditorPart.PROP_DIRTY);
	}

	public ActionRegistry getActionRegistry() {
		return actionRegistry;
	}

	public boolean isSaveAsAllowed() {
		return false;
	}

	/**
	 * Deliberately empty: the model notifies the observer field, not the page itself.
	 */
	@Override
	public void update(Observable observable, Object arg) {
		// Model changes are handled through the observer field.
	}

	/**
	 * Drops the undo and redo history.
	 */
	public void reloadContents() {
		editDomain.getCommandStack().flush();
	}

	/**
	 * Clears the references and swaps in an empty site after FormPage disposal. The disposed flag
	 * makes updateEntityErrors stop, and the theme listener is unregistered.
	 */
	@Override
	public void dispose() {
		super.dispose();
		disposed = true;
		actionRegistry.dispose();
		editDomain = null;
		messageFlowEditor = null;
		setSite(new EmptyEditorSite());
		eventBusHelper.unregister();
	}

	/**
	 * These factories build new actions each time the context menu is shown.
	 */
	private Action newDeleteAction() {
		Action deleteAction = new Action() {
			@Override
			public void run() {
				doDelete();
			}
		};
		deleteAction.setText("Delete");
		deleteAction.setImageDescriptor(MuleImages.DESC_DELETE);
		return deleteAction;
	}

	private Action newEditAction() {
		Action editAction = new Action() {
			@Override
			public void run() {
				doEdit();
			}
		};
		editAction.setText("Edit");
		editAction.setImageDescriptor(MuleImages.DESC_RENAME_SMALL);
		return editAction;
	}

	/**
	 * The selection is the one current when the menu was built.
	 */
	private Action newRenameAction(IStructuredSelection selection) {
		Action renameAction = new Action() {
			@Override
			public void run() {
				doRename(selection);
			}
		};
		renameAction.setText("Rename");
		return renameAction;
	}

	private Action newCreateAction() {
		Action createAction = new Action() {
			@Override
			public void run() {
				doCreate();
			}
		};
		createAction.setText("Create");
		createAction.setImageDescriptor(MuleImages.DESC_ADD);
		return createAction;
	}

	private Action goToXmlAction() {
		Action createAction = new Action() {
			@Override
			public void run() {
				goToXML();
			}
		};
		createAction.setText("Go to XML...");
		createAction.setImageDescriptor(MuleImages.DESC_SEARCH);
		return createAction;
	}

	/**
	 * The errors array is not read here; refresh asks the label provider again for every row. Once
	 * the page is disposed it returns at once.
	 */
	public void updateEntityErrors(IMuleError[] errors) {
		if (isDisposed()) {
			return;
		}
		globalsTable.refresh();
	}

	private boolean isDisposed() {
		return disposed;
	}
}
