/*
 * Edits an attribute whose value is a space-separated list of global transformer names, shown as a
 * list box beneath a combo of the available transformers. The upper row appends the combo's
 * selection to the list, or creates a new global transformer through a type chooser and element
 * dialog, runs that addition on the active editor's command stack and then appends it. Every
 * constructed editor registers in a static list, so refreshing combo contents and propagating a
 * renamed transformer reach all registered editors; disposed ones are pruned during a refresh.
 * getValue and setValue convert between the list items and the joined string.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.mule.tooling.core.generator.IFlowTransformerContext;
import org.mule.tooling.core.generator.NewFlowTransformerContext;
import org.mule.tooling.messageflow.command.AddGlobalElementCommand;
import org.mule.tooling.messageflow.command.UpdatePropertiesCommand;
import org.mule.tooling.messageflow.dialog.GlobalElementDialog;
import org.mule.tooling.messageflow.dialog.GlobalTypeChooser;
import org.mule.tooling.messageflow.editor.MessageFlowEditor;
import org.mule.tooling.messageflow.editor.MultiPageMessageFlowEditor;
import org.mule.tooling.model.messageflow.GlobalElement;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.IReadOnlyPropertyCollection;
import org.mule.tooling.model.messageflow.MessageFlowFactory;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.Property;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.decorator.EntityDecorator;
import org.mule.tooling.model.messageflow.decorator.GlobalElementDecorator;
import org.mule.tooling.model.messageflow.decorator.MuleConfigurationDecorator;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.model.module.CategoryDefinition;
import org.mule.tooling.model.module.GlobalDefinition;
import org.mule.tooling.ui.MuleImages;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditorVisitor;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.GlobalContributionHandler;

public final class ListEditor extends AbstractFieldEditor {

	private static ImageDescriptor moveUpIcon = AbstractUIPlugin.imageDescriptorFromPlugin(
			"org.mule.tooling.ui.modules.core", "icons/TMoveUp-16x16.gif");

	private static ImageDescriptor moveDownIcon = AbstractUIPlugin.imageDescriptorFromPlugin(
			"org.mule.tooling.ui.modules.core", "icons/TMoveDown-16x16.gif");

	private static ImageDescriptor addToListIcon = AbstractUIPlugin.imageDescriptorFromPlugin(
			"org.mule.tooling.ui.modules.core", "icons/TAddToList-16x16.gif");

	/**
	 * Registry of every editor constructed since the last clearCached; refreshCombos drops
	 * disposed entries and edit walks all entries to rewrite renamed names.
	 */
	private static final List<ListEditor> listEditors = new LinkedList<>();

	private org.eclipse.swt.widgets.List listBox = null;
	private Combo combo = null;

	public ListEditor(AttributeContext ctx, AttributeHelper atr, Composite parent) {
		super(ctx, atr, parent);
		// Registration precedes createControls, whose upper row ends with refreshCombos iterating
		// this registry; combo is assigned before that call, so this instance is filled too.
		listEditors.add(this);
		createControls(parent);
	}

	/**
	 * Builds a container spanning three columns of the parent grid, holding two stacked rows:
	 * label, combo and toolbar in a five-column grid, then label, toolbar and list box in a single
	 * column.
	 */
	private void createControls(Composite parent) {
		Composite c = new Composite(parent, SWT.NONE);
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.horizontalSpan = 3;
		c.setLayoutData(gridData);
		c.setLayout(new GridLayout(1, false));

		Composite upper = new Composite(c, SWT.NONE);
		upper.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		GridLayout upperLayout = new GridLayout(5, false);
		shrink(upperLayout);
		upper.setLayout(upperLayout);
		fillUpperComposite(upper);

		Composite lower = new Composite(c, SWT.NONE);
		lower.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		GridLayout lowerLayout = new GridLayout(1, false);
		shrink(lowerLayout);
		lower.setLayout(lowerLayout);

		fillLowerComposite(lower);
	}

	/**
	 * Zeroes every margin and spacing so the nested rows sit flush inside the outer container.
	 */
	private void shrink(GridLayout layout) {
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginWidth = 0;

		layout.marginTop = 0;
		layout.marginHeight = 0;
		layout.marginBottom = 0;

		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
	}

	@Override
	protected Control createControl(Composite parent) {
		// Returns the parent unchanged; the real widgets come from createControls, called by the
		// constructor.
		return parent;
	}

	private void fillUpperComposite(Composite upper) {
		Label label = new Label(upper, SWT.NONE);
		label.setText("Global Transformers:");

		combo = new Combo(upper, SWT.NONE);
		combo.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

		ToolBarManager toolBar = new ToolBarManager();

		// Appends the combo's selected name to this list and does nothing when nothing is selected
		// (index -1); the same name can be appended more than once.
		Action addToList = new Action("Add to list", IAction.AS_PUSH_BUTTON) {

			@Override
			public void run() {
				int selectionIndex = combo.getSelectionIndex();
				if (selectionIndex != -1) {
					getListBox().add(combo.getItem(selectionIndex));
				}
			}
		};

		// Lets the user create a global transformer, adds it to the configuration, then selects
		// and appends it.
		Action nevv = new Action("new", IAction.AS_PUSH_BUTTON) {

			@Override
			public void run() {

				GlobalTypeChooser chooser = new GlobalTypeChooser(Display.getCurrent().getActiveShell(), context.getProject()) {
					@Override
					protected void addionalFilters(TreeViewer typesTree) {
						// Hides category nodes whose id is not a global transformer category;
						// every other node passes, and the superclass filters are still added
						// afterwards.
						typesTree.addFilter(new ViewerFilter() {
							@Override
							public boolean select(Viewer viewer, Object parentElement, Object element) {
								if (element instanceof CategoryDefinition) {
									CategoryDefinition categoryDefinition = (CategoryDefinition) element;
									String id = categoryDefinition.getId();
									return GlobalContributionHandler.isGlobalTransformer(id);
								}
								return true;
							}
						});
						super.addionalFilters(typesTree);
					}
				};
				if (chooser.open() == org.eclipse.jface.dialogs.Dialog.OK) {
					GlobalDefinition global = chooser.getSelected();

					IFlowTransformerContext transformerContext = NewFlowTransformerContext.create(context.getProject(),
							context.getMuleConfiguration());
					GlobalElement element = MessageFlowFactory.createGlobalElement(transformerContext, global);
					MuleConfiguration muleConfiguration = context.getMuleConfiguration();

					GlobalElementDialog dialog = new GlobalElementDialog(Display.getCurrent().getActiveShell(), context.getProject(),
							element, () -> {
								return muleConfiguration;
							});
					if (dialog.open() == org.eclipse.jface.dialogs.Dialog.OK) {
						PropertyCollectionMap updatedProperties = dialog.getUpdatedProperties();
						PropertyCollection updated = updatedProperties.asPropertyCollection();
						// When the dialog returned no name property, the element's current name is
						// added, since newItems skips elements without a name and the new
						// transformer would otherwise not reach the combo.
						if (!updatedProperties.hasProperty("name")) {
							Property nameProperty = new Property();
							nameProperty.setName("name");
							nameProperty.setValue(element.getName());
							updated.getProperties().add(nameProperty);
						}

						element.setProperties(updated);

						// Uses the context's decorator when one exists, otherwise wraps the
						// configuration in a new decorator.
						AddGlobalElementCommand command = new AddGlobalElementCommand(
								context.getDecorator() != null ? context.getDecorator() : new MuleConfigurationDecorator(
										muleConfiguration), element);
						// The addition runs on the flow editor's command stack of the active
						// multi-page editor, after which its global elements page is refreshed.
						MultiPageMessageFlowEditor activeEditor = (MultiPageMessageFlowEditor) PlatformUI.getWorkbench()
								.getActiveWorkbenchWindow().getActivePage().getActiveEditor();
						MessageFlowEditor owner = activeEditor.getFlowEditor();
						owner.getEditDomain().getCommandStack().execute(command);
						activeEditor.getGlobalEditor().refresh();
						// Refreshes every registered combo, then selects the last entry and reuses
						// addToList to append it to this editor's list.
						refreshCombos();
						combo.select(combo.getItemCount() - 1);
						addToList.run();

					}
				}

			}
		};
		addToList.setToolTipText("Add the transformer selected in the combo to the list of transformers to be applied");
		addToList.setImageDescriptor(addToListIcon);

		nevv.setToolTipText("Open the window to create a global transformer");
		nevv.setImageDescriptor(MuleImages.DESC_ADD);

		toolBar.add(addToList);
		toolBar.add(nevv);
		toolBar.createControl(upper);
		refreshCombos();
	}

	/**
	 * Opens the configuration dialog for the global element whose name property equals globalName
	 * and, on OK, applies the change as a command and detects a rename. The combo items before and
	 * after refreshing are compared: if globalName is gone, the first name found in the new set
	 * but not the old one is taken as the new name. Example: before {a, b}, b renamed to c, after
	 * {a, c}; c is selected in this combo and every "b" in every registered list becomes "c". With
	 * several new names, HashSet order decides which one is used.
	 */
	protected void edit(String globalName) {
		Set<String> oldSet = new HashSet<>(Arrays.asList(combo.getItems()));
		MuleConfiguration muleConfiguration = context.getMuleConfiguration();
		List<IMessageFlowEntity> globals = muleConfiguration.getGlobalEntries();
		for (IMessageFlowEntity value : globals) {
			if (value instanceof GlobalElement) {
				GlobalElement globalElement = (GlobalElement) value;

				PropertyCollectionMap propertyCollectionMap = new PropertyCollectionMap(globalElement.getProperties());
				// Elements with no name compare as the empty string, so they match only an empty
				// globalName.
				String name = propertyCollectionMap.getProperty("name", "");

				if (name.equals(globalName)) {
					MultiPageMessageFlowEditor activeEditor = (MultiPageMessageFlowEditor) PlatformUI.getWorkbench()
							.getActiveWorkbenchWindow().getActivePage().getActiveEditor();
					MessageFlowEditor owner = activeEditor.getFlowEditor();
					GlobalElementDialog dialog = new GlobalElementDialog(Display.getCurrent().getActiveShell(), context.getProject(),
							globalElement, () -> {
								return muleConfiguration;
							});

					if (dialog.open() == org.eclipse.jface.dialogs.Dialog.OK) {
						IReadOnlyPropertyCollection previous = globalElement.getProperties();
						PropertyCollection updated = dialog.getUpdatedProperties().asPropertyCollection();

						EntityDecorator<GlobalElement> decorator = (EntityDecorator) new GlobalElementDecorator(globalElement);
						// The command carries both the previous and the updated property
						// collections of the element.
						UpdatePropertiesCommand<GlobalElement> command = new UpdatePropertiesCommand<GlobalElement>(
								activeEditor.getMuleProject(), null, decorator, previous, updated);
						owner.getEditDomain().getCommandStack().execute(command);
						activeEditor.getGlobalEditor().refresh();
						refreshCombos();
						Set<String> newSet = new HashSet<>(Arrays.asList(combo.getItems()));
						if (!newSet.contains(globalName)) {
							for (String newElement : newSet) {
								if (!oldSet.contains(newElement)) {
									//We found the renamed one
									//First in the combo
									for (int i = 0; i < combo.getItemCount(); i++) {
										if (combo.getItem(i).equals(newElement)) {
											combo.select(i);
											break;
										}
									}
									//Now we replace it in every list
									for (ListEditor listEditor : listEditors) {
										org.eclipse.swt.widgets.List listBox2 = listEditor.getListBox();
										for (int i = 0; i < listBox2.getItemCount(); i++) {
											if (listBox2.getItem(i).equals(globalName)) {
												listBox2.setItem(i, newElement);
											}
										}
									}

									break;
								}
							}
						}
					}
				}
			}
		}
	}

	@Override
	public boolean isDisposed() {
		// Disposal is judged by the combo alone; refreshCombos uses this to prune the registry.
		return combo.isDisposed();
	}

	/**
	 * Collects, in global entry order, the name of each global element whose definition's category
	 * is a global transformer; elements lacking a name property are skipped.
	 */
	private String[] newItems() {
		List<IMessageFlowEntity> globals = context.getGlobalEntries();
		List<String> result = new LinkedList<>();
		for (IMessageFlowEntity value : globals) {
			if (value instanceof GlobalElement) {
				GlobalElement globalElement = (GlobalElement) value;
				GlobalDefinition globalDefinition = (GlobalDefinition) globalElement.getDefinition();
				String categoryId = globalDefinition.getCategoryId();
				if (GlobalContributionHandler.isGlobalTransformer(categoryId)) {
					PropertyCollectionMap propertyCollectionMap = new PropertyCollectionMap(globalElement.getProperties());
					String name = propertyCollectionMap.getProperty("name", null);
					if (name != null) {
						result.add(name);
					}

				}
			}
		}
		return result.toArray(new String[0]);
	}

	/**
	 * Gives every live editor's combo the same freshly computed items, replacing its previous
	 * ones. Disposed editors are gathered first and removed after the loop, so the registry is not
	 * modified while it is being iterated.
	 */
	private void refreshCombos() {
		String[] newItems = newItems();
		List<ListEditor> toRemove = new LinkedList<>();
		for (ListEditor listEditor : listEditors) {
			if (listEditor.isDisposed()) {
				toRemove.add(listEditor);
				continue;
			}
			listEditor.combo.setItems(newItems);
		}
		for (ListEditor listEditor : toRemove) {
			listEditors.remove(listEditor);
		}
	}

	private void fillLowerComposite(Composite lower) {
		Label label = new Label(lower, SWT.NONE);
		label.setText("Transformers to be applied:");

		ToolBarManager toolBar = new ToolBarManager();

		// Swaps the selected item with the one above and moves the selection with it. Example: [a,
		// b, c] with index 2 selected becomes [a, c, b] with index 1 selected; no selection or the
		// first item does nothing.
		Action moveUp = new Action() {

			@Override
			public void run() {
				int selectionIndex = getListBox().getSelectionIndex();
				if (selectionIndex != -1 && selectionIndex != 0) {
					String current = getListBox().getItem(selectionIndex);
					String previous = getListBox().getItem(selectionIndex - 1);
					getListBox().setItem(selectionIndex, previous);
					getListBox().setItem(selectionIndex - 1, current);
					getListBox().setSelection(selectionIndex - 1);
				}
			}
		};
		moveUp.setImageDescriptor(moveUpIcon);
		moveUp.setToolTipText("Move the transformer selected in the list to the up position");

		// Mirror of moveUp: swaps with the item below, and does nothing on the last item or with
		// no selection.
		Action moveDown = new Action() {

			@Override
			public void run() {
				int selectionIndex = getListBox().getSelectionIndex();
				if (selectionIndex != -1 && selectionIndex != getListBox().getItemCount() - 1) {
					String current = getListBox().getItem(selectionIndex);
					String next = getListBox().getItem(selectionIndex + 1);
					getListBox().setItem(selectionIndex, next);
					getListBox().setItem(selectionIndex + 1, current);
					getListBox().setSelection(selectionIndex + 1);
				}
			}
		};
		moveDown.setImageDescriptor(moveDownIcon);
		moveDown.setToolTipText("Move the transformer selected in the list to the down position");

		// Removes only the selected name from this list; the global element stays in the
		// configuration.
		Action remove = new Action() {

			@Override
			public void run() {
				int selectionIndex = getListBox().getSelectionIndex();
				if (selectionIndex != -1) {
					getListBox().remove(selectionIndex);
				}
			}
		};
		remove.setImageDescriptor(MuleImages.DESC_DELETE);
		remove.setDisabledImageDescriptor(MuleImages.DESC_DELETE_DISABLED);
		remove.setToolTipText("Remove the transformer from the list (NOT the transformer itself)");

		// Passes the selected name to edit, which also updates matching entries in every
		// registered list when the element is renamed.
		Action edit = new Action() {

			@Override
			public void run() {
				int selectionIndex = listBox.getSelectionIndex();

				if (selectionIndex != -1) {
					String globalName = listBox.getItem(selectionIndex);
					edit(globalName);
				}
			}
		};
		edit.setImageDescriptor(MuleImages.DESC_EDIT);
		edit.setDisabledImageDescriptor(MuleImages.DESC_EDIT_DISABLED);
		edit.setToolTipText("Open the transformer configuration window (the one that is selected in the list)");

		toolBar.add(moveUp);
		toolBar.add(moveDown);
		toolBar.add(remove);
		toolBar.add(edit);
		toolBar.createControl(lower);

		GridData gridData = GridDataFactory.fillDefaults().grab(true, false).create();
		// Fixed height of 62 pixels; the list is created without SWT.MULTI, so it has single
		// selection, matching the actions' use of one selection index.
		gridData.heightHint = 62;
		listBox = new org.eclipse.swt.widgets.List(lower, SWT.V_SCROLL | SWT.BORDER);
		listBox.setLayoutData(gridData);
		listBox.setItems(new String[0]);
	}

	private org.eclipse.swt.widgets.List getListBox() {
		return listBox;
	}

	@Override
	public String getValue() {
		// Joins the items with single spaces; an empty list yields the empty string.
		String[] splitted = listBox.getItems();
		String result = String.join(" ", splitted);
		return result;
	}

	@Override
	public void setValue(String value) {
		// Null or empty clears the list. Otherwise the value is split on single spaces: "a b"
		// gives [a, b], while "a  b" also gives an empty item between them.
		if (value == null || value.equals("")) {
			String[] transformers = new String[0];
			listBox.setItems(transformers);
		} else {
			String[] transformers = value.split(" ");
			listBox.setItems(transformers);
		}
	}

	@Override
	public void accept(IFieldEditorVisitor visitor) {
		visitor.visit(this);
	}

	/**
	 * Forgets all registered editors without disposing them, so later refreshes and renames reach
	 * only editors constructed afterwards.
	 */
	public static void clearCached() {
		listEditors.clear();
	}

}
