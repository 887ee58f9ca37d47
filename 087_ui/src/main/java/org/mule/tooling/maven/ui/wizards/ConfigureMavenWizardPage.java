/*
 * Wizard page that hosts the same ConfigureMavenHomeComponent as an observer. Each value the
 * component reports sets the page complete or incomplete, using the plugin's Maven binary check.
 * The page does not store on its own, so the owning wizard has to call nextPressed to save the
 * chosen value.
 */
package org.mule.tooling.maven.ui.wizards;

import java.util.Observable;
import java.util.Observer;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.mule.tooling.maven.ui.MavenUIPlugin;

public class ConfigureMavenWizardPage extends WizardPage implements Observer {

	private static final String PAGE_TITLE = "Maven Configuration";
	private static final String PAGE_DESCRIPTION = "Before proceeding, please configure your Maven installation";
	private static final String PAGE_NAME = "configureMavenWizardPage";
	private ConfigureMavenHomeComponent configureComponent;

	public ConfigureMavenWizardPage() {
		super(PAGE_NAME);
		setTitle(PAGE_TITLE);
		setDescription(PAGE_DESCRIPTION);
	}

	@Override
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		configureComponent = new ConfigureMavenHomeComponent(this);
		configureComponent.createControls(composite);
		GridLayoutFactory.fillDefaults().applyTo(composite);
		// Makes the page composite take up all the space the wizard gives it, both across and
		// down.
		GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);
		setControl(composite);
		// The page starts complete only if the value already shown is valid; otherwise Next and
		// Finish stay disabled until an update reports a valid path.
		setPageComplete(MavenUIPlugin.getDefault().isMavenBinaryValid(configureComponent.getCurrentValue()));
	}

	@Override
	public void update(Observable o, Object arg) {
		String currentValue = (String) arg;
		boolean mavenBinaryValid = MavenUIPlugin.getDefault().isMavenBinaryValid(currentValue);
		setPageComplete(mavenBinaryValid);
	}

	/**
	 * Only this call saves the value, and nothing on the page triggers it, so if the wizard skips
	 * it the choice is lost.
	 */
	public void nextPressed() {
		configureComponent.store();
	}

}
