/*
 * Modal dialog that hosts a ConfigureMavenHomeComponent and observes it. Each time the component
 * notifies, it passes its current path string, and OK stays enabled only while the plugin accepts
 * that value as a valid Maven binary. Pressing OK makes the component store its value before the
 * dialog closes. The static open returns the Window return code, such as OK or CANCEL.
 */
package org.mule.tooling.maven.ui.wizards;

import java.util.Observable;
import java.util.Observer;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.util.Geometry;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.mule.tooling.maven.ui.MavenUIPlugin;

public class ConfigureMavenHomeDialog extends Dialog implements Observer {

	/**
	 * Margins of 10 on the left, right and top, and 0 at the bottom.
	 */
	private static final Rectangle MARGINS = Geometry.createDiffRectangle(10, 10, 10, 0);
	private static final String DIALOG_TITLE = "Configure Maven";
	private ConfigureMavenHomeComponent configureMavenHomeComponent;

	protected ConfigureMavenHomeDialog(Shell parentShell) {
		super(parentShell);
	}

	public static int open(Shell parentShell) {
		ConfigureMavenHomeDialog configureMavenHomeDialog = new ConfigureMavenHomeDialog(parentShell);
		return configureMavenHomeDialog.open();
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(DIALOG_TITLE);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		GridLayoutFactory.fillDefaults().extendedMargins(MARGINS).applyTo(parent);
		configureMavenHomeComponent = new ConfigureMavenHomeComponent(this);
		configureMavenHomeComponent.createControls(parent);
		// The component's controls go straight into parent, and the composite created by super is
		// what gets returned as the dialog area.
		return super.createDialogArea(parent);
	}

	@Override
	public void update(Observable o, Object arg) {
		// The observed argument must be a String; any other type throws ClassCastException here.
		String currentValue = (String) arg;
		boolean mavenBinaryValid = MavenUIPlugin.getDefault().isMavenBinaryValid(currentValue);
		getButton(IDialogConstants.OK_ID).setEnabled(mavenBinaryValid);
	}

	@Override
	protected void okPressed() {
		// The value is stored before super closes the dialog.
		configureMavenHomeComponent.store();
		super.okPressed();
	}

}
