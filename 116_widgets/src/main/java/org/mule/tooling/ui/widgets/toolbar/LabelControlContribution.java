/*
 * Toolbar item that shows a centred SWT label with a fixed text, a tooltip and an optional
 * foreground colour. The label widget exists only after JFace calls createControl, so setText must
 * not run before the contribution is shown.
 */
package org.mule.tooling.ui.widgets.toolbar;

import java.util.Optional;

import org.eclipse.jface.action.ControlContribution;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class LabelControlContribution extends ControlContribution {

	private String tooltip;
	private String text;

	private Optional<Color> textColor;
	private CLabel label;

	/**
	 * Uses the id as both text and tooltip, and keeps the default foreground colour.
	 */
	public LabelControlContribution(String id) {
		this(id, id, Optional.<Color>empty());
	}

	public LabelControlContribution(String id, String tooltip, Optional<Color> textColor) {
		super(id);
		this.text = id;
		this.tooltip = tooltip;
		this.textColor = textColor;
	}

	@Override
	protected Control createControl(Composite parent) {
		label = new CLabel(parent, SWT.NONE);
		label.setAlignment(SWT.CENTER);
		label.setText(this.text);
		label.setToolTipText(this.tooltip);
		if (textColor.isPresent())
		{
			label.setForeground(textColor.get());
		}
		GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).grab(false, true).applyTo(label);
		return label;
	}

	/**
	 * Changes only the live widget; the text field keeps its constructor value.
	 */
	public void setText(String text){
		this.label.setText(text);
	}

}
