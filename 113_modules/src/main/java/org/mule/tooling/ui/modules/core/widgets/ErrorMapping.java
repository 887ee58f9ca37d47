package org.mule.tooling.ui.modules.core.widgets;

import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.mule.tooling.model.messageflow.Property;

/**
 * One row of the error-mapping table: the error types it maps (sourceType, "ANY" by default) and the
 * custom error they are mapped to (targetType, "NAMESPACE:IDENTIFIER"). The row is created empty by
 * the table; createControl builds its fields, an edit button that reopens the mapping popup and a
 * delete button.
 */
public class ErrorMapping extends Composite {

	static final String SOURCE_TYPE = "sourceType";
	static final String TARGET_TYPE = "targetType";
	static final String ANY = "ANY";

	private final DynamicErrorMappingTable table;
	private String sourceType = ANY;
	private String targetType = "";
	private Text sourceTypeText;
	private Text targetTypeText;

	ErrorMapping(Composite parent, DynamicErrorMappingTable table) {
		super(parent, SWT.NONE);
		this.table = table;
	}

	public void createControl() {
		GridLayoutFactory.fillDefaults().numColumns(4).applyTo(this);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(this);
		sourceTypeText = new Text(this, SWT.SINGLE | SWT.BORDER | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(sourceTypeText);
		new Label(this, SWT.NONE).setText("\u2192");
		targetTypeText = new Text(this, SWT.SINGLE | SWT.BORDER | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(targetTypeText);
		ToolBar actions = new ToolBar(this, SWT.FLAT);
		ToolItem edit = new ToolItem(actions, SWT.PUSH);
		edit.setText("...");
		edit.setToolTipText("Edit mapping");
		edit.addListener(SWT.Selection, e -> new FloatingErrorMapping(actions, this, table, true).initFloat());
		ToolItem delete = new ToolItem(actions, SWT.PUSH);
		delete.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_TOOL_DELETE));
		delete.setToolTipText("Remove mapping");
		delete.addListener(SWT.Selection, e -> table.removeRow(this));
		refresh();
	}

	private void refresh() {
		if (sourceTypeText != null && !sourceTypeText.isDisposed()) {
			sourceTypeText.setText(sourceType);
			targetTypeText.setText(targetType);
		}
	}

	/** Takes the row out of its table (when it was added) and disposes it. */
	public void remove() {
		table.removeRow(this);
	}

	public String getSourceType() {
		return sourceType;
	}

	/** A blank value stands for ANY. */
	public void setSourceType(String sourceType) {
		this.sourceType = sourceType == null || sourceType.trim().isEmpty() ? ANY : sourceType.trim();
		refresh();
		table.mappingChanged();
	}

	public String getTargetType() {
		return targetType;
	}

	public void setTargetType(String targetType) {
		this.targetType = targetType == null ? "" : targetType.trim();
		refresh();
		table.mappingChanged();
	}

	public Text getSourceTypeText() {
		return sourceTypeText;
	}

	/** The row as the error-mapping element's attributes. */
	public Set<Property> getProperties() {
		Set<Property> properties = new LinkedHashSet<>();
		properties.add(new Property(SOURCE_TYPE, sourceType));
		properties.add(new Property(TARGET_TYPE, targetType));
		return properties;
	}
}
