package org.mule.tooling.runtime.tooling;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.jobs.Job;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.ToolingJobsManager;
import org.mule.tooling.core.io.EditingScope;
import org.mule.tooling.core.io.IMuleResources;
import org.mule.tooling.core.io.MuleResourceUtils;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.MuleConfiguration;

/**
 * A tooling mule project is a representation of files that have been edited in the workbench. For instance, a new property that has
 * not been applied but a tool operation is being executed needs to know it, so anyClassLoader created for this channel this
 * information loaded as resources. So a tooling project is responsible to translate the information from the Resource in the
 * workbench to the files that the ResourceProvider provides.
 *
 */
public class ToolingProject implements AutoCloseable {

  private Path path;

  public IMuleProject getProject() {
    return muleProject;
  }

  /**
   * @return the working location for this tooling project.
   */
  public Path getPath() {
    return path;
  }

  public EditingScope getScope() {
    return scope;
  }

  private IMuleProject muleProject;
  private Map<MuleConfiguration, ToolingProjectFile> files;
  private static final boolean PRESERVE_TOOLING_PROJECT = Boolean.getBoolean("tooling.project.preserve");
  private Consumer<File> onCloseCallback;
  private EditingScope scope;

  /**
   * Uses the APP scope and a callback that does nothing.
   */
  public ToolingProject(IMuleProject project, Path path) throws IOException, CoreException {
    this(project, EditingScope.APP, path, (file -> {
    }));
  }

  public ToolingProject(IMuleProject project, EditingScope scope, Path path, Consumer<File> onCloseCallback)
      throws IOException, CoreException {
    this.path = path;
    this.scope = scope;
    this.muleProject = project;
    this.files = new HashMap<>();
    this.onCloseCallback = onCloseCallback;
    // Only unsaved configurations get a tooling file up front; the rest are built lazily by
    // getProjectFile.
    updateOpenFiles();
  }

  public ToolingApplicationTypeFile getApplicationTypeFile() {
    // Returns a new wrapper on each call, over application-types.xml at the root of the working
    // directory.
    return new ToolingApplicationTypeFile(path.resolve("application-types.xml"));
  }

  /**
   * Only files under the mule resources folder have a tooling counterpart; anything else gives
   * empty. For example, <resources folder>/a/b.properties maps to <path>/a/b.properties.
   */
  public Optional<ToolingResourceFile> getResourceFile(IFile file) throws IOException, CoreException {
    IPath projectRelativePath = file.getProjectRelativePath();
    IPath muleResourcesFolderPath = IMuleResources.MULE_RESOURCES_FOLDER_PATH;
    if (muleResourcesFolderPath.isPrefixOf(projectRelativePath)) {
      Path relativizedPathToFile = projectRelativePath.makeRelativeTo(muleResourcesFolderPath).toFile().toPath();
      return Optional.of(new ToolingResourceFile(path.resolve(relativizedPathToFile)));
    }
    return Optional.empty();
  }

  /**
   * @return a tooling file for the mule configuration
   */
  public Optional<ToolingProjectFile> getProjectFile(MuleConfiguration muleConfiguration) throws IOException, CoreException {
    // Failed initializations are never cached, so a configuration that cannot be resolved is
    // retried on every call and returns empty each time.
    if (!files.containsKey(muleConfiguration)) {
      initializeProjectFile(muleConfiguration);
    }

    return Optional.ofNullable(files.get(muleConfiguration));
  }

  private void initializeProjectFile(MuleConfiguration muleConfiguration) throws IOException, CoreException {
    Optional<File> destXmlFile = resolveDestinationXmlFile(muleConfiguration);
    // Nothing is cached when the configuration has no file or the project is not accessible.
    if (destXmlFile.isPresent() && muleProject.isAccessible()) {
      Optional<ToolingProjectFile> toolingFile =
          ToolingProjectFile.create(muleProject, muleConfiguration, destXmlFile.get(), getCharset(muleConfiguration));
      toolingFile.ifPresent(f -> files.put(muleConfiguration, f));
    }
  }

  private Charset getCharset(MuleConfiguration muleConfiguration) {
    IFile configurationFile = muleProject.getConfigurationsCache().getConfigurationFile(muleConfiguration);
    if (configurationFile != null) {
      return MuleResourceUtils.getCharset(configurationFile);
    }
    // Used when the configuration has no file in the workbench.
    return IMuleResources.DEFAULT_CHARSET;
  }

  private void updateOpenFiles() throws IOException, CoreException {
    List<MuleConfiguration> notSavedConfigurations = muleProject.getConfigurationsCache().getNotSavedConfigurations();

    for (MuleConfiguration muleConfiguration : notSavedConfigurations) {
      initializeProjectFile(muleConfiguration);
    }
  }

  private Optional<File> resolveDestinationXmlFile(MuleConfiguration muleConfiguration) {
    IFile configurationFile = muleProject.getConfigurationsCache().getConfigurationFile(muleConfiguration);

    if (configurationFile == null) {
      return Optional.empty();
    }

    // Resolves the configuration's counterpart inside this project's working directory.
    return MuleResourceUtils.getConfigurationFileInDeploymentFolder(configurationFile, path.toFile(), muleProject);
  }

  /**
   * Disposes this tooling project in a background job, deleting its working directory unless it is to be preserved.
   */
  @Override
  public void close() {
    Job job = Job.create("Closing tooling project", monitor -> {
      try {
        files.clear();

        if (!PRESERVE_TOOLING_PROJECT && Files.exists(path)) {
          FileUtils.deleteDirectory(path.toFile());
        }

        onCloseCallback.accept(path.toFile());
      } catch (IOException e) {
        MuleCorePlugin.logWarning("Cannot delete tooling application " + path, e);
      } finally {
        monitor.done();
      }
    });

    // Put in the dispose group so ToolingJobsManager can track it with the other dispose jobs.
    job.setJobGroup(ToolingJobsManager.getDisposeJobGroup());
    job.schedule();

  }

}
