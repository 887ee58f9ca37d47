/*
 * Properties panel for an enricher scope: a single-selection table of enrich operations with
 * Create, Edit and Delete buttons, all backed by the enrichers list. The table's input is that
 * list itself, so each action changes the list and then calls refresh to redraw. loadFrom replaces
 * the list's content from a property map, and saveTo writes it back through EnricherProperties,
 * numbering entries in table order. Edits go through EnrichPropertiesDialog, which changes the
 * chosen Enrich in place.
 */
package org.mule.tooling.ui.modules.core.scope.enricher;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.StructuredSelection;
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

public class EnricherPropertiesPage extends MessageFlowNodeComposite {

	private TableViewer tblEnrich;

	private Button btnCreate;
	private Button btnEdit;
	private Button btnDelete;

	/**
	 * Created once and never reassigned, because the table viewer holds this same instance as its
	 * input; loadFrom clears and refills it instead of replacing it.
	 */
	private List<Enrich> enrichers;

	// ---------------- PUBLIC CONTRUCTORS -------------------
	/**
	 * Instantiates a new enricher properties page.
	 * 
	 * @param project
	 *            the project
	 * @param parent
	 *            the parent
	 */
	public EnricherPropertiesPage(IMuleProject project, Composite parent) {
		super(project, parent);

		// The list must exist before createFields runs, since createFields hands it to the viewer
		// as input.
		enrichers = new ArrayList<Enrich>();

		GridLayout layout = new GridLayout(2, false);
		setLayout(layout);

		createFields();
	}

	// ----------------- EXPOSED METHODS ----------------------

	protected void createFields() {
		Group enrichersGroup = new Group(this, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		enrichersGroup.setText("Enrich Operations");
		enrichersGroup.setLayout(layout);
		GridData span = new GridData(GridData.FILL_BOTH);
		enrichersGroup.setLayoutData(span);

		Composite wrapper = new Composite(enrichersGroup, SWT.NONE);
		TableColumnLayout columnLayout = new TableColumnLayout();
		wrapper.setLayout(columnLayout);
		wrapper.setLayoutData(new GridData(GridData.FILL_BOTH));

		// SINGLE allows at most one selected row, which doEdit and doDelete rely on when they take
		// only the first selected element.
		tblEnrich = new TableViewer(wrapper, SWT.FULL_SELECTION | SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL);
		tblEnrich.setContentProvider(new ArrayContentProvider());
		tblEnrich.setLabelProvider(new EnrichLabelProvider());

		Table tbl = tblEnrich.getTable();
		tbl.setHeaderVisible(false);
		tbl.setLayoutData(new GridData(GridData.FILL_BOTH));
		tbl.setLinesVisible(false);

		// Equal weights split the width evenly, and neither column gets narrower than 100 pixels.
		createColumn(tbl, columnLayout, "Source", 100, 100);
		createColumn(tbl, columnLayout, "Target", 100, 100);

		tblEnrich.setInput(enrichers);

		// Opening a row, for example by double-click, runs the same edit path as the Edit button.
		tblEnrich.addOpenListener(new IOpenListener() {
			public void open(OpenEvent event) {
				doEdit();
			}
		});

		Composite buttons = new Composite(enrichersGroup, SWT.NONE);
		buttons.setLayout(new GridLayout(1, false));
		// The button column keeps its 120-pixel width hint and fills vertically, while the table
		// takes the remaining space.
		GridData btnData = new GridData(SWT.BEGINNING, SWT.FILL, false, true);
		btnData.widthHint = 120;
		buttons.setLayoutData(btnData);

		btnCreate = createButton(buttons, "Create", SWT.PUSH);
		GridData data = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		btnCreate.setLayoutData(data);
		btnCreate.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				doCreate();
			}
		});

		btnEdit = createButton(buttons, "Edit", SWT.PUSH);
		data = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		btnEdit.setLayoutData(data);
		btnEdit.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				doEdit();
			}
		});

		btnDelete = createButton(buttons, "Delete", SWT.PUSH);
		data = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		btnDelete.setLayoutData(data);
		btnDelete.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				doDelete();
			}
		});
	}

	// ----------------------- DELEGATING METHODS -----------------------------

	protected void doCreate() {
		// The new object is added only after OK; on Cancel it is dropped, so the list never holds
		// an unconfirmed entry.
		Enrich enrich = new Enrich();

		EnrichPropertiesDialog dialog = new EnrichPropertiesDialog(getShell(), enrich);
		if (dialog.open() == Window.OK) {
			Enrich result = dialog.getResult();

			enrichers.add(result);
			tblEnrich.refresh();
		}
	}

	protected void doEdit() {
		// With no row selected, nothing happens.
		if (!tblEnrich.getSelection().isEmpty()) {
			StructuredSelection selection = (StructuredSelection) tblEnrich.getSelection();
			Enrich enrich = (Enrich) selection.getFirstElement();

			EnrichPropertiesDialog dialog = new EnrichPropertiesDialog(getShell(), enrich);
			if (dialog.open() == Window.OK) {
				Enrich result = dialog.getResult();

				// result is the same instance as enrich, because the dialog returns the object it
				// was given and has already written both fields on OK.
				enrich.setSource(result.getSource());
				enrich.setTarget(result.getTarget());

				tblEnrich.refresh();
			}
		}
	}

	protected void doDelete() {
		if (!tblEnrich.getSelection().isEmpty()) {
			StructuredSelection selection = (StructuredSelection) tblEnrich.getSelection();
			Enrich enrich = (Enrich) selection.getFirstElement();

			// Removes the first list entry equal to the selected object, then redraws the table.
			enrichers.remove(enrich);
			tblEnrich.refresh();
		}
	}

	// ----------------------- UTILITY METHODS ----------------------
	/**
	 * Creates a new table column given the specified parameters.
	 * 
	 * @param parent
	 * @param layout
	 * @param title
	 * @param weight
	 * @param minWidth
	 * @return the created table column
	 */
	protected TableColumn createColumn(Table parent, TableColumnLayout layout, String title, int weight, int minWidth) {
		TableColumn column = new TableColumn(parent, SWT.LEFT);
		column.setText(title);
		layout.setColumnData(column, new ColumnWeightData(weight, minWidth));
		return column;
	}

	protected Button createButton(Composite parent, String label, int type) {
		Button button = new Button(parent, type);
		button.setText(label);
		return button;
	}

	/**
	 * A fresh EnricherProperties parses the numbered entries. The shared list is then emptied and
	 * refilled in place, so the viewer keeps seeing the same instance.
	 */
	public void loadFrom(IMessageFlowNode node, PropertyCollectionMap props) {
		EnricherProperties enricher = new EnricherProperties();
		enricher.loadFrom(props);

		enrichers.clear();
		enrichers.addAll(enricher.getEnrichObjects());

		tblEnrich.refresh();
	}

	/**
	 * The helper is given the live list and writes entries numbered from 1 in the current table
	 * order.
	 */
	public void saveTo(IMessageFlowNode node, PropertyCollectionMap props) {
		EnricherProperties enricher = new EnricherProperties();
		enricher.setEnrichObjects(enrichers);
		enricher.saveTo(props);
	}

	// ----------------------- PRIVATE INNER CLASSES ----------------------
	/**
	 * Label provider especially designed for current UI.
	 */
	private class EnrichLabelProvider extends LabelProvider implements ITableLabelProvider {

		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		/**
		 * Column 0 shows the source and column 1 the target; any other index returns null.
		 */
		public String getColumnText(Object element, int columnIndex) {
			Enrich enrich = (Enrich) element;

			switch (columnIndex) {
			case 0:
				return enrich.getSource();

			case 1:
				return enrich.getTarget();
			}

			return null;
		}
	}

}
