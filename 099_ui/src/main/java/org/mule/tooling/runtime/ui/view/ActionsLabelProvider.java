/*
 * Renders an actions column in a JFace table of Mule projects by placing a live SWT toolbar in
 * each cell instead of painting text. On the first update of a cell, a composite with a stack
 * layout is attached through a TableEditor and cached for that cell. Later updates only rebuild
 * its toolbar from the application state held by the state manager. When a runtime action starts
 * for a project, its cells switch to an animated waiting page until a later state update shows the
 * actions again. clear disposes every cached widget and editor, and reset does the same while
 * keeping the state manager.
 */
package org.mule.tooling.runtime.ui.view;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerRow;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.runtime.IMuleApplicationsStateManager;
import org.mule.tooling.runtime.events.IRuntimeActionRunningListener;
import org.mule.tooling.runtime.service.ApplicationInfo;
import org.mule.tooling.runtime.service.ApplicationState;
import org.mule.tooling.runtime.ui.MuleRuntimeImages;
import org.mule.tooling.ui.widgets.util.GifCLabel;

final class ActionsLabelProvider extends ColumnLabelProvider implements IRuntimeActionRunningListener {

	private final ApplicationsViewActionsFactory actionsFactory;
	private IMuleApplicationsStateManager applicationsStateManager;
	/**
	 * One toolbar editor per cell, so later updates of the same cell reuse the widgets built on
	 * its first update.
	 */
	private Map<ViewerCell, ActionToolBarEditor> toolbarsMap;
	/**
	 * Kept apart from the map so that layoutTableEditors and clear can reach every TableEditor.
	 */
	private List<TableEditor> tableEditors;

	public ActionsLabelProvider(ApplicationsViewActionsFactory actionsFactory) {
		this.actionsFactory = actionsFactory;
		this.toolbarsMap = new HashMap<ViewerCell, ActionToolBarEditor>();
		this.tableEditors = new ArrayList<TableEditor>();
	}

	public void setApplicationsStateManager(
			IMuleApplicationsStateManager stateManager) {
		this.applicationsStateManager = stateManager;
	}

	@Override
	public void runtimeViewActionRunning(final String muleProjectName) {
		// SWT widgets may only be touched on the UI thread, so the swap runs there and the caller
		// waits until it finishes.
		Display.getDefault().syncExec(new Runnable() {

			@Override
			public void run() {
				for (ActionToolBarEditor editor : toolbarsMap.values()) {
					// Matching is by project name, so every cached cell of that project shows the
					// waiting page.
					if (editor.getMuleProject().getName()
							.equals(muleProjectName)) {
						editor.showWaiting();
					}
				}
			}
		});
	}

	public void clear() {
		// With no manager, any later updateActionState offers only the deploy action.
		this.applicationsStateManager = null;
		Collection<ActionToolBarEditor> values = this.toolbarsMap.values();
		for (ActionToolBarEditor rowEditor : values) {
			rowEditor.dispose();
		}
		this.toolbarsMap.clear();
		removeTableEditors();
	}

	private void removeTableEditors() {
		Iterator<TableEditor> iterator = this.tableEditors.iterator();
		while (iterator.hasNext()) {
			TableEditor editor = iterator.next();
			disposeEditor(editor);
			// Removing through the iterator lets the list be emptied while it is being walked.
			iterator.remove();
		}
	}

	private void disposeEditor(TableEditor tableEditor) {
		Control editor = tableEditor.getEditor();
		if (editor != null) {
			// The placed control, the cell's base composite, is disposed separately from the
			// TableEditor that positions it.
			editor.dispose();
		}
		tableEditor.dispose();
	}

	@Override
	public void update(ViewerCell cell) {
		TableItem item = (TableItem) cell.getItem();

		final IMuleProject muleProject = (IMuleProject) cell.getElement();

		// Only the first update of a cell builds widgets; a repeated refresh of the same cell
		// skips this block.
		if (!this.toolbarsMap.containsKey(cell)) {

			final ViewerRow viewerRow = cell.getViewerRow();

			Composite baseComposite = new Composite(
					(Composite) viewerRow.getControl(), SWT.NONE);
			final ActionToolBarEditor actionToolbarEditor = new ActionToolBarEditor(
					baseComposite, muleProject);

			TableEditor editor = new TableEditor(item.getParent());
			editor.grabHorizontal = true;
			editor.grabVertical = true;
			// The grab flags stretch the composite over the whole cell, and the column index picks
			// this cell's column.
			editor.setEditor(baseComposite, item, cell.getColumnIndex());
			viewerRow.getControl().redraw();

			this.toolbarsMap.put(cell, actionToolbarEditor);
			this.tableEditors.add(editor);
		}
		// Runs on every update, so a refresh always rebuilds the toolbar from the current state.
		updateState(muleProject, this.toolbarsMap.get(cell));
	}

	private void updateState(IMuleProject muleProject,
			final ActionToolBarEditor actionToolBarEditor) {
		actionToolBarEditor.updateActionState(muleProject);
	}

	@Override
	public Image getImage(Object element) {
		// Every element gets the same icon, whatever its state.
		return MuleRuntimeImages.getImageByPath("icons/launcher/stop_app.png");
	}

	public void layoutTableEditors() {
		for (TableEditor editor : this.tableEditors) {
			editor.layout();
		}
	}

	public void reset() {
		// clear sets the manager to null, so it is saved here and restored afterwards.
		IMuleApplicationsStateManager previousStateManager = this.applicationsStateManager;
		clear();
		setApplicationsStateManager(previousStateManager);
	}

	/**
	 * Two pages share one base composite through the stack layout: the actions toolbar, and the
	 * waiting page once showWaiting has run. Only topControl is visible.
	 */
	private class ActionToolBarEditor {

		private StackLayout stackLayout;
		private Composite actionsComposite;
		private Composite waitingComposite;
		private ToolBarManager toolbarManager;
		private Composite baseComposite;
		private IMuleProject muleProject;

		public ActionToolBarEditor(Composite baseComposite,
				IMuleProject muleProject) {
			this.baseComposite = baseComposite;
			this.muleProject = muleProject;
			this.stackLayout = new StackLayout();
			baseComposite.setLayout(this.stackLayout);
			this.actionsComposite = new Composite(baseComposite, SWT.NONE);
			this.toolbarManager = createToolbar(this.actionsComposite);
			this.stackLayout.topControl = this.actionsComposite;
		}

		public IMuleProject getMuleProject() {
			return muleProject;
		}

		public void updateActionState(IMuleProject muleProject) {
			// Emptied first so that repeated updates do not pile up buttons.
			this.toolbarManager.removeAll();
			if (applicationsStateManager != null) {
				ApplicationInfo applicationInfo = applicationsStateManager
						.getApplicationInfo(muleProject.getName());
				// A project the manager does not know is treated as DESTROYED. It falls to the
				// default branch and gets the deploy action.
				ApplicationState state = applicationInfo == null ? ApplicationState.DESTROYED
						: applicationInfo.getState();
				System.out.println(muleProject.getName() + " - " + state);
				switch (state) {
				case CREATED:
					// An application still being created gets no action
					break;
				case STARTED:
					showActions();
					this.toolbarManager.add(actionsFactory
							.createUndeployAction(muleProject));
					break;
				default:
					showActions();
					this.toolbarManager.add(actionsFactory
							.createDeployAction(muleProject));
					break;
				}
			} else {
				// Without a manager, showActions is not called, so a waiting page already on top
				// stays visible.
				this.toolbarManager.add(actionsFactory
						.createDeployAction(muleProject));
			}
			// Passing true forces the toolbar widgets to be rebuilt from the manager's items.
			this.toolbarManager.update(true);
		}

		private ToolBarManager createToolbar(Composite parent) {
			ToolBarManager toolbarManager = new ToolBarManager(new ToolBar(
					parent, SWT.NONE));
			GridDataFactory.fillDefaults().align(SWT.BEGINNING, GridData.CENTER)
					.applyTo(toolbarManager.getControl());
			return toolbarManager;
		}

		public void dispose() {
			this.actionsComposite.dispose();
			// The waiting page exists only after showWaiting has been called.
			if (this.waitingComposite != null) {
				this.waitingComposite.dispose();
			}
			this.toolbarManager.dispose();
		}

		public void showActions() {
			if (this.waitingComposite != null) {
				this.waitingComposite.dispose();
			}
			this.stackLayout.topControl = this.actionsComposite;
			this.baseComposite.layout();
		}

		public void showWaiting() {
			// A new waiting page is built on each call and put on top. showActions disposes it and
			// brings the toolbar back.
			this.waitingComposite = new Composite(this.baseComposite, SWT.NONE);
			GifCLabel label = new GifCLabel(this.waitingComposite, SWT.LEFT);

			label.setGifImage(this.getClass().getClassLoader()
					.getResourceAsStream("resources/wait.gif"));
			label.setSize(32, 32);
			this.stackLayout.topControl = this.waitingComposite;
			this.baseComposite.layout();
		}
	}
}
