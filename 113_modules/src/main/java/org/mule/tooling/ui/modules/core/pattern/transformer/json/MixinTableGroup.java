/*
 * Shows an editable table of mixins, each a mixin class and a target class, with Create, Edit and
 * Delete buttons. The list field is both the table's input and the data that loadFrom and saveTo
 * exchange with the property map, so every action changes the list and then refreshes the viewer.
 * Create and Edit open a MixinDialog, and double-clicking or pressing Enter on a row also edits
 * it. In the map each mixin is a nested property collection keyed by its position as a decimal
 * string, starting at 0.
 */
package org.mule.tooling.ui.modules.core.pattern.transformer.json;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

public class MixinTableGroup {

	/**
	 * Passed to every MixinDialog so that its class choosers work against this project.
	 */
	private IMuleProject muleProject;

	/**
	 * Kept only to find the shell that owns the dialogs.
	 */
	private Composite parent;

	private TableViewer viewMixins;
	private Button btnCreate;
	private Button btnEdit;
	private Button btnDelete;

	/**
	 * The viewer holds this same list object, so the list must be changed in place and never
	 * replaced.
	 */
	private List<MixinProperties> mixins = new ArrayList<MixinProperties>();

	public MixinTableGroup(IMuleProject muleProject, Composite parent,
			String groupTitle, int labelWidth) {
		this.muleProject = muleProject;
		this.parent = parent;
		// grid
		Group viewerGroup = new Group(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		viewerGroup.setText(groupTitle);
		viewerGroup.setLayout(layout);
		GridData span = new GridData(GridData.FILL_BOTH);
		span.horizontalSpan = 2;
		// Spans both columns of the parent's grid and fills it in both directions.
		viewerGroup.setLayoutData(span);
		// table
		Composite wrapper = new Composite(viewerGroup, SWT.NONE);
		TableColumnLayout columnLayout = new TableColumnLayout();
		wrapper.setLayout(columnLayout);
		wrapper.setLayoutData(new GridData(GridData.FILL_BOTH));
		// table viewer
		viewMixins = new TableViewer(wrapper);
		viewMixins.setContentProvider(new ArrayContentProvider());
		viewMixins.setLabelProvider(new MixinLabelProvider());
		Table tbl = viewMixins.getTable();
		tbl.setHeaderVisible(false);
		tbl.setLayoutData(new GridData(GridData.FILL_BOTH));
		tbl.setLinesVisible(false);
		// Equal weights of 100 split the width evenly between the two columns, with neither
		// narrower than 100 pixels.
		createColumn(tbl, columnLayout, "Mixin Class", 100, 100);
		createColumn(tbl, columnLayout, "Target Class", 100, 100);
		// ArrayContentProvider turns the list into rows; later add, remove and clear calls show up
		// only after refresh.
		viewMixins.setInput(mixins);
		// Open fires on double-click or Enter and edits the selected row, the same as the Edit
		// button.
		viewMixins.addOpenListener(new IOpenListener() {
			@Override
			public void open(OpenEvent event) {
				doEdit();
			}
		});
		// buttons
		Composite buttons = new Composite(viewerGroup, SWT.NONE);
		buttons.setLayout(new GridLayout(1, false));
		GridData btnData = new GridData(SWT.BEGINNING, SWT.FILL, false, true);
		// Fixed width for the button column; each button fills it horizontally and stays at the
		// top.
		btnData.widthHint = 120;
		buttons.setLayoutData(btnData);
		btnCreate = createButton(buttons, "Create", SWT.PUSH);
		GridData data = new GridData(GridData.FILL, GridData.BEGINNING, true, false);
		btnCreate.setLayoutData(data);
		btnCreate.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				doCreate();
			}
		});
		btnEdit = createButton(buttons, "Edit", SWT.PUSH);
		data = new GridData(GridData.FILL, GridData.BEGINNING, true, false);
		btnEdit.setLayoutData(data);
		btnEdit.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				doEdit();
			}
		});
		btnDelete = createButton(buttons, "Delete", SWT.PUSH);
		data = new GridData(GridData.FILL, GridData.BEGINNING, true, false);
		btnDelete.setLayoutData(data);
		btnDelete.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				doDelete();
			}
		});

	}

	protected Button createButton(Composite parent, String label, int type) {
		Button button = new Button(parent, type);
		button.setText(label);
		return button;
	}

	protected TableColumn createColumn(Table parent,
			TableColumnLayout layout, String title, int weight, int minWidth) {
		TableColumn column = new TableColumn(parent, SWT.LEFT);
		column.setText(title);
		// Column width comes from TableColumnLayout through this weight data, not from a fixed
		// column width.
		layout.setColumnData(column, new ColumnWeightData(weight, minWidth));
		return column;
	}

	protected void doCreate() {
		MixinDialog dialog = new MixinDialog(this.muleProject, parent.getShell());
		MixinProperties mixin = new MixinProperties();
		// Loading a new object fills the dialog with two empty names.
		dialog.loadFrom(mixin);
		// The mixin is added only on OK; cancelling leaves the list unchanged.
		if (dialog.open() == Dialog.OK) {
			dialog.saveTo(mixin);
			mixins.add(mixin);
			viewMixins.refresh();
		}
	}

	protected void doEdit() {
		IStructuredSelection selection = (IStructuredSelection) viewMixins
				.getSelection();
		if (selection.size() > 0) {
			// When several rows are selected, only the first one is edited.
			MixinProperties mixin = (MixinProperties) selection
					.getFirstElement();
			MixinDialog dialog = new MixinDialog(this.muleProject,
					parent.getShell());
			dialog.loadFrom(mixin);
			if (dialog.open() == Dialog.OK) {
				// The object in the list is changed in place, so a refresh is enough to show the
				// new values.
				dialog.saveTo(mixin);
				viewMixins.refresh();
			}
		}
	}

	protected void doDelete() {
		IStructuredSelection selection = (IStructuredSelection) viewMixins
				.getSelection();
		if (selection.size() > 0) {
			MixinProperties mixin = (MixinProperties) selection
					.getFirstElement();
			// Removal goes by equals, which MixinProperties does not override, so exactly the
			// selected object is removed.
			mixins.remove(mixin);
			viewMixins.refresh();
		}
	}

	public void loadFrom(IMessageFlowNode node, PropertyCollectionMap props) {
		// read starting from 0, keep advancing
		int index = 0;
		PropertyCollectionMap submap;
		// Cleared rather than replaced because the viewer holds this list.
		mixins.clear();
		// Reads keys 0, 1, 2 and so on until the first missing one. With sub-maps under 0, 1 and
		// 3, only the first two are loaded.
		while ((submap = props.getPropertyCollectionMap(String.valueOf(index))) != null) {
			MixinProperties mixin = new MixinProperties();
			mixin.loadFrom(submap);
			mixins.add(mixin);
			index++;
		}
		viewMixins.refresh();
	}

	public void saveTo(IMessageFlowNode node, PropertyCollectionMap props) {
		int index = 0;
		for (MixinProperties mixin : mixins) {
			PropertyCollectionMap submap = new PropertyCollectionMap();
			mixin.saveTo(submap);
			// Keys follow list order from 0, the same scheme loadFrom reads, so saving and then
			// loading keeps the order.
			props.addPropertyCollection(String.valueOf(index), submap);
			index++;
		}
	}

	private class MixinLabelProvider extends LabelProvider implements
			ITableLabelProvider {
		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		/**
		 * Column 0 shows the mixin class and column 1 the target class; any other index gives
		 * null.
		 */
		@Override
		public String getColumnText(Object element, int columnIndex) {
			MixinProperties mixin = (MixinProperties) element;
			switch (columnIndex) {
			case 0:
				return mixin.getMixinClass();
			case 1:
				return mixin.getTargetClass();
			}
			return null;
		}
	}

}
