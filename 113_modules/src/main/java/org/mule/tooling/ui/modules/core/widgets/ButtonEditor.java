/*
 * A field editor that shows a single push button instead of an input. Clicks are handed to its
 * ButtonAttributeHelper together with the editor and its parent page. It holds no value: getValue
 * returns null and setValue ignores its argument.
 */
package org.mule.tooling.ui.modules.core.widgets;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.mule.tooling.ui.modules.core.widgets.editors.AbstractFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.ButtonAttributeHelper;

public class ButtonEditor extends AbstractFieldEditor {

	protected Button button;

	public ButtonEditor(AttributeContext ctx, AttributeHelper atr,
			Composite parent) {
		super(ctx, atr, parent);
	}

	@Override
	protected Control createControl(Composite parent) {
		Composite wrapper = new Composite(parent, 4);
		GridLayoutFactory.fillDefaults().extendedMargins(0, 0, 0, 0)
				.applyTo(wrapper);
		// The wrapper spans three columns of the parent grid, so the button takes a whole row.
		GridDataFactory.fillDefaults().span(3, 1).applyTo(wrapper);
		button = new Button(wrapper, 524288);
		button.setText(attributeHelper.getCaption());
		button.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				// getHelper casts the attribute helper, so this editor works only with a
				// ButtonAttributeHelper.
				ButtonAttributeHelper helper = getHelper();
				helper.click(ButtonEditor.this, getParentPage());

			}
		});
		// Only the exact string "right" aligns right. Anything else, including null, aligns left,
		// and "right".equals(null) is simply false.
		int align = "right".equals(getHelper().getAlignment()) ? SWT.RIGHT
				: SWT.LEFT;
		// The button grabs spare space and keeps at least 120 by 15 pixels.
		GridDataFactory.fillDefaults().grab(true, true)
				.align(align, SWT.CENTER).minSize(120, 15).applyTo(button);
		return wrapper;
	}

	@Override
	public String getValue() {
		return null;
	}

	@Override
	public ButtonAttributeHelper getHelper() {
		return (ButtonAttributeHelper) super.getHelper();
	}

	@Override
	public void setValue(String value) {

	}

	@Override
	public Control getEventControl() {
		// Returns null until createControl has built the button.
		return button;
	}

	@Override
	public void accept(IFieldEditorVisitor visitor) {
		visitor.visit(this);
	}
}
