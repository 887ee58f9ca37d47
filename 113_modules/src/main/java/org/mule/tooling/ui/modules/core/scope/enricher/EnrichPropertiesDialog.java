/*
 * Modal dialog with Source and Target text fields that edits one Enrich object in place. The
 * fields are filled from that object when the dialog area is built. Pressing OK writes both texts
 * back before the dialog closes, so getResult returns the very object given to the constructor,
 * changed or not.
 */
package org.mule.tooling.ui.modules.core.scope.enricher;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Editing dialog for individual enrich operations.
 */
public class EnrichPropertiesDialog extends TitleAreaDialog {

	/**
	 * Only okPressed writes to this object, so Cancel leaves it untouched.
	 */
	private Enrich enrich;

	private Text txtSource;
	private Text txtTarget;

	// ---------------------- PUBLIC CONSTRUCTORS ----------------------

	public EnrichPropertiesDialog(Shell shell, Enrich enrich) {
		super(shell);

		this.enrich = enrich;
	}

	// ---------------------- OVERRIDDEN METHODS -----------------------

	@Override
	protected Point getInitialSize() {
		// Fixed initial size in pixels: 450 wide, 300 high.
		return new Point(450, 300);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);

		newShell.setText("Enrich Properties");
	}

	protected Control createDialogArea(Composite parent) {
		setTitle("Enrich Operation Properties");
		setMessage("Edit properties of an enrich operation on a message enricher.");

		Composite main = (Composite) super.createDialogArea(parent);

		Composite nested = new Composite(main, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		nested.setLayout(layout);
		nested.setLayoutData(new GridData(GridData.FILL_BOTH));

		Label sourceLabel = new Label(nested, SWT.NONE);
		sourceLabel.setText("Source:");
		sourceLabel.setToolTipText("Source of enrich operation.");

		txtSource = new Text(nested, SWT.BORDER);
		// defaultString turns a null source into an empty string, so the field is never given
		// null; the same applies to the target below.
		txtSource.setText(StringUtils.defaultString(enrich.getSource()));
		txtSource.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label targetLabel = new Label(nested, SWT.NONE);
		targetLabel.setText("Target:");
		targetLabel.setToolTipText("Target of enrich operation.");

		txtTarget = new Text(nested, SWT.BORDER);
		txtTarget.setText(StringUtils.defaultString(enrich.getTarget()));
		txtTarget.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		return main;
	}

	@Override
	protected void okPressed() {
		// Both texts are read before super.okPressed, which closes the dialog and disposes its
		// widgets. Empty fields are stored as empty strings, not null.
		enrich.setSource(txtSource.getText());
		enrich.setTarget(txtTarget.getText());

		super.okPressed();
	}

	// --------------------- GETTER / SETTER METHODS -------------------

	public Enrich getResult() {
		return enrich;
	}
}
