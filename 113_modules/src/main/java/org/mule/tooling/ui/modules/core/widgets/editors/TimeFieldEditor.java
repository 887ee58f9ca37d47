/*
 * Edits a duration stored as a whole number of milliseconds, shown as four text fields for hours,
 * minutes, seconds and milliseconds in one row. A modify event on any field triggers doValidate.
 * getValue folds the fields back into milliseconds, and setValue splits a millisecond count across
 * them. The milliseconds field and its label are visible only when the time helper asks for them.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditorVisitor;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.TimeAttributeHelper;

public class TimeFieldEditor extends LabelledFieldEditor {

	private Text hoursText;
	private Text milsText;
	private Text secondsText;
	private Text minutesText;
	private Label milsLabel;
	private Composite cParent;
	private GridLayout switcherLayout;
	private Composite holder;

	public Text getHoursText() {
		return hoursText;
	}

	public Text getSecondsText() {
		return secondsText;
	}

	public Text getMinutesText() {
		return minutesText;
	}

	public Control getMilsText() {
		return milsText;
	}

	/**
	 * Copied from the TimeAttributeHelper in the constructor.
	 */
	private boolean isShowMilliseconds = false;

	public TimeFieldEditor(AttributeContext ctx, AttributeHelper atr,
			Composite parent) {
		super(ctx, atr, parent);
		// The helper must be a TimeAttributeHelper or the cast fails. Its flag is then applied to
		// the milliseconds text and label, which must already exist at this point.
		TimeAttributeHelper tatr = (TimeAttributeHelper) atr;
		this.isShowMilliseconds = tatr.isShowMilliseconds();
		milsText.setVisible(isShowMilliseconds);
		milsLabel.setVisible(isShowMilliseconds);
	}

	@Override
	protected Control internalCreateControl(Composite parent) {
		cParent = new Composite(parent, SWT.NONE);
		// A second column is reserved when the attribute supports expressions.
		GridLayout layout = new GridLayout(
				attributeHelper.isSupportsExpressions() ? 2 : 1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		cParent.setLayout(layout);

		holder = new Composite(cParent, SWT.FILL);
		GridLayout switcherLayout = new GridLayout();
		this.switcherLayout = switcherLayout;
		switcherLayout.marginWidth = 0;
		switcherLayout.marginHeight = 0;
		// Eight columns hold the four text and label pairs on one row.
		switcherLayout.numColumns = 8;
		holder.setLayout(switcherLayout);
		GridData gd = new GridData();
		gd.widthHint = 30;
		this.hoursText = new Text(holder, SWT.BORDER);
		// Hours accept up to three characters, minutes and seconds two, and milliseconds three.
		this.hoursText.setTextLimit(3);
		this.hoursText.setLayoutData(gd);
		this.hoursText.addListener(SWT.Modify, new org.eclipse.swt.widgets.Listener() {
			public void handleEvent(org.eclipse.swt.widgets.Event event) {
				doValidate();
			}
		});
		Label hoursLabel = new Label(holder, 128);
		hoursLabel.setText("hours");
		gd = new GridData();
		gd.widthHint = 30;

		this.minutesText = new Text(holder, SWT.BORDER);
		this.minutesText.setTextLimit(2);
		this.minutesText.setLayoutData(gd);
		this.minutesText.addListener(SWT.Modify, new org.eclipse.swt.widgets.Listener() {
			public void handleEvent(org.eclipse.swt.widgets.Event event) {
				doValidate();
			}
		});
		Label minutesLabel = new Label(holder, 128);
		minutesLabel.setText("minutes");
		gd = new GridData();
		gd.widthHint = 30;

		this.secondsText = new Text(holder, SWT.BORDER);
		this.secondsText.setLayoutData(gd);
		this.secondsText.setTextLimit(2);
		this.secondsText.addListener(SWT.Modify, new org.eclipse.swt.widgets.Listener() {
			public void handleEvent(org.eclipse.swt.widgets.Event event) {
				doValidate();
			}
		});

		Label secondsLabel = new Label(holder, 128);
		secondsLabel.setText("seconds");
		gd = new GridData();
		gd.widthHint = 30;

		this.milsText = new Text(holder, SWT.BORDER);
		this.milsText.setLayoutData(gd);
		this.milsText.setVisible(isShowMilliseconds);
		this.milsText.setTextLimit(3);
		this.milsText.addListener(SWT.Modify, new org.eclipse.swt.widgets.Listener() {
			public void handleEvent(org.eclipse.swt.widgets.Event event) {
				doValidate();
			}
		});
		this.milsLabel = new Label(holder, 128);
		this.milsLabel.setText("milliseconds");
		this.milsLabel.setVisible(isShowMilliseconds);
		holder.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		return cParent;
	}

	@Override
	public String getValue() {
		Integer hrsV = 0;
		Integer minV = 0;
		Integer secV = 0;
		Integer milV = 0;
		// Blank fields count as 0, and a non-numeric entry in any field resets all four to 0,
		// giving "0".
		try {
			if (hoursText.getText() != null && hoursText.getText().length() > 0) {
				hrsV = Integer.parseInt(hoursText.getText());
			}
			if (minutesText.getText() != null && minutesText.getText().length() > 0) {
				minV = Integer.parseInt(minutesText.getText());
			}
			if (secondsText.getText() != null && secondsText.getText().length() > 0) {
				secV = Integer.parseInt(secondsText.getText());
			}
			if (milsText.getText() != null && milsText.getText().length() > 0) {
				milV = Integer.parseInt(milsText.getText());
			}
		} catch (Exception e) {
			hrsV = 0;
			minV = 0;
			secV = 0;
			milV = 0;
		}
		// Example: 1 h, 2 min, 3 s and 4 ms give 4 + 3000 + 120000 + 3600000 = 3723004.
		Integer valueInteger = milV + (secV * 1000) + (minV * 60000) + (hrsV * 3600000);
		return valueInteger.toString();
	}

	@Override
	public void setValue(String value) {
		Integer hrsV = 0;
		Integer minV = 0;
		Integer secV = 0;
		Integer milV = 0;

		Integer valueInteger = 0;
		// An unparsable value is treated as 0, so every field shows "0".
		try {
			valueInteger = Integer.parseInt(value);
		} catch (Exception e) {
			valueInteger = 0;
		}

		// Peels off units starting with the smallest. 3723004 gives 4 ms and leaves 3723 s; that
		// gives 3 s and leaves 62 min; that gives 2 min and 1 hour. Hours are not capped at 24.
		milV = valueInteger % 1000;
		valueInteger = (int) Math.round(Math.floor(valueInteger / 1000));

		secV = valueInteger % 60;
		valueInteger = (int) Math.round(Math.floor(valueInteger / 60));

		minV = valueInteger % 60;
		hrsV = valueInteger / 60;

		hoursText.setText(hrsV.toString());
		minutesText.setText(minV.toString());
		secondsText.setText(secV.toString());
		milsText.setText(milV.toString());
	}

	@Override
	public void accept(IFieldEditorVisitor visitor) {
		visitor.visit(this);
	}
}
