package org.mule.tooling.ui.modules.core.widgets;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.ui.modules.core.endpoint.ErrorMappingCustomPage;

/**
 * The rows of the error-mapping page. Its add button opens the mapping popup for a new row; the page
 * is told when rows come or go (listChanged) and when a row's types change (mappingChanged). validate
 * collects what is wrong with the rows: a row without a target type, a source type mapped twice.
 */
public class DynamicErrorMappingTable extends Composite {

	private final ErrorMappingCustomPage page;
	private final IMessageFlowNode node;
	private final List<ErrorMapping> rows = new ArrayList<>();
	private final List<String> errors = new ArrayList<>();
	private Composite rowsArea;

	public DynamicErrorMappingTable(ErrorMappingCustomPage page, int style, IMessageFlowNode node) {
		super(page.getWrapper(), style);
		this.page = page;
		this.node = node;
	}

	public void createControls() {
		GridLayoutFactory.fillDefaults().applyTo(this);
		Composite header = new Composite(this, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(header);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(header);
		new Label(header, SWT.NONE).setText("Error types to map and the custom error they map to:");
		ToolBar toolBar = new ToolBar(header, SWT.FLAT);
		ToolItem add = new ToolItem(toolBar, SWT.PUSH);
		add.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_ADD));
		add.setToolTipText("Add error mapping");
		add.addListener(SWT.Selection, e -> new FloatingErrorMapping(toolBar, createRow(), this).initFloat());
		rowsArea = new Composite(this, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(rowsArea);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(rowsArea);
	}

	/** A new row, not in the table until addRow. */
	public ErrorMapping createRow() {
		return new ErrorMapping(rowsArea, this);
	}

	public void addRow(ErrorMapping mapping) {
		if (!rows.contains(mapping)) {
			rows.add(mapping);
			notifyChange();
		}
	}

	void removeRow(ErrorMapping mapping) {
		boolean present = rows.remove(mapping);
		if (!mapping.isDisposed()) {
			mapping.dispose();
		}
		if (present) {
			notifyChange();
		}
	}

	public List<ErrorMapping> getRows() {
		return new ArrayList<>(rows);
	}

	public IMessageFlowNode getNode() {
		return node;
	}

	/** Tells the page that rows came or went. */
	public void notifyChange() {
		if (!isDisposed()) {
			requestLayout();
		}
		page.listChanged();
	}

	void mappingChanged() {
		if (!rows.isEmpty()) {
			page.mappingChanged();
		}
	}

	public void validate() {
		errors.clear();
		Set<String> sources = new HashSet<>();
		for (ErrorMapping row : rows) {
			if (row.getTargetType().isEmpty()) {
				errors.add("Error mapping of '" + row.getSourceType() + "' has no target type");
			}
			for (String source : row.getSourceType().split(",")) {
				String type = source.trim().toUpperCase();
				if (!type.isEmpty() && !sources.add(type)) {
					errors.add("Repeated source types are not allowed. Offending type is '" + source.trim() + "'.");
				}
			}
		}
	}

	public List<String> getErrors() {
		return new ArrayList<>(errors);
	}
}
