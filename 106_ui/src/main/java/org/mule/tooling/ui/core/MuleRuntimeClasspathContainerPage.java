/*
 * Provides the page that JDT's classpath container dialog uses to add or edit the Mule runtime
 * container entry of a Java project. JDT calls initialize, then setSelection with the existing
 * entry, which is null when adding. createControl uses that entry to pick edit or add mode. It may
 * show only an explanatory label instead of a server chooser when the project belongs to a domain
 * or already has a runtime. getSelection turns the chosen server's id into a container entry.
 * finish applies the runtime change to Mule projects, warning first about AsyncAPI compatibility
 * and optionally updating minMuleVersion. A null serverChooserComponent means no chooser was
 * shown, and validState checks exactly that.
 */
package org.mule.tooling.ui.core;

import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.ui.wizards.IClasspathContainerPage;
import org.eclipse.jdt.ui.wizards.IClasspathContainerPageExtension;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.core.impl.model.BaseMuleProject;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.runtime.MuleClasspathContainer;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.ui.common.ServerChooserComponent;
import org.mule.tooling.ui.utils.RuntimeUpdateDialogUtils;

@SuppressWarnings("restriction")
public class MuleRuntimeClasspathContainerPage extends WizardPage implements IClasspathContainerPage, IClasspathContainerPageExtension {

	private static final String TITLE_VERSION_CHANGE = "Mule Runtime Version Change";
	private static final String MESSAGE_INCOMPATIBILITY = "You will change the project Mule runtime version. For " +
			"AsyncAPI implementations, select Mule runtime 4.6 or later. Do you want to proceed?\n";

	private static final String PROJECT_IN_DOMAIN_MESSAGE = "This project belongs to a domain.\nThe runtime settings can be specified in the domain project's settings or in the Build Path settings.";

	private static final String ALREADY_CONFIGURED_MESSAGE = "There is already a Runtime configured for this project.\nYou can either edit it through the Build Path dialog or through the project settings.";

	/**
	 * finish relies on this order: index 0 is Proceed and index 1 is Cancel.
	 */
	private static final String[] LABELS = new String[] { "Proceed", "Cancel" };

	private ServerChooserComponent serverChooserComponent;

	private IJavaProject javaProject;

	/**
	 * Null in add mode; in edit mode it supplies the runtime id to preselect.
	 */
	private IClasspathEntry originalEntry;

	public MuleRuntimeClasspathContainerPage() {
		super("Mule Runtime Classpath Container", "Mule Runtime for Anypoint Studio", null);
		setDescription("Mule Runtime Classpath Container");
		// The page starts complete, so the dialog can finish even when only a message label is
		// shown.
		setPageComplete(true);
	}

	@Override
	public void initialize(final IJavaProject project, final IClasspathEntry[] currentEntries) {
		javaProject = project;
	}

	private boolean hasMuleRuntime(final IJavaProject javaProject) throws JavaModelException {
		// The search covers the raw classpath, so any entry the container recognises counts,
		// whichever runtime it names.
		for (final IClasspathEntry entry : javaProject.getRawClasspath()) {
			if (MuleClasspathContainer.isMuleRuntime(entry)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void setSelection(final IClasspathEntry containerEntry) {
		originalEntry = containerEntry;
	}

	@Override
	public void createControl(final Composite parent) {
		// setSelection must have run before this for edit mode to be chosen.
		if (originalEntry != null) {
			createControlsForEdition(parent);
		} else {
			createControlsForAddition(parent);
		}

		setControl(parent);
	}

	private void createControlsForAddition(final Composite parent) {
		try {
			// Computed before the nature check because both branches need it.
			final boolean hasMuleRuntime = hasMuleRuntime(javaProject);

			if (isMuleProject(javaProject)) {
				final boolean isInDomain = isInDomain(javaProject);
				// For Mule projects the chooser appears only when the project is neither in a
				// domain nor already set up; when both apply, the domain message wins.
				if (!isInDomain && !hasMuleRuntime) {
					doCreateControls(parent);
				} else {
					final Label alreadyConfiguredLabel = new Label(parent, SWT.NONE);
					alreadyConfiguredLabel.setText(isInDomain ? PROJECT_IN_DOMAIN_MESSAGE : ALREADY_CONFIGURED_MESSAGE);
				}
			} else {
				// Non-Mule projects skip the domain check, and only an existing runtime entry
				// hides the chooser.
				if (!hasMuleRuntime) {
					doCreateControls(parent);
				} else {
					final Label alreadyConfiguredLabel = new Label(parent, SWT.NONE);
					alreadyConfiguredLabel.setText(ALREADY_CONFIGURED_MESSAGE);
				}
			}
		} catch (final CoreException e) {
			// After a CoreException nothing is added to the page and serverChooserComponent stays
			// null, so getSelection returns null and finish returns true without changing
			// anything.
			MuleCorePlugin.logError("There was a problem trying to determine if there is already a runtime configured for project: " + javaProject.getProject().getName(), e);
		}
	}

	private boolean isInDomain(final IJavaProject javaProject) throws CoreException {
		// The project is wrapped with MuleRuntime.create only so its domain can be looked up; a
		// non-null domain means the runtime is managed elsewhere.
		if (CoreUtils.getDomainProject(MuleRuntime.create(javaProject.getProject())) != null) {
			return true;
		}

		return false;
	}

	private boolean isMuleProject(final IJavaProject javaProject) throws CoreException {
		return CoreUtils.hasMuleNature(javaProject.getProject());
	}

	private void createControlsForEdition(final Composite parent) {
		try {
			if (isMuleProject(javaProject)) {
				final boolean isInDomain = isInDomain(javaProject);
				// In edit mode an existing runtime is expected, so only domain membership hides
				// the chooser.
				if (!isInDomain) {
					doCreateControlsForEdition(parent);
				} else {
					final Label alreadyConfiguredLabel = new Label(parent, SWT.NONE);
					alreadyConfiguredLabel.setText(PROJECT_IN_DOMAIN_MESSAGE);
				}
			} else {
				doCreateControlsForEdition(parent);
			}
		} catch (final CoreException e) {
			MuleCorePlugin.logError("There was a problem trying to determine if the project " + javaProject.getProject().getName() + " belongs to a domain.", e);
		}
	}

	private void doCreateControlsForEdition(final Composite parent) {
		doCreateControls(parent);

		final String runtimeId = MuleClasspathContainer.getRuntimeId(originalEntry);

		// The runtime from the existing entry is preselected only if the server manager still
		// knows its id; otherwise the chooser keeps its initial state.
		if (MuleCorePlugin.getServerManager().containsServerDefinition(runtimeId)) {
			final IServerDefinition serverDefinition = MuleCorePlugin.getServerManager().getServerDefinition(runtimeId);
			serverChooserComponent.setServerDefinition(serverDefinition);
		}
	}

	private void doCreateControls(final Composite parent) {
		final Composite editionComposite = new Composite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().applyTo(editionComposite);
		GridLayoutFactory.fillDefaults().applyTo(editionComposite);
		editionComposite.setFont(parent.getFont());

		serverChooserComponent = new ServerChooserComponent("Choose a Server version");
		final Control serverChooserControl = serverChooserComponent.createControl(editionComposite);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(serverChooserControl);
	}

	@Override
	public boolean finish() {
		// With no chooser shown, finish does nothing and still returns true.
		if (validState()) {
			try {
				final IMuleProject muleProject = MuleRuntime.create(javaProject.getProject());
				// Only BaseMuleProject instances get the runtime change and the artifact update;
				// any other project reaches return true unchanged.
				if (muleProject instanceof BaseMuleProject) {
					if (!CoreUtils.isRuntimeCompatibleWithAsyncAPI(muleProject.getDeclaredDependencies(), serverChooserComponent.getServerDefinition())) {
						final MessageDialog messageDialog = new MessageDialog(this.getShell(), TITLE_VERSION_CHANGE, null,
								MESSAGE_INCOMPATIBILITY, MessageDialog.WARNING, LABELS, 0);
						final int acceptQuestion = messageDialog.open();
						// open returns the index of the pressed button, so 1 means Cancel and
						// finish refuses by returning false.
						if (acceptQuestion == 1)
							return false;
					}
					((BaseMuleProject) muleProject).changeRuntime(getSelectedRuntimeId(), false);

					// The minMuleVersion field in the project's artifact JSON file is rewritten
					// only when the user confirms in this dialog.
					if (RuntimeUpdateDialogUtils.showUpdateRuntimeDialog()) {
						CoreUtils.updateFieldInMuleArtifactJson(muleProject.getMuleArtifactFile().getLocation().toFile(), "minMuleVersion", serverChooserComponent.getServerDefinition().getVersionWithPatchVersionZero());
					}
				}
				return true;
			} catch (final CoreException | IOException e) {
				// The failure is only logged, so control falls through to the final return true
				// and the caller still sees success.
				MuleCorePlugin.logError("There was a problem updating the runtime for project " + javaProject.getProject().getName(), e);
			}
		}
		return true;
	}

	private boolean validState() {
		if (serverChooserComponent != null) {
			return true;
		}

		return false;
	}

	private String getSelectedRuntimeId() {
		// This depends on the chooser having a selected definition.
		return serverChooserComponent.getServerDefinition().getId();
	}

	@Override
	public IClasspathEntry getSelection() {
		if (validState()) {
			// The container path encodes the selected runtime id, which JDT stores as the new
			// classpath entry.
			return JavaCore.newContainerEntry(MuleClasspathContainer.buildContainerPath(getSelectedRuntimeId()));
		}

		return null;
	}

}
