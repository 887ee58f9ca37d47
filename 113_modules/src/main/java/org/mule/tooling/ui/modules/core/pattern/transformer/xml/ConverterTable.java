/*
 * Builds a grouped, single-column list of converters with Create, Edit and Delete buttons beside
 * it, and moves that list in and out of a node's property map. The viewer shows converterList
 * directly through an ArrayContentProvider, so every handler changes the list or its elements and
 * then refreshes the viewer or removes rows from it to keep the two in step. Create and Edit open
 * a ConverterFieldDialog that fills from a Converter and writes back to it only when closed with
 * OK. loadFrom and saveTo go through BaseXmlTransformerProperties to read the converter list from
 * props and to write it back.
 */
package org.mule.tooling.ui.modules.core.pattern.transformer.xml;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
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
import org.mule.tooling.messageflow.module.MessageFlowNodeComposite;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.MuleImages;

public class ConverterTable extends MessageFlowNodeComposite {
	private TableViewer tblConverters;
	private Button btnCreate;
	private Button btnEdit;
	private Button btnDelete;
	/**
	 * Backing list given to the viewer as input; the viewer and this list share the same Converter
	 * objects, so an edit made in place needs only a refresh.
	 */
	private List<Converter> converterList = new ArrayList<Converter>();
	private final IMuleProject muleProject;

	public ConverterTable(Composite parent, IMuleProject muleProject) {
		super(muleProject, parent);
		GridLayout layout = new GridLayout(2, false);
		this.setLayout(layout);

		Group viewerGroup = new Group(parent, SWT.NONE);
		viewerGroup.setText("Converters");
		// Two columns, so the table wrapper and the button column built in createFields sit side
		// by side.
		viewerGroup.setLayout(new GridLayout(2, false));
		GridData span = new GridData(GridData.FILL_BOTH);
		// Spans two columns of the parent's grid; both properties pages pass a two-column group as
		// parent, so the converters group takes a whole row there.
		span.horizontalSpan = 2;
		viewerGroup.setLayoutData(span);

		this.muleProject = muleProject;

		createFields(viewerGroup);
	}

	protected void createFields(Composite parent) {
		Composite wrapper = new Composite(parent, SWT.NONE);
		// TableColumnLayout sizes the table's columns from their ColumnWeightData, which is why
		// the table gets its own wrapper composite.
		TableColumnLayout columnLayout = new TableColumnLayout();
		wrapper.setLayout(columnLayout);
		wrapper.setLayoutData(new GridData(GridData.FILL_BOTH));

		// SWT.MULTI lets several rows be selected; doDelete removes them all while doEdit uses
		// only the first.
		tblConverters = new TableViewer(wrapper, SWT.MULTI | SWT.H_SCROLL
				| SWT.V_SCROLL | SWT.BORDER);
		tblConverters.setContentProvider(new ArrayContentProvider());
		tblConverters.setLabelProvider(new ConverterLabelProvider());
		Table tbl = tblConverters.getTable();
		tbl.setHeaderVisible(false);
		tbl.setLayoutData(new GridData(GridData.FILL_BOTH));
		tbl.setLinesVisible(false);
		// The only column, with weight 100 and a 100-pixel minimum, so it takes the full table
		// width; its header is hidden above.
		createColumn(tbl, columnLayout, "Converters", 100, 100);

		tblConverters.setInput(this.converterList);

		// Opening a row, by double-click or Enter, runs the same edit as the Edit button.
		tblConverters.addOpenListener(new IOpenListener() {
			@Override
			public void open(OpenEvent event) {
				doEdit();
			}
		});
		// Add buttons
		Composite buttons = new Composite(parent, SWT.NONE);
		buttons.setLayout(new GridLayout(1, false));
		GridData btnData = new GridData(SWT.BEGINNING, SWT.FILL, false, true);
		// A fixed 120-pixel hint keeps the button column narrow while the table takes the
		// remaining space.
		btnData.widthHint = 120;
		buttons.setLayoutData(btnData);
		// One GridData is set on all three buttons: each fills the column width and keeps its
		// natural height at the top.
		GridData data = new GridData(SWT.FILL, SWT.BEGINNING, true, false);

		btnCreate = createButton(buttons, "Create", SWT.PUSH);
		btnCreate.setLayoutData(data);
		btnCreate.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				doCreate();
			}
		});
		btnEdit = createButton(buttons, "Edit", SWT.PUSH);
		btnEdit.setLayoutData(data);
		btnEdit.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				doEdit();
			}
		});
		btnDelete = createButton(buttons, "Delete", SWT.PUSH);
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

	protected TableColumn createColumn(Table parent, TableColumnLayout layout,
			String title, int weight, int minWidth) {
		TableColumn column = new TableColumn(parent, SWT.LEFT);
		column.setText(title);
		layout.setColumnData(column, new ColumnWeightData(weight, minWidth));
		return column;
	}

	/**
	 * Create button handler
	 */
	protected void doCreate() {
		ConverterFieldDialog dialog = new ConverterFieldDialog(getShell(),
				muleProject);
		// A blank Converter is loaded so the dialog opens with that object's default values; on
		// Cancel it is dropped and the list is unchanged.
		Converter converter = new Converter();
		dialog.loadFrom(converter);

		if (dialog.open() == Window.OK) {
			dialog.saveTo(converter);
			// Appended only after OK and saveTo; refresh then makes the viewer re-read the list
			// and show the new row.
			converterList.add(converter);

			tblConverters.refresh();
		}
	}

	/**
	 * Edit button handler
	 */
	protected void doEdit() {
		IStructuredSelection selection = (IStructuredSelection) tblConverters.getSelection();
		// Nothing happens with an empty selection; with several rows selected only the first is
		// edited.
		if (selection.size() > 0) {
			Converter converter = (Converter) selection.getFirstElement();

			ConverterFieldDialog dialog = new ConverterFieldDialog(getShell(), muleProject);
			dialog.loadFrom(converter);

			if (dialog.open() == Window.OK) {
				// saveTo writes into the same object held in converterList, so the list needs no
				// change, only a refresh to redraw its label.
				dialog.saveTo(converter);
				tblConverters.refresh();
			}
		}
	}

	/**
	 * Delete button handler
	 */
	protected void doDelete() {
		IStructuredSelection selection = (IStructuredSelection) tblConverters
				.getSelection();
		if (selection.size() > 0) {
			Object[] selectionArray = selection.toArray();

			// Rows leave the viewer directly and the matching objects leave the backing list, so
			// both stay aligned without a refresh; removeAll drops every list element equal to a
			// selected one.
			tblConverters.remove(selectionArray);
			converterList.removeAll(Arrays.asList(selectionArray));
		}
	}

	// ******************************************
	// Interface methods
	// ******************************************

	@Override
	public void loadFrom(IMessageFlowNode node, PropertyCollectionMap props) {
		// A fresh properties object parses the converter list out of props.
		BaseXmlTransformerProperties xmlTransfProps = new BaseXmlTransformerProperties();
		xmlTransfProps.loadFrom(props);

		// Adds the loaded converters after whatever the list already holds, then refreshes the
		// viewer.
		converterList.addAll(xmlTransfProps.getConverterList());

		tblConverters.refresh();
	}

	@Override
	public void saveTo(IMessageFlowNode node, PropertyCollectionMap props) {
		// Loading props first means the other values this properties object holds are written back
		// as they were, with only the converter list replaced by the one edited here.
		BaseXmlTransformerProperties xmlTransfProps = new BaseXmlTransformerProperties();
		xmlTransfProps.loadFrom(props);
		
		xmlTransfProps.setConverterList(converterList);
		
		xmlTransfProps.saveTo(props);
	}

	/**
	 * Fills the single column: a fixed small Mule icon and the converter's class name; any other
	 * column index gets null.
	 */
	private class ConverterLabelProvider extends LabelProvider implements
			ITableLabelProvider {
		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			switch (columnIndex) {
			case 0:
				return MuleImages.IMG_MULE_SMALL;
			}
			return null;
		}

		/**
		 * Returns the label text for the given column.
		 */
		@Override
		public String getColumnText(Object element, int columnIndex) {
			Converter converter = (Converter) element;

			switch (columnIndex) {
			case 0:
				return converter.getClassName();
			}
			return null;
		}
	}
}
