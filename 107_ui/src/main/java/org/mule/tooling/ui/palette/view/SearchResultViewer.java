/*
 * Shows palette search results in a one-column table and turns user gestures on a row into editor
 * actions. setInput feeds the list and swaps an empty list for the SearchResult.EMPTY placeholder.
 * Selecting that placeholder runs the onAddModules callback, while a click on a real result arms
 * InterruptibleCreationTool with a factory for that result's node definition. Rows can be dragged
 * through EntityTemplateTransferDragSourceListener, and the context menu is filled by
 * OperationsViewer for the selected node. The mouse-up and Escape handlers use the edit domain
 * stored by setEditDomain, so it must be set before the user interacts with the table.
 */
package org.mule.tooling.ui.palette.view;

import java.util.Arrays;
import java.util.List;

import org.eclipse.gef.EditDomain;
import org.eclipse.gef.dnd.TemplateTransfer;
import org.eclipse.gef.requests.CreationFactory;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.mule.tooling.messageflow.editor.InterruptibleCreationTool;
import org.mule.tooling.ui.internal.palette.view.SWTHelper;
import org.mule.tooling.ui.palette.core.NodeDefinitionPaletteEntry;
import org.mule.tooling.ui.palette.core.SearchResult;
import org.mule.tooling.ui.palette.utils.PaletteHelper;

public class SearchResultViewer extends Viewer {

	private final TableViewer tableViewer;
	/**
	 * Edit domain whose active tool is switched by clicks and by Escape; it is null until
	 * setEditDomain is called.
	 */
	private EditDomain editDomain;
	private final TableViewerColumn column;

	private EntityTemplateTransferDragSourceListener dragListener;

	public SearchResultViewer(Composite parent, int style, PaletteState paletteState, Runnable onAddModules) {
		Composite tableComposite = new Composite(parent, SWT.NONE);
		tableViewer = new TableViewer(tableComposite, style);
		Cursor handCursor = Display.getDefault().getSystemCursor(SWT.CURSOR_HAND);
		tableViewer.getControl().setCursor(handCursor);
		Transfer[] transfers = new Transfer[] { TemplateTransfer.getInstance() };
		dragListener = new EntityTemplateTransferDragSourceListener(tableViewer, paletteState);
		// Rows can be dragged as a move or a copy using the GEF template transfer; the listener
		// gets the edit domain later, through setEditDomain.
		tableViewer.addDragSupport(DND.DROP_MOVE | DND.DROP_COPY, transfers, dragListener);
		tableViewer.setContentProvider(ArrayContentProvider.getInstance());
		column = new TableViewerColumn(tableViewer, SWT.NONE);
		column.getColumn().setResizable(false);

		TableColumnLayout layout = new TableColumnLayout();
		// With a single column, a weight of 100 makes it take the full table width, and the column
		// cannot be resized by the user.
		layout.setColumnData(column.getColumn(), new ColumnWeightData(100));
		tableComposite.setLayout(layout);

		column.setLabelProvider(new SearchResultLabelProvider(paletteState));
		tableViewer.getTable().addMouseListener(MouseListener.mouseUpAdapter(this::onMouseUp));
		// Selecting the placeholder row shown for an empty result list runs the add-modules
		// callback, whether the selection comes from the mouse or the keyboard.
		tableViewer.addSelectionChangedListener(e -> {
			final ISelection selection = e.getSelection();
			if (!selection.isEmpty()) {
				if (selection instanceof IStructuredSelection) {
					Object selected = ((IStructuredSelection) selection).getFirstElement();
					if (selected == SearchResult.EMPTY) {
						onAddModules.run();
					}
				}
			}
		});
		tableViewer.getControl().addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent event) {
				// Escape puts the editor back on its default tool, dropping a creation tool armed
				// by an earlier click.
				if (event.character == SWT.ESC) {
					editDomain.setActiveTool(editDomain.getDefaultTool());
				}
			}

		});
		tableViewer.getControl().addFocusListener(new FocusAdapter() {

			@Override
			public void focusGained(FocusEvent e) {
				// The first row is selected only when nothing is selected yet, so focus coming
				// back keeps an existing selection.
				if (tableViewer.getSelection().isEmpty()) {
					focusFirstItem();
				}
			}

		});
		GridDataFactory.fillDefaults().grab(true, true).applyTo(tableComposite);
		ColumnViewerToolTipSupport.enableFor(tableViewer);

		createMenu();
	}

	/**
	 * Arms the creation tool on mouse-up over a real result row. The selection must be a
	 * SearchResult other than the placeholder, and the cell under the pointer must hold that same
	 * element. A release on empty space below the rows, where getCell returns null, or over a
	 * different row does nothing.
	 */
	private void onMouseUp(MouseEvent event) {
		ISelection selection = tableViewer.getSelection();
		if (!selection.isEmpty()) {
			if (selection instanceof IStructuredSelection) {
				Object first = ((IStructuredSelection) selection).getFirstElement();
				if (first != SearchResult.EMPTY) {
					SearchResult entry = (SearchResult) first;

					ViewerCell selectedTableItem = tableViewer.getCell(new Point(event.x, event.y));
					if (selectedTableItem != null && entry.equals(selectedTableItem.getElement())) {
						// The factory is built from the node definition plus the result's
						// available modules; the shared InterruptibleCreationTool instance
						// receives it and becomes the active tool.
						CreationFactory template = PaletteHelper.createFactory(entry.getNode().getNodeDefinition(), entry.getAvailableModules());
						InterruptibleCreationTool.getInstance().setFactory(template);
						editDomain.setActiveTool(InterruptibleCreationTool.getInstance());
					}
				}
			}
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
		// Anything other than a List is rejected with IllegalArgumentException; the list elements
		// are cast to SearchResult without being checked.
		if (input instanceof List<?>) {
			List<SearchResult> results = (List<SearchResult>) input;

			SWTHelper.clearSelectedRowIndexFieldValue(tableViewer.getTable());
			// An empty list is shown as one placeholder row. For example, a search with no hits
			// yields a single SearchResult.EMPTY row, and selecting it runs onAddModules.
			if (!results.isEmpty()) {
				tableViewer.setInput(input);
			} else {
				tableViewer.setInput(Arrays.asList(SearchResult.EMPTY));
			}
		} else {
			throw new IllegalArgumentException("input should be a List<SearchResult>");
		}
	}

	@Override
	public void setSelection(ISelection selection, boolean reveal) {
		tableViewer.setSelection(selection, reveal);
	}

	public void addFilter(ViewerFilter filter) {
		tableViewer.addFilter(filter);
	}

	/**
	 * Gives the table focus, then selects and reveals row 0; with no rows, getElementAt returns
	 * null and focus and selection are left alone.
	 */
	public void focusFirstItem() {
		Object elementAt = tableViewer.getElementAt(0);
		if (elementAt != null) {
			tableViewer.getControl().setFocus();
			tableViewer.setSelection(new StructuredSelection(elementAt), true);
		}
	}

	/**
	 * Stores the domain for the click and Escape handlers and also hands it to the drag listener.
	 */
	public void setEditDomain(EditDomain editDomain) {
		this.editDomain = editDomain;
		this.dragListener.setEditDomain(editDomain);
	}

	public void createMenu() {
		MenuManager menuMgr = new MenuManager();
		Menu menu = menuMgr.createContextMenu(tableViewer.getControl());
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				// The menu stays empty when nothing is selected; otherwise actions for the first
				// selected result's node are added.
				if (tableViewer.getSelection().isEmpty()) {
					return;
				}
				if (tableViewer.getSelection() instanceof IStructuredSelection) {
					IStructuredSelection selection = (IStructuredSelection) tableViewer.getSelection();
					Object object = selection.getFirstElement();
					if (object instanceof SearchResult) {
						NodeDefinitionPaletteEntry node = ((SearchResult) object).getNode();
						OperationsViewer.createActions(manager, node);
					}
				}

			}
		});
		// Clears the menu before each show, so actions from the previous selection are not kept.
		menuMgr.setRemoveAllWhenShown(true);
		tableViewer.getControl().setMenu(menu);
	}

}
