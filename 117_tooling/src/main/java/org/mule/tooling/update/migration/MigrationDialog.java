/*
 * Presents a title-area dialog listing pending migration steps, backed by a
 * MigrationStepsComposite that keeps the per-step check state. The OK button is relabelled
 * "Perform update". The composite enables or disables that button whenever a checkbox changes,
 * depending on whether any step is still checked. Cancelling, by button or by closing the window,
 * first asks for confirmation and leaves the dialog open if the user declines. Once the dialog
 * area exists, getMigrationsSelected exposes the composite's step-to-checked map.
 */
package org.mule.tooling.update.migration;

import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog to show the migrations that will be performed for one or more Mule projects.
 */
public class MigrationDialog extends TitleAreaDialog {

	private static final String SHELL_TITLE = "Anypoint Studio";
	private static final String CANCEL_MESSAGE = "We strongly recommend going through the workspace upgrade process.\n\nAre you sure you want to cancel?";
	private static final String LABEL_MIGRATION_OK = "Perform update";
	private List<MigrationStep> migrationSteps;
	private MigrationStepsComposite migrationStepsComposite;

	public MigrationDialog(Shell parentShell, List<MigrationStep> migrationSteps) {
		super(parentShell);
		this.migrationSteps = migrationSteps;
	}

	@Override
	public boolean isHelpAvailable() {
		return false;
	}

	@Override
	protected Button createButton(Composite parent, int id, String label, boolean defaultButton) {
		// Only the OK button gets the custom label; Cancel and any other button keep the label
		// passed in.
		if (id == IDialogConstants.OK_ID) {
			return super.createButton(parent, id, LABEL_MIGRATION_OK, defaultButton);
		}
		return super.createButton(parent, id, label, defaultButton);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.CANCEL_ID) {
			boolean reallyCancel = MessageDialog.openQuestion(getShell(), SHELL_TITLE, CANCEL_MESSAGE);
			// Declining the question returns without closing, so the dialog stays on screen.
			if (reallyCancel)
				super.buttonPressed(buttonId);
		} else {
			super.buttonPressed(buttonId);
		}
	}

	@Override
	public void create() {
		// Title and message are set after super.create(), which builds the shell and the title
		// area they need.
		super.create();
		getShell().setText(SHELL_TITLE);
		setTitle(MigrationStepsComposite.TITLE);
		setMessage(MigrationStepsComposite.DESCRIPTION);
	}

	/**
	 * Valid only after createDialogArea has run; before that the composite field is still null.
	 */
	public Map<MigrationStep, Boolean> getMigrationsSelected() {
		return this.migrationStepsComposite.getMigrationsStepsStatus();
	}

	@Override
	protected void handleShellCloseEvent() {
		// If the X is pressed we execute the Cancel button action.
		buttonPressed(IDialogConstants.CANCEL_ID);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite dialogAreaComposite = (Composite) super.createDialogArea(parent);
		// The callback looks up the OK button on each checkbox change; the composite calls it only
		// from user actions, which come after Dialog creates its button bar following the dialog
		// area.
		this.migrationStepsComposite = new MigrationStepsComposite(dialogAreaComposite, migrationSteps, enabled -> getButton(IDialogConstants.OK_ID).setEnabled(enabled));
		GridDataFactory.fillDefaults().grab(true, true).indent(0, 5).applyTo(migrationStepsComposite);
		// Copies the parent's GridLayout settings, then gives the dialog area 5-pixel margins.
		GridLayoutFactory.createFrom((GridLayout) parent.getLayout()).margins(5, 5).applyTo(dialogAreaComposite);
		return migrationStepsComposite;
	}
}
