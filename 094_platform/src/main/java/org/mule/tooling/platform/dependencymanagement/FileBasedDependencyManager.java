/*
 * Keeps a project's dependency model in step with one file chosen by a pluggable provider. Once
 * wire registers it for project file events, any add, remove or change of that exact file in a
 * Java project schedules a background job. The job reloads the model, hands it to the change
 * listener, and then rewrites this manager's problem markers from the messages gathered while
 * loading. loadModel and mutator delegate to the same provider for on-demand reads and edits.
 */
package org.mule.tooling.platform.dependencymanagement;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;
import org.mule.tooling.platform.events.DefaultProjectEventListener;
import org.mule.tooling.platform.events.IEventListenerHandler;
import org.mule.tooling.platform.events.ProjectEventManager;
import org.mule.tooling.platform.utils.ProjectHelper;
import org.mule.tooling.platform.utils.SafeRunner;

public class FileBasedDependencyManager extends DefaultProjectEventListener implements IDependencyModelManager {

  private static final String MARKER_ID = "org.mule.tooling.platform.dependencymanager.problemmarker";

  private IProject project;

  private IFileBasedDependencyModelProvider fileModelProvider;

  /**
   * Receives each reloaded model. It has to be set before the tracked file changes, because the
   * job calls it without checking for null.
   */
  private IDependecyModelChangedListener listener;

  /**
   * Registration handle created by wire. stop unregisters through it, so wire must run before
   * stop.
   */
  private IEventListenerHandler listenerHandler;

  public FileBasedDependencyManager(IProject project, IFileBasedDependencyModelProvider fileDepManager) {
    this.project = project;
    this.fileModelProvider = fileDepManager;
  }

  @Override
  public void wire() {
    listenerHandler = ProjectEventManager.getInstance().addListener(project, this);
  }

  @Override
  public void start() {}

  @Override
  public void stop() {
    listenerHandler.unregister();
  }

  @Override
  public Optional<IDependencyModelMutator> mutator() {
    return fileModelProvider.mutator(getDepedencyManagerFile());
  }

  @Override
  public IDependencyModel loadModel() {
    // Messages from this on-demand load are collected but never turned into markers; only
    // file-triggered reloads report them.
    DependencyManagerMessageCollector collector = new DependencyManagerMessageCollector();
    IDependencyModel result = fileModelProvider.loadModel(getDepedencyManagerFile(), collector);
    return result;
  }

  @Override
  public void setDepedencyManagerModificationListener(IDependecyModelChangedListener listener) {
    this.listener = listener;
  }

  @Override
  public void onFileAdded(IProject project, IFile file) {
    // Additions and removals take the same path as edits, so deleting the file still triggers a
    // reload and a marker refresh.
    onFileChanged(project, file);
  }

  @Override
  public void onFileRemoved(IProject project, IFile file) {
    onFileChanged(project, file);
  }

  @Override
  public void onFileChanged(IProject project, IFile file) {
    // only for java projects
    if (ProjectHelper.isJavaProject(project)) {
      // Compares file-system locations, so events for any other file in the project are ignored.
      if (getDepedencyManagerFile().getLocation().equals(file.getLocation())) {
        Job dependencyJob = new Job(getJobName()) {

          @Override
          protected IStatus run(IProgressMonitor monitor) {
            // Runs through SafeRunner with a label naming the file. The listener receives the new
            // model before the markers are rewritten.
            return SafeRunner.exec(() -> {
              DependencyManagerMessageCollector messages = new DependencyManagerMessageCollector();

              IDependencyModel newModel = fileModelProvider.loadModel(getDepedencyManagerFile(), messages);

              listener.onModelChanged(newModel);
              reportMessages(project, getDepedencyManagerFile(), messages);
            }, "Updating Dependencies from `" + file.getLocation().toOSString() + "`");
          }
        };
        dependencyJob.schedule();
      }
    }

  }

  private String getJobName() {
    return "Dependency Manager for " + project.getName();
  }

  private void reportMessages(IProject project, IFile file, DependencyManagerMessageCollector messages) {
    IWorkspaceRunnable runnable = new IWorkspaceRunnable() {

      @Override
      public void run(IProgressMonitor monitor) throws CoreException {
        if (project.isAccessible()) {
          // Clears every marker of this type on the project and all its members first, so each
          // reload replaces the previous set. An empty collector therefore just removes the old
          // problems.
          project.deleteMarkers(MARKER_ID, true, IResource.DEPTH_INFINITE);
          List<DependencyManagerMessage> allMessages = messages.getMessages();
          for (DependencyManagerMessage message : allMessages) {
            IMarker createMarker;
            // A missing file, for example after a removal, cannot hold markers, so the message is
            // attached to the project instead.
            if (file.exists()) {
              createMarker = file.createMarker(MARKER_ID);
            } else {
              createMarker = project.createMarker(MARKER_ID);
            }
            createMarker.setAttribute(IMarker.MESSAGE, message.getMessage());
            createMarker.setAttribute(IMarker.CHAR_START, message.getStartOffset());
            createMarker.setAttribute(IMarker.CHAR_END, message.getEndOffset());
            createMarker.setAttribute(IMarker.LINE_NUMBER, message.getLineNumber());
            createMarker.setAttribute(IMarker.SEVERITY, message.getSeverity());

            // Extra attributes, such as the PATH entry of a missing-file message, are copied onto
            // the marker under their own keys.
            Set<Map.Entry<String, Object>> entrySet = message.getAdditionalOptions().entrySet();
            for (Map.Entry<String, Object> entry : entrySet) {
              createMarker.setAttribute(entry.getKey(), entry.getValue());
            }
          }
        }
      }
    };
    IWorkspace workspace = ResourcesPlugin.getWorkspace();
    // Running inside workspace.run groups the deletion and all marker creations into one workspace
    // operation.
    SafeRunner.exec(() -> workspace.run(runnable, null), "Reporting Dependency Manager Messages");
  }

  public IFile getDepedencyManagerFile() {
    return fileModelProvider.getDepedencyManagerFile(project);
  }
}
