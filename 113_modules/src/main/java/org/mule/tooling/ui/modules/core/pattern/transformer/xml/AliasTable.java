/*
 * Editable list of XML transformer aliases, shown as a one-column table with Create, Edit and
 * Delete buttons. The table viewer is bound to aliasList, so each button handler changes that list
 * or its Alias objects and then refreshes or removes rows in the viewer. AliasFieldDialog does the
 * editing of a single alias. Create adds a new Alias only when its dialog ends with OK, and Edit
 * changes the selected Alias in place. loadFrom appends the aliases read from a node's properties,
 * and saveTo writes the list back through BaseXmlTransformerProperties.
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

public class AliasTable extends MessageFlowNodeComposite {

	private TableViewer tblAliases;
	private Button btnCreate, btnEdit, btnDelete;
	/**
	 * This is the viewer's backing list, and setInput binds this very instance. It must be changed
	 * in place rather than replaced, or refresh would keep showing the old list.
	 */
	private List<Alias> aliasList = new ArrayList<Alias>();
	private final IMuleProject muleProject;

	public AliasTable(Composite parent, IMuleProject muleProject) {
		super(muleProject, parent);

		GridLayout layout = new GridLayout(2, false);
		this.setLayout(layout);

		// The Aliases group is added to parent, not to this composite, and its layout data asks it
		// to fill both ways across two grid columns.
		Group viewerGroup = new Group(parent, SWT.NONE);
		viewerGroup.setText("Aliases");
		viewerGroup.setLayout(new GridLayout(2, false));
		GridData span = new GridData(GridData.FILL_BOTH);
		span.horizontalSpan = 2;
		viewerGroup.setLayoutData(span);
		
		// muleProject is kept for the dialogs that doCreate and doEdit open.
		this.muleProject = muleProject;
		createFields(viewerGroup);
	}

	protected void createFields(Composite parent) {
		Composite wrapper = new Composite(parent, SWT.NONE);
		TableColumnLayout columnLayout = new TableColumnLayout();
		wrapper.setLayout(columnLayout);
		wrapper.setLayoutData(new GridData(GridData.FILL_BOTH));

		tblAliases = new TableViewer(wrapper, SWT.BORDER | SWT.V_SCROLL
				| SWT.H_SCROLL | SWT.MULTI);
		tblAliases.setContentProvider(new ArrayContentProvider());
		tblAliases.setLabelProvider(new AliasLabelProvider());

		Table tbl = tblAliases.getTable();
		tbl.setHeaderVisible(false);
		tbl.setLayoutData(new GridData(GridData.FILL_BOTH));
		tbl.setLinesVisible(false);
		// A single column with weight 100 and a minimum width of 100 pixels; headers are hidden,
		// so its title is not shown.
		createColumn(tbl, columnLayout, "Aliases", 100, 100);

		tblAliases.setInput(aliasList);
		
		// An open event on a row, such as a double-click, runs the same edit as the Edit button.
		tblAliases.addOpenListener(new IOpenListener() {
			@Override
			public void open(OpenEvent event) {
				doEdit();		
			}
		});

		// ******* BUTTON SECTION *******

		Composite buttons = new Composite(parent, SWT.NONE);
		buttons.setLayout(new GridLayout(1, false));
		GridData btnData = new GridData(SWT.BEGINNING, SWT.FILL, false, true);
		btnData.widthHint = 120;
		buttons.setLayoutData(btnData);

		// The buttons stretch to the 120-pixel width hint of the button column and stay at its
		// top.
		GridData data = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		btnCreate = createButton(buttons, "Create", SWT.PUSH);
		btnCreate.setLayoutData(data);
		btnCreate.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				doCreate();
			}
		});

		btnEdit = createButton(buttons, "Edit", SWT.PUSH);
		btnEdit.setLayoutData(data);
		btnEdit.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				doEdit();
			}
		});

		btnDelete = createButton(buttons, "Delete", SWT.PUSH);
		btnDelete.setLayoutData(data);
		btnDelete.addSelectionListener(new SelectionAdapter() {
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
		layout.setColumnData(column, new ColumnWeightData(weight, minWidth));
		return column;
	}

	protected void doCreate() {
		AliasFieldDialog dialog = new AliasFieldDialog(getShell(), muleProject);
		// A blank Alias seeds the dialog with empty strings. It joins aliasList only if the user
		// presses OK, so cancelling leaves the list unchanged.
		Alias alias = new Alias();
		dialog.loadFrom(alias);
		if (dialog.open() == Window.OK) {
			dialog.saveTo(alias);

			aliasList.add(alias);
			tblAliases.refresh();
		}
	}

	protected void doEdit() {
		IStructuredSelection selection = (IStructuredSelection) tblAliases
				.getSelection();
		// An empty selection does nothing. With several rows selected (the table allows
		// SWT.MULTI), only the first is edited. The dialog writes into the same Alias object that
		// aliasList holds, so refresh is enough to show the change.
		if (selection.size() > 0) {
			Alias alias = (Alias) selection.getFirstElement();

			AliasFieldDialog dialog = new AliasFieldDialog(getShell(),
					muleProject);
			dialog.loadFrom(alias);
			if (dialog.open() == Window.OK) {
				dialog.saveTo(alias);

				tblAliases.refresh();
			}
		}
	}

	protected void doDelete() {
		IStructuredSelection selection = (IStructuredSelection) tblAliases
				.getSelection();
		if (selection.size() > 0) {
			// The selected rows leave the viewer and the matching elements leave aliasList
			// together, so the two stay in step; removeAll matches elements by equals.
			Object[] selectionArray = selection.toArray();
			tblAliases.remove(selectionArray);
			aliasList.removeAll(Arrays.asList(selectionArray));
		}
	}

	@Override
	public void loadFrom(IMessageFlowNode node, PropertyCollectionMap props) {
		BaseXmlTransformerProperties xmlTransfProps = new BaseXmlTransformerProperties();
		xmlTransfProps.loadFrom(props);
		// This appends to whatever aliasList already holds instead of replacing it, because the
		// viewer stays bound to this list instance. getAliasList returns an unmodifiable view, so
		// its elements are added here.
		aliasList.addAll(xmlTransfProps.getAliasList());
		tblAliases.refresh();
	}

	@Override
	public void saveTo(IMessageFlowNode node, PropertyCollectionMap props) {
		BaseXmlTransformerProperties xmlTransfProps = new BaseXmlTransformerProperties();
		// Loading first keeps the name, driver class and converters already in props, so writing
		// back changes only the alias list.
		xmlTransfProps.loadFrom(props);
		xmlTransfProps.setAliasList(aliasList);
		xmlTransfProps.saveTo(props);
	}

	private class AliasLabelProvider extends LabelProvider implements
			ITableLabelProvider {

		/**
		 * Every row shows the small Mule image in column 0; other columns get no image.
		 */
		public Image getColumnImage(Object element, int columnIndex) {
			switch (columnIndex) {
			case 0:
				return MuleImages.IMG_MULE_SMALL;
			default:
				return null;
			}
		}

		public String getColumnText(Object element, int columnIndex) {
			// Column 0 shows the alias name and column 1 the class name; other indexes get null.
			Alias alias = (Alias) element;
			switch (columnIndex) {
			case 0:
				return alias.getName();
			case 1:
				return alias.getClassName();
			default:
				return null;
			}
		}
	}

}
