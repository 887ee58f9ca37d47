/*
 * Builds a two-column SWT panel with the base command line as a read-only label, a text field for
 * extra arguments and a -U checkbox. Every user edit becomes a notifyUpdate call on the current
 * status handler: the text goes under KEY_COMMAND_LINE as a String, and the checkbox state goes
 * under KEY_UPDATE_SNAPSHOTS as a boolean. setCommandLineArguments and setUpdateSnapshots push
 * saved values into the widgets. They only take effect after createControl has built them; calls
 * made earlier are dropped. initializeDefaults and performFinish do nothing.
 */
package org.mule.tooling.maven.ui;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.mule.tooling.ui.common.internal.NaiveStatusHandler;
import org.mule.tooling.ui.wizards.extensible.PartStatusHandler;
import org.mule.tooling.ui.wizards.extensible.WizardPagePartExtension;

/**
 * Part that shows the base Maven command line from the preferences and edits the arguments appended to it and the
 * snapshot-update flag. Each edit is reported under KEY_COMMAND_LINE or KEY_UPDATE_SNAPSHOTS.
 */
public class MavenCommandLineConfigurationComponent implements WizardPagePartExtension {

	public static final String KEY_COMMAND_LINE = "key.mvn.command.line";
	public static final String KEY_UPDATE_SNAPSHOTS = "key.mvn.update.snapshots";

	private final String baseCommandline;
	/**
	 * Serves as the handler until setStatusHandler replaces it. Each edit is reported to whichever
	 * handler is set at the moment it happens.
	 */
	private PartStatusHandler statusHandler = new NaiveStatusHandler();
	private Text argumentsText;
	private Button updateSnapshotsButton;
	/**
	 * True only while setCommandLineArguments writes the field, so the modify listener skips that
	 * programmatic change.
	 */
	private boolean settingArguments;

	public MavenCommandLineConfigurationComponent(String baseCommandline) {
		this.baseCommandline = baseCommandline;
	}

	public void setStatusHandler(PartStatusHandler statusHandler) {
		this.statusHandler = statusHandler;
	}

	@Override
	public Control createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).margins(5, 5).applyTo(container);
		new Label(container, SWT.NONE).setText("Base command line:");
		Label base = new Label(container, SWT.NONE);
		// A null base command line shows as an empty label.
		base.setText(baseCommandline == null ? "" : baseCommandline);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(base);
		new Label(container, SWT.NONE).setText("Additional arguments:");
		argumentsText = new Text(container, SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(argumentsText);
		// Only user edits are reported, not the text set from the launch configuration.
		argumentsText.addModifyListener(e -> {
			if (!settingArguments) {
				statusHandler.notifyUpdate(this, KEY_COMMAND_LINE, argumentsText.getText());
			}
		});
		updateSnapshotsButton = new Button(container, SWT.CHECK);
		updateSnapshotsButton.setText("Force update of snapshot dependencies (-U)");
		// Spanning both columns gives the checkbox a row of its own.
		GridDataFactory.fillDefaults().span(2, 1).applyTo(updateSnapshotsButton);
		updateSnapshotsButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// MavenCommandLineConfigurationComponent.this is needed here because a plain
				// "this" would be the anonymous adapter. The value reported is the checkbox's new
				// state.
				statusHandler.notifyUpdate(MavenCommandLineConfigurationComponent.this, KEY_UPDATE_SNAPSHOTS,
						updateSnapshotsButton.getSelection());
			}
		});
		return container;
	}

	public void setCommandLineArguments(String arguments) {
		if (argumentsText != null) {
			// The flag is raised before setText because SWT fires the modify event synchronously
			// inside setText, while the flag is still true.
			settingArguments = true;
			argumentsText.setText(arguments);
			settingArguments = false;
		}
	}

	public void setUpdateSnapshots(boolean updateSnapshots) {
		if (updateSnapshotsButton != null) {
			// A programmatic setSelection sends no selection event in SWT, so no guard flag is
			// needed here, unlike the text field.
			updateSnapshotsButton.setSelection(updateSnapshots);
		}
	}

	@Override
	public void initializeDefaults() {
	}

	@Override
	public void performFinish(IProgressMonitor monitor) {
	}
}
