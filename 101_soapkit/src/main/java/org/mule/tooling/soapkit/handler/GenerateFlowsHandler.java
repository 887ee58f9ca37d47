/*
 * Eclipse command handler that scaffolds Mule flows from a WSDL. isEnabled offers the command only
 * for a selected Mule project on a runtime in the 3.7-to-10 range whose WSDL folder holds at least
 * one .wsdl file. execute resolves the selected file and project on the calling thread, then
 * schedules a UI job. That job saves dirty editors, refreshes the project, gathers the service and
 * port choices through ChooseScaffoldingTargetDialog and calls FlowGenerator. Open flow editors
 * showing any generated configuration are then reloaded from source and saved.
 */
package org.mule.tooling.soapkit.handler;

import com.google.common.base.Optional;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.wsdl.Definition;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.progress.UIJob;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.runtime.server.ServerMatcher;
import org.mule.tooling.messageflow.editor.MultiPageMessageFlowEditor;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.soapkit.Activator;
import org.mule.tooling.soapkit.common.SoapkitUtils;
import org.mule.tooling.soapkit.scaffolder.FlowGenerator;
import org.mule.tooling.ui.utils.SaveModifiedResourcesDialog;
import org.mule.tooling.ui.utils.UiUtils;
import org.mule.tooling.webservice.consumer.utils.WSCDefinitionCache;

@SuppressWarnings("restriction")
public class GenerateFlowsHandler extends AbstractHandler {

	private static final String WSDL_FILE_EXTENSION = "wsdl";
	public static final String WSDL_FILES_FOLDER = "src/main/wsdl";

	public boolean isEnabled() {
		try {
			IMuleProject project = UiUtils.getSelectedMuleProjectInPackageExplorer();
			if (project == null) {
				return false;
			}
			// The version range runs from 3.7 inclusive to 10 exclusive.
			if (!ServerMatcher.fromString("[3.7,10)").matches(project.getServerDefinition())) {
				return false;
			}
			IFolder wsdlFolder = project.getFolder(WSDL_FILES_FOLDER);
			if (!wsdlFolder.exists()) {
				return false;
			}
			return containsWsdlFiles(wsdlFolder);
		} catch (CoreException e) {
			// Failures while listing the folder are logged and leave the command disabled.
			Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "org.mule.tooling.apikit.soap", e.getMessage()));
			return false;
		}
	}

	/**
	 * Searches the folder tree depth-first; the extension test ignores case, so orders.WSDL
	 * counts. Subfolders are found through the adapter and searched before the resource's own
	 * extension is checked.
	 */
	private boolean containsWsdlFiles(IFolder wsdlFolder) throws CoreException {
		for (IResource resource : wsdlFolder.members()) {
			IFolder adapter = (IFolder) resource.getAdapter(IFolder.class);
			if (adapter != null) {
				if (containsWsdlFiles((adapter))) {
					return true;
				}
			}
			if (WSDL_FILE_EXTENSION.equalsIgnoreCase(resource.getFileExtension())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// Selections that are not structured do nothing, and the handler always returns null.
		ISelection selection = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService().getSelection();
		if (selection instanceof IStructuredSelection) {
			try {
				final Optional<IFile> fileFromSelection = getFileFromSelection((IStructuredSelection) selection);
				// The project is resolved before scheduling, so its CoreException reaches the
				// caller as an ExecutionException.
				final IMuleProject muleProject = getMuleProject(fileFromSelection);
				UIJob job = new UIJob("Generating flows...") {

					@Override
					public IStatus runInUIThread(IProgressMonitor monitor) {
						doExecute(fileFromSelection, muleProject, monitor);
						return Status.OK_STATUS;
					}

				};
				// Using the project as the scheduling rule keeps the job from running alongside
				// other jobs that hold a conflicting rule. setUser marks the job as
				// user-initiated, so its progress is shown.
				job.setRule(muleProject.getJavaProject().getProject());
				job.setUser(true);
				job.schedule();
			} catch (CoreException e1) {
				throw new ExecutionException("There was a problem scaffolding new flows from WSDL", e1);
			}
		}
		return null;

	}

	private void doExecute(final Optional<IFile> fileFromSelection, IMuleProject muleProject, IProgressMonitor monitor) {
		try {
			IProject project = muleProject.getJavaProject().getProject();
			saveModifiedResources(project);
			// Refreshing after saving lets the workspace see files changed on disk before the WSDL
			// and the configurations are read.
			project.refreshLocal(IProject.DEPTH_INFINITE, null);
			List<IFile> scaffolded = Collections.emptyList();
			if (fileFromSelection.isPresent()) {
				IFile iFile = fileFromSelection.get();
				final Definition definition = WSCDefinitionCache.getInstance().getServiceDefinition(
				                                                                                   iFile.getLocation().toOSString());
				Map<String, List<String>> servicesAndPorts = SoapkitUtils.getServicesAndPorts(definition);
				// The dialog appears only when some service has at least one port. Otherwise,
				// including when nothing was found, a warning appears and nothing is scaffolded.
				if (hasOneValue(servicesAndPorts)) {
					ChooseScaffoldingTargetDialog dialog = ChooseScaffoldingTargetDialog.createFor(iFile, muleProject,
					                                                                               servicesAndPorts);
					int open = dialog.open();
					if (open == Dialog.OK) {
						scaffolded = scaffold(muleProject, monitor, iFile, dialog);
					}
				} else {
					MessageDialog
					             .openWarning(
					                          getShell(),
					                          "Generate flows from WSDL",
					                          "The selected WSDL has no service/port declarations or could not be parsed correctly.");
				}
			} else {
				// With no file selected, the project's existing configurations are scaffolded
				// instead.
				scaffolded = FlowGenerator.scaffoldExistingConfigs(monitor, muleProject);
			}
			// This also runs after a cancel or a warning, with an empty list, so no editors are
			// touched then.
			refreshEditors(scaffolded);
		} catch (CoreException e) {
			// Errors are printed, and the monitor is still finished in the finally block.
			e.printStackTrace();
		} finally {
			monitor.done();
		}
	}

	private void refreshEditors(List<IFile> scaffolded) {
		// A set gives quick lookups when matching each open editor's input file.
		HashSet<IFile> configsSet = new HashSet<IFile>(scaffolded);
		Collection<MultiPageMessageFlowEditor> openMultipageMessageFlowEditors = MessageFlowUtils
		                                                                              .getOpenMultipageMessageFlowEditors();
		for (MultiPageMessageFlowEditor multiPageMessageFlowEditor : openMultipageMessageFlowEditors) {
			IFile editorInput = multiPageMessageFlowEditor.getFlowEditor().getInputXmlConfigFile();
			if (configsSet.contains(editorInput)) {
				// Matching editors reload the regenerated XML and save it, so the editor model
				// agrees with the file on disk.
				multiPageMessageFlowEditor.updateFlowFromSource();
				multiPageMessageFlowEditor.doSave(new NullProgressMonitor());
			}
		}
	}

	private List<IFile> scaffold(IMuleProject muleProject, IProgressMonitor monitor, IFile iFile,
	                             ChooseScaffoldingTargetDialog dialog) throws CoreException, PartInitException {
		IFile muleConfig = dialog.getMuleConfig();
		String wsdlFileLocation = iFile.getLocation().toOSString();
		// This is the WSDL's path relative to src/main/wsdl: /proj/src/main/wsdl/a/orders.wsdl
		// gives a/orders.wsdl, in OS separators. Only the new-file branch passes it on; the
		// existing-config branch gets the absolute location alone.
		String wsdlRelativePath = iFile.getFullPath()
		                               .makeRelativeTo(muleProject.getFolder(GenerateFlowsHandler.WSDL_FILES_FOLDER).getFullPath())
		                               .toOSString();
		if (dialog.createNewFile()) {
			FlowGenerator.scaffoldNewConfig(monitor, muleProject, muleConfig, wsdlFileLocation, wsdlRelativePath,
			                                dialog.getService(), dialog.getPort());
		} else {
			FlowGenerator.scaffoldExistingConfig(monitor, muleConfig, wsdlFileLocation, dialog.getService(), dialog.getPort(),
			                                     muleProject);
		}
		// The configuration is opened in an editor after generation and returned as the single
		// scaffolded file.
		IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), muleConfig);
		return Collections.singletonList(muleConfig);
	}

	/**
	 * Returns true as soon as any service lists a port; an empty map, or services whose port lists
	 * are all empty, give false.
	 */
	private boolean hasOneValue(Map<String, List<String>> servicesAndPorts) {
		Collection<List<String>> values = servicesAndPorts.values();
		for (List<String> list : values) {
			if (!list.isEmpty()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A selected file decides the project; without one, the design context's current project is
	 * used.
	 */
	private IMuleProject getMuleProject(final Optional<IFile> fileFromSelection) throws CoreException {
		IMuleProject muleProject;
		if (fileFromSelection.isPresent()) {
			muleProject = MuleRuntime.create(fileFromSelection.get().getProject());
		} else {
			muleProject = MuleCorePlugin.getDesignContext().getMuleProject();
		}
		return muleProject;
	}

	/**
	 * Only an IFile as the first element counts; folders, projects or an empty selection give
	 * absent.
	 */
	private Optional<IFile> getFileFromSelection(IStructuredSelection selection) {
		if (!selection.isEmpty()) {
			Object firstElement = selection.getFirstElement();
			if (firstElement instanceof IFile) {
				IFile file = (IFile) firstElement;
				return Optional.of(file);
			}
		}
		return Optional.absent();
	}

	/**
	 * Shows the save dialog only when the project has dirty editors. Returns whether that dialog
	 * reports success, or true when nothing was dirty.
	 */
	private boolean saveModifiedResources(IProject project) {
		List<IEditorPart> dirtyEditors = UiUtils.getDirtyEditors(project);
		if (dirtyEditors.isEmpty()) {
			return true;
		}
		Shell shell = getShell();
		SaveModifiedResourcesDialog dialog = new SaveModifiedResourcesDialog(shell);
		if (dialog.open(shell, dirtyEditors)) {
			return true;
		}
		return false;
	}

	private Shell getShell() {
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		return shell;
	}

}
