/*
 * Wraps a JFace TableViewer as a Viewer that lists the rows of the selected palette main entry:
 * categories, node definition entries, module entries and dummy entries. One PaletteState is
 * shared by the row filter, the drag listener and the mouse and key handlers, so collapsing a
 * category, choosing a main entry or typing a search all change what the filter lets through on
 * the next refresh. Clicking a node entry builds a creation factory and makes
 * InterruptibleCreationTool the edit domain's active tool, while each mouse-up and Escape first
 * restore the default tool. setEditDomain must be called before any mouse-up or Escape reaches the
 * table, because those handlers use editDomain directly.
 */
package org.mule.tooling.ui.palette.view;

import java.util.List;
import java.util.Set;

import org.eclipse.gef.EditDomain;
import org.eclipse.gef.dnd.TemplateTransfer;
import org.eclipse.gef.requests.CreationFactory;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.mule.tooling.messageflow.editor.InterruptibleCreationTool;
import org.mule.tooling.ui.internal.palette.core.PaletteContentFactory;
import org.mule.tooling.ui.internal.palette.view.SWTHelper;
import org.mule.tooling.ui.palette.PaletteManager;
import org.mule.tooling.ui.palette.core.ModulePaletteEntry;
import org.mule.tooling.ui.palette.core.NodeDefinitionPaletteEntry;
import org.mule.tooling.ui.palette.core.PaletteCategory;
import org.mule.tooling.ui.palette.utils.PaletteHelper;

public class OperationsViewer extends Viewer {

	private final TableViewer tableViewer;
	private EditDomain editDomain;

	private EntityTemplateTransferDragSourceListener dragListener;

	/**
	 * Registers every listener on the table control. The two Runnables are callbacks for entering
	 * the table while the main entry with id "org.mule.tooling.local" is selected, and for leaving
	 * the table.
	 */
	public OperationsViewer(Composite parent, int style, PaletteState paletteState, Runnable onMouseEnteredModule,
			Runnable onMouseExitModulesList) {
		this.tableViewer = new TableViewer(parent, style);

		// The original cursor is kept so that category rows, dummy rows and each mouse-up can
		// restore it. The hand cursor is the default for the rest of the table.
		final Cursor originalCursor = tableViewer.getControl().getCursor();
		final Cursor handCursor = Display.getDefault().getSystemCursor(SWT.CURSOR_HAND);
		tableViewer.getControl().setCursor(handCursor);

		StyledCellLabelProvider labelProvider = new PaletteStyledCellLabelProvider();
		Transfer[] transfers = new Transfer[] { TemplateTransfer.getInstance() };
		// The drag listener reads the same PaletteState and gets the edit domain later, through
		// setEditDomain.
		dragListener = new EntityTemplateTransferDragSourceListener(tableViewer, paletteState);
		tableViewer.addDragSupport(DND.DROP_COPY | DND.DROP_MOVE, transfers, dragListener);

		tableViewer.setLabelProvider(labelProvider);
		tableViewer.setContentProvider(ArrayContentProvider.getInstance());

		tableViewer.getControl().addListener(SWT.MouseEnter, new Listener() {

			@Override
			public void handleEvent(Event e) {
				// The enter callback runs only when a main entry is selected and its id equals
				// "org.mule.tooling.local". The exit callback below runs on every exit.
				if (paletteState.getSelectedEntry() != null)
					if (paletteState.getSelectedEntry().getId().equals("org.mule.tooling.local"))
						onMouseEnteredModule.run();
			}
		});

		tableViewer.getControl().addListener(SWT.MouseExit, new Listener() {
			@Override
			public void handleEvent(Event e) {
				onMouseExitModulesList.run();
			}
		});

		// Sets the cursor for the row under the pointer. Over the empty area below the last row
		// getCell returns null, and the cursor is left unchanged.
		tableViewer.getTable().addMouseMoveListener(e -> {
			final Point pt = new Point(e.x, e.y);
			ViewerCell item = tableViewer.getCell(pt);
			if (item == null) {
				return;
			}
			final Object element = item.getElement();
			if (element instanceof PaletteCategory || PaletteContentFactory.isDummyEntry(element)) {
				tableViewer.getControl().setCursor(originalCursor);
			} else {
				tableViewer.getControl().setCursor(handCursor);
			}
		});

		tableViewer.getTable().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(final MouseEvent e) {
				// Resetting to the default tool first means a creation tool armed by an earlier
				// click is dropped on every click, even over empty space.
				editDomain.setActiveTool(editDomain.getDefaultTool());
				tableViewer.getControl().setCursor(originalCursor);
				final Point pt = new Point(e.x, e.y);
				ViewerCell item = tableViewer.getCell(pt);
				if (item == null) {
					return;
				}
				final Object element = item.getElement();
				if (element instanceof PaletteCategory) {
					// With the MOD3 modifier held, all categories of the selected entry collapse,
					// or all expand if any are already collapsed. Otherwise only the clicked
					// category flips. Either way, refresh re-runs the filter so the hidden rows
					// change.
					if ((e.stateMask & SWT.MOD3) == SWT.MOD3) {
						paletteState.toggleAllCategories();
					} else {
						paletteState.toggleCategory((PaletteCategory) element);
					}
					tableViewer.refresh();
				} else if (element instanceof NodeDefinitionPaletteEntry) {
					final NodeDefinitionPaletteEntry entry = (NodeDefinitionPaletteEntry) element;
					// The factory gets the node definition together with the ids of every module
					// containing the entry. The creation tool then becomes active until the next
					// mouse-up or Escape resets it.
					final Set<String> modulesIds = PaletteHelper.getModuleIdsContaining(entry);

					final CreationFactory template = PaletteHelper.createFactory(entry.getNodeDefinition(), modulesIds);
					InterruptibleCreationTool.getInstance().setFactory(template);
					editDomain.setActiveTool(InterruptibleCreationTool.getInstance());
				}
			}
		});

		// Keys act here only when the first selected element is a category: Enter, line feed and
		// space toggle it, left collapses it and right expands it. The table refreshes after any
		// key pressed on a category row, even other keys.
		tableViewer.getControl().addKeyListener(KeyListener.keyPressedAdapter(e -> {
			Object element = tableViewer.getStructuredSelection().getFirstElement();
			if (element != null) {
				if (element instanceof PaletteCategory) {
					final PaletteCategory category = (PaletteCategory) element;

					if (e.keyCode == SWT.CR || e.keyCode == SWT.LF || e.keyCode == ' ') {
						paletteState.toggleCategory(category);
					}

					if (e.keyCode == SWT.ARROW_LEFT) {
						paletteState.setCategoryCollapsed(category);
					}

					if (e.keyCode == SWT.ARROW_RIGHT) {
						paletteState.setCategoryExpanded(category);
					}

					tableViewer.refresh();
					return;
				}
			}
		}));

		tableViewer.getTable().addListener(SWT.MeasureItem, new Listener() {
			@Override
			public void handleEvent(Event event) {
				// Fixes each row at 20 pixels high, whatever the label content.
				event.height = 20;
			}
		});

		tableViewer.getControl().addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				// Escape cancels the active creation tool
				if (e.character == 27) {
					editDomain.setActiveTool(editDomain.getDefaultTool());
				}
			}
		});

		// When the table gains focus with nothing selected, the first visible row is selected,
		// which gives keyboard navigation a starting point.
		tableViewer.getControl().addFocusListener(FocusListener.focusGainedAdapter(e -> {
			if (tableViewer.getSelection().isEmpty()) {
				focusFirstItem();
			}
		}));

		// Without a search filter, hides the entries of collapsed categories
		ViewerFilter filterViewer = new ViewerFilter() {
			@Override
			public boolean select(Viewer viewer, Object parentElement, Object element) {
				// Entries are kept only if they belong to no collapsed category. Categories and
				// dummy entries always stay, so a collapsed header still shows; any other element
				// type is dropped. For example, with category A collapsed and entry X in A, X is
				// hidden and A's row remains. When a search filter is set, every row passes.
				if ("".equals(paletteState.getSearchFilter())) {
					if (element instanceof NodeDefinitionPaletteEntry) {
						for (PaletteCategory category : paletteState.getCollapsedCategories()) {
							if (category.getEntries().contains(element)) {
								return false;
							}
						}
						return true;
					} else if (element instanceof ModulePaletteEntry) {
						for (PaletteCategory category : paletteState.getCollapsedCategories()) {
							if (category.getEntries().contains(element)) {
								return false;
							}
						}
						return true;
					} else if (element instanceof PaletteCategory) {
						return true;
					} else if (PaletteContentFactory.isDummyEntry(element)) {
						return true;
					}
					return false;
				}
				return true;
			}
		};

		tableViewer.addFilter(filterViewer);

		// Tooltip text comes from PaletteStyledCellLabelProvider.getToolTipText.
		ColumnViewerToolTipSupport.enableFor(tableViewer);

		createMenu();

		// Makes the table grab extra space both ways in its parent's grid layout.
		GridDataFactory.fillDefaults().grab(true, true).applyTo(tableViewer.getControl());
	}

	/**
	 * The context menu is rebuilt each time it opens, because setRemoveAllWhenShown clears the old
	 * items. It gets a favorites action only when the first selected element is a node definition
	 * entry; otherwise it opens empty.
	 */
	public void createMenu() {

		MenuManager menuMgr = new MenuManager();
		Menu menu = menuMgr.createContextMenu(tableViewer.getControl());
		menuMgr.addMenuListener(new IMenuListener() {
			@Override
			public void menuAboutToShow(IMenuManager manager) {
				if (tableViewer.getSelection().isEmpty()) {
					return;
				}
				if (tableViewer.getSelection() instanceof IStructuredSelection) {
					IStructuredSelection selection = (IStructuredSelection) tableViewer.getSelection();
					Object object = selection.getFirstElement();
					if (object instanceof NodeDefinitionPaletteEntry) {
						NodeDefinitionPaletteEntry node = (NodeDefinitionPaletteEntry) object;
						OperationsViewer.createActions(manager, node);
					}
				}

			}

		});

		menuMgr.setRemoveAllWhenShown(true);
		tableViewer.getControl().setMenu(menu);

	}

	/**
	 * Adds exactly one action, chosen by whether the node's id is in the favorites list at the
	 * moment the menu opens. That action captures the id, not the entry.
	 */
	public static void createActions(IMenuManager manager, NodeDefinitionPaletteEntry node) {
		List<String> favorites = PaletteManager.getFavorites();
		String id = node.getId();
		if (favorites.contains(id)) {
			manager.add(new Action("Remove from favorites"){
				@Override
				public void run() {
					PaletteManager.removeFromFavorites(id);
				}
			});
		} else {
			manager.add(new Action("Add to favorites"){
				@Override
				public void run() {
					PaletteManager.addToFavorites(id);
				}
			});
		}
	}

	@Override
	public Control getControl() {
		return tableViewer.getControl();
	}

	@Override
	public Object getInput() {
		return tableViewer.getInput();
	}

	@Override
	public ISelection getSelection() {
		return tableViewer.getSelection();
	}

	@Override
	public void refresh() {
		tableViewer.refresh();

	}

	@Override
	public void setInput(Object input) {
		// Clears the current selection and the table's selected-row state before swapping the
		// input, so nothing from the previous rows stays selected.
		tableViewer.setSelection(StructuredSelection.EMPTY);
		SWTHelper.clearSelectedRowIndexFieldValue(tableViewer.getTable());
		tableViewer.setInput(input);
	}

	@Override
	public void setSelection(ISelection selection, boolean reveal) {
		tableViewer.setSelection(selection, reveal);
	}

	public void setEditDomain(EditDomain editDomain) {
		this.editDomain = editDomain;
		// The drag listener gets the same domain, so dragging and clicking both act on one editor.
		dragListener.setEditDomain(editDomain);
	}

	private void focusFirstItem() {
		// getElementAt(0) is the first row after filtering. On an empty table it returns null and
		// focus and selection stay unchanged.
		final Object elementAt = tableViewer.getElementAt(0);
		if (elementAt != null) {
			tableViewer.getControl().setFocus();
			setSelection(new StructuredSelection(elementAt), true);
		}
	}
}
