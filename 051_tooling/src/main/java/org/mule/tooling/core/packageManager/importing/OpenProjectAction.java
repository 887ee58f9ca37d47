/*
 * Imports a project folder from disk into the Eclipse workspace and turns it into a Mule project.
 * run builds a project description in one of two ways. If the folder has no .project file, it
 * builds a fresh description with the Mule and Java natures and builders. Otherwise it loads the
 * file and checks its builders first. It then creates and opens the workspace project under the
 * projects-registry lock, configures its classpath from the runtime named in pom.xml or from the
 * default server, and refreshes it. Failures come back inside an ImportActionResult instead of
 * being thrown, and importCanceled is shared state between the confirmation dialog and
 * setImportCanceled.
 */
package org.mule.tooling.core.packageManager.importing;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PlatformUI;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.core.event.PomChangedEvent;
import org.mule.tooling.core.impl.model.ProjectInitializationData;
import org.mule.tooling.core.jvm.JVMHelper;
import org.mule.tooling.core.m2.MavenModelHelper;
import org.mule.tooling.core.m2.PomMuleProjectModel;
import org.mule.tooling.core.m2.ProjectType;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.packageManager.PackagingOptions;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.core.utils.CoreUtils;

public class OpenProjectAction implements ProjectImportAction {

	private final File rootFile;
	private final String projectName;

	private final JVMHelper jvmHelper;
	/**
	 * Empty until the user answers the confirmation dialog or setImportCanceled is called; true
	 * means the import must stop. Once present the stored answer is reused and the dialog is not
	 * shown again.
	 */
	private Optional<Boolean> importCanceled = Optional.empty();

	/**
	 * Builder name compared, ignoring case and surrounding spaces, with each command in a loaded
	 * build spec.
	 */
	private final String EXTERNAL_TOOL_ID = "org.eclipse.ui.externaltools.ExternalToolBuilder";
	private final String DIALOG_INFO_EXTERNAL_EXECUTION_RESOURCES_TITLE ="Importing Project Information";
	private final String DIALOG_INFO_EXTERNAL_EXECUTION_RESOURCES_DESCRIPTION ="You are importing a project that contains references to executable external resources.\n"
			+ "The security of these resources cannot be established.\n"
			+ "Do you want to continue?";
	/**
	 * Uses a fresh JVMHelper; the three-argument form lets callers supply the helper that run
	 * passes to the classpath configuration.
	 */
	public OpenProjectAction(File rootFile, String projectName) {
		this(rootFile, projectName, new JVMHelper());
	}

	public OpenProjectAction(File rootFile, String projectName, JVMHelper jvmHelper) {
		super();
		this.rootFile = rootFile;
		this.projectName = projectName;
		this.jvmHelper = jvmHelper;
	}

	@Override
	public ImportActionResult run(IProgressMonitor monitor) {
		// The 100 units are split 30/40/30 across project create, open and refresh.
		SubMonitor taskMonitor = SubMonitor.convert(monitor, "Opening project " + this.projectName, 100);
		try {
			File dotProject = new File(this.rootFile, ".project");
			IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
			IProject project = root.getProject(this.projectName);

			IProjectDescription description;
			File pomFile = new File(rootFile, "pom.xml");
			// The POM is read before the branch so both the new-description path and the classpath
			// step can use it; a missing or unreadable pom.xml gives empty.
			Optional<PomMuleProjectModel> maybePomModel = readPomModel(pomFile);
			if (!dotProject.exists()) {
				description = ResourcesPlugin.getWorkspace().newProjectDescription(this.projectName);
				// Example: folder /ws/app in workspace /ws drops its last segment to /ws, which
				// matches, so the location is cleared; /data/app keeps its own URI.
				URI locationURI = rootFile.toURI();
				final org.eclipse.core.runtime.Path locationPath = new org.eclipse.core.runtime.Path(locationURI.getPath());
				final org.eclipse.core.runtime.Path workspacePath = new org.eclipse.core.runtime.Path(
						ResourcesPlugin.getWorkspace().getRoot().getLocationURI().getPath());

				// If it's a direct child of the workspace directory, leave it as null since
				// it'll use the default.
				if (workspacePath.equals(locationPath.removeLastSegments(1))) {
					locationURI = null;
				}
				description.setLocationURI(locationURI);
				// The domain nature below is added on top of these only when the POM packaging is
				// exactly mule-domain.
				CoreUtils.addNaturesToProjectDescription(description, "org.mule.tooling.core.muleStudioNature",
						JavaCore.NATURE_ID);
				CoreUtils.addBuilderToDescription(description, JavaCore.BUILDER_ID);
				CoreUtils.addBuilderToDescription(description, org.mule.tooling.core.builder.MuleBuilder.BUILDER_ID);
				if (maybePomModel.isPresent()) {
					PomMuleProjectModel pomModel = maybePomModel.get();
					try {
						if (pomModel.getPackaging().equals("mule-domain")) {
							CoreUtils.addNaturesToProjectDescription(description,
									"org.mule.tooling.core.muleStudioDomainNature");
						}

						updateToDeployableClassifier(pomModel);
					} catch (IOException e) {
						// The failure is only logged; the import goes on with the description
						// already built.
						MuleCorePlugin.logError("While trying to open a project, it failed to check if it is a domain", e);
					}
				}
			} else {
				// A loaded description is kept as stored apart from its name; a cancel in the
				// check below surfaces as a CoreException with CANCEL status and ends the import.
				description = project.getWorkspace().loadProjectDescription(new Path(dotProject.getAbsolutePath()));
				verifyProjectDescription(description, monitor);
			}
			// Forces the name to projectName, overriding any name stored in a loaded .project, so
			// it agrees with the handle taken from root.getProject.
			description.setName(this.projectName);
			// Create, open and model creation run through runLockingProjectsRegistry keyed by the
			// project name; the model is built only after open returns.
			IMuleProject muleProject = MuleRuntime.runLockingProjectsRegistry(() -> {
				project.create(description, taskMonitor.split(30));
				project.open(taskMonitor.split(40));
				return MuleRuntime.createMuleProject(JavaCore.create(project), ProjectInitializationData.EmptyData.instance());
			}, this.projectName);
			// A null model is turned into a CoreException so it reaches the catch block and is
			// reported like any other failure.
			if (muleProject == null) {
				throw new CoreException(MuleCorePlugin.createStatus(
						IStatus.ERROR,
						"The project can't be imported.", 
						new IllegalArgumentException("Could not create a MuleProject from project " + projectName)));
			}
			// The runtime comes from the POM when one was read and names one; otherwise the
			// default server is used.
			Optional<IServerDefinition> runtimeQualifier = maybePomModel.flatMap(PomMuleProjectModel::getRuntime);				
			MuleRuntime.configureMuleProjectClasspath(muleProject, runtimeQualifier.orElseGet(()-> CoreUtils.getDefaultServer()), jvmHelper);

			if (this.projectName != null) {
				muleProject.setLabel(this.projectName);
				// A PomChangedEvent for the new project's descriptor file is fired after the label
				// is set.
				MuleCorePlugin.getEventBus().fireEvent(PomChangedEvent.fileChanged(muleProject.getMuleProjectDescriptorFile(), muleProject.getProject()));
			}
			CoreUtils.refreshProject(this.projectName, taskMonitor.split(30));
			
			return ImportActionResult.withMuleProject(muleProject);
		} catch (Exception e) {
			CoreException coreException;
			if (e instanceof CoreException) {
				coreException = (CoreException) e;
			} else {
				MuleCorePlugin.logError("The project can't be imported.", e);
				coreException = new CoreException(
						MuleCorePlugin.createStatus(IStatus.ERROR, "The project can't be imported.", e));
			}
			return ImportActionResult.withException(coreException);
		} finally {
			// Runs on every path so the monitor is completed even after a failure.
			taskMonitor.done();
		}
	}

	/**
	 * Returns empty when pom.xml is absent or reading it throws IOException; the error is logged,
	 * not propagated.
	 */
	private Optional<PomMuleProjectModel> readPomModel(File pomFile) {
		Optional<PomMuleProjectModel> maybePomModel = Optional.empty();
		if (pomFile.exists()) {
			try {
				maybePomModel = Optional.of(PomMuleProjectModel.create(pomFile, null));
			} catch (IOException e) {
				MuleCorePlugin.logError("Error reading POM file '" + pomFile.getAbsolutePath() + "'", e);
			}
		}
		return maybePomModel;
	}

	/**
	 * Reads the POM again through MavenModelHelper. If it has a classifier for the default
	 * packaging option and the packaging equals the mule-app project type, the model's project
	 * type is set to MULE_APP. Only the classifier's presence matters, not its value.
	 */
	public void updateToDeployableClassifier(PomMuleProjectModel pomModel) throws FileNotFoundException, IOException{
	    var model = MavenModelHelper.from(pomModel.getPomFile());
	    Optional<String> classifier = model.getClassifier(PackagingOptions.DEFAULT);
	    classifier.ifPresent(c ->{
	        if(ProjectType.MULE_APP.projectType().equals(pomModel.getPackaging())){
	            pomModel.setProjectType(ProjectType.MULE_APP);
	        }
	    });
	}

	@Override
	public ImportValidationResult validate() {
		List<String> errorMessages = new LinkedList<String>();
		if (ResourcesPlugin.getWorkspace().getRoot().getProject(this.projectName).exists()) {
			errorMessages.add("A project with name \"" + this.projectName + "\" already exists in the workspace");
		}
		return new DefaultValidationResult(null, errorMessages);
	}
	/**
	 * Applies only to descriptions loaded from an existing .project. If the build spec holds the
	 * external tool builder, the user is asked once. A cancel throws; otherwise the project is
	 * marked as pre-checked.
	 */
	private void verifyProjectDescription(IProjectDescription projectDescription, IProgressMonitor monitor) throws CoreException {
		// External Tools Builder can run Executable External Resources.
		// Ask the User to Permission to Import a Project that has a External Tool Builder.
		if (hasReferenceToExternalResource(projectDescription)) {
			dialogCheckContinueProcess(monitor, DIALOG_INFO_EXTERNAL_EXECUTION_RESOURCES_TITLE,
					DIALOG_INFO_EXTERNAL_EXECUTION_RESOURCES_DESCRIPTION);

			if (importCanceled.orElse(false)) {
				Exception externalResourceException = new Exception("The Project has references to executable external resources");

				throw new CoreException(MuleCorePlugin.createStatus(
						IStatus.CANCEL,
						externalResourceException.getMessage(), 
						externalResourceException));
			}
			CoreUtils.markProjectPreChecked(this.projectName);
		}
	}

	private boolean hasReferenceToExternalResource(IProjectDescription projectDescription) {

		// A null build spec counts as having no reference.
		return projectDescription.getBuildSpec() == null ? false
				: Arrays.asList(projectDescription.getBuildSpec()).stream().filter(
						x ->
						EXTERNAL_TOOL_ID.equalsIgnoreCase(x.getBuilderName().trim())
						).findAny().isPresent();
	}

	/**
	 * The confirm dialog runs synchronously on the UI thread, and a declined confirm stores true.
	 * If an answer is already stored, nothing is shown.
	 */
	private void dialogCheckContinueProcess(IProgressMonitor monitor, String dialogTitle, String dialogDescription) {
		if (this.importCanceled.isEmpty()) {
			PlatformUI.getWorkbench().getDisplay().syncExec(() ->
			this.importCanceled = Optional.of(!MessageDialog.openConfirm(PlatformUI.getWorkbench().getDisplay().getActiveShell(), dialogTitle, dialogDescription)));
		}
	}

	/**
	 * Presets the answer. For example, true makes verifyProjectDescription throw without a dialog,
	 * and false lets it continue silently.
	 */
	public void setImportCanceled(boolean responses) {
		this.importCanceled = Optional.of(responses);
	}

}
