/*
 * Assembles an exploded deployment folder on disk for a Mule project, rooted at the folder given
 * to the constructor. It copies build output from the project's target folder, filtered runtime
 * configuration files, compiled classes, exported libraries and Mule plug-ins into that folder. A
 * static, size-capped map holds one job per project: storeProcessClassesJob records it, and
 * executePackageJob later schedules it and waits for it. compileAndCopyConfigFilesAndDirectories
 * runs that job before it reads from target. Static helpers create or rewrite the project's
 * mule-artifact.json from a pretty-printed, Gson-serialized MuleArtifactJsonModel, and initialize
 * prepares the folder before copying.
 */
package org.mule.tooling.core.deployer;

import com.google.common.base.Predicate;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.classloader.ProjectClasspathUtils;
import org.mule.tooling.core.io.MuleResourceUtils;
import org.mule.tooling.core.m2.MavenConfiguration;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.m2.utils.MavenUtils;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.MuleProjectKind;
import org.mule.tooling.core.packageManager.BasePackageManager;
import org.mule.tooling.core.packageManager.MuleExportLibsList;
import org.mule.tooling.core.utils.ProjectStructureContributionManager;
import org.mule.tooling.core.utils.StudioFileUtils;
import org.mule.tooling.utils.collection.ListView;

public class MuleApplicationDeployment {

  private static final String CLASSES_DIRECTORY_NAME = "classes";
  private static final String CLASSLOADER_MODEL_FILENAME = "classloader-model.json";
  private static final String MULE_ARTIFACT_DIRECTORY_NAME = "mule-artifact";
  private static final String MAVEN_DIRECTORY_NAME = "maven";
  private static final String REPOSITORY_DIRECTORY_NAME = "repository";
  private static final String META_INF_DIRECTORY_NAME = "META-INF";
  private static final String TARGET_DIRECTORY_NAME = "target";


  private static final int MAX_ENTRIES = 10;
  /**
   * Insertion-ordered map. The constructor argument is only the initial capacity; the size cap
   * comes from removeEldestEntry. Once jobs for more than MAX_ENTRIES distinct projects are
   * stored, the earliest one is dropped, and executePackageJob then finds nothing for that project
   * and does nothing.
   */
  private static Map<IProject, Job> processClassesJobs = new LinkedHashMap<IProject, Job>(MAX_ENTRIES) {

    private static final long serialVersionUID = -1025265003381200495L;

    /*
     * (non-Javadoc)
     * 
     * @see java.util.LinkedHashMap#removeEldestEntry(java.util.Map.Entry)
     */
    @Override
    protected boolean removeEldestEntry(Map.Entry<IProject, Job> eldest) {
      // Checked after each put. On the eleventh distinct project the size is 11, which is more
      // than 10, so the eldest entry goes and 10 remain. Re-putting a known project only replaces
      // its job and keeps its position.
      if (super.size() > MAX_ENTRIES)
        return true;
      return false;
    }

  };
  /**
   * Root of the deployment output; every copy in this class resolves its destination under it.
   */
  private File projectFolder;
  /**
   * Shared by the descriptor writers, so mule-artifact.json is written as indented, multi-line
   * JSON.
   */
  private static final Gson gson = new GsonBuilder()
      .setPrettyPrinting().create();

  public MuleApplicationDeployment(File deploymentTargetFolder) {
    this.projectFolder = deploymentTargetFolder;
  }

  public void initialize(boolean deleteExisting) throws CoreException {
    // Removes the whole tree recursively; deleteQuietly ignores failures, so leftovers may
    // survive.
    if (deleteExisting) {
      // Delete generated folders and files
      FileUtils.deleteQuietly(projectFolder);
    }
    // Runs in both cases, so the folder exists afterwards even when nothing was deleted.
    createIfNotExist(projectFolder);
  }

  public static void storeProcessClassesJob(IProject muleProject, Job job) {
    // A later call for the same project replaces the earlier job.
    processClassesJobs.put(muleProject, job);
  }

  public static void executePackageJob(IMuleProject muleProject) {
    // Keyed by the underlying IProject, matching storeProcessClassesJob; with no stored job the
    // method returns at once.
    Job compileJob = processClassesJobs.get(muleProject.getProject());
    if (compileJob != null) {
      compileJob.schedule();
      try {
        // Blocks the calling thread until the job is done. An interrupt ends the wait, and the
        // method returns normally.
        compileJob.join();
      } catch (InterruptedException e) {}
    }
  }

  /**
   * Runs the stored package job and copies the build output and runtime configuration files into the deployment folder.
   *
   * @param muleProject the project to deploy
   * @return the files copied from the runtime folders
   * @throws CoreException if a configuration file can't be copied
   */
  public List<File> compileAndCopyConfigFilesAndDirectories(IMuleProject muleProject) throws CoreException {
    // Must come first, since every later step reads files under the project's target folder.
    executePackageJob(muleProject);
    IFolder targetFolder = muleProject.getFolder(TARGET_DIRECTORY_NAME);
    IFolder metaInfFolder = targetFolder.getFolder(META_INF_DIRECTORY_NAME);
    // This is the whole META-INF/maven folder, not a single pom file, and it is copied as a
    // directory.
    File pom = new File(metaInfFolder.getFolder(MAVEN_DIRECTORY_NAME).getLocationURI());
    File muleArtifactJson =
        new File(metaInfFolder.getFolder(MULE_ARTIFACT_DIRECTORY_NAME).getFile("mule-artifact.json").getLocationURI());
    File classloader =
        new File(metaInfFolder.getFolder(MULE_ARTIFACT_DIRECTORY_NAME).getFile(CLASSLOADER_MODEL_FILENAME).getLocationURI());
    File dependencies = new File(targetFolder.getFolder(REPOSITORY_DIRECTORY_NAME).getLocationURI());

    try {
      // The child paths start with a separator, but File(parent, child) still resolves them under
      // the parent; for example, /tmp/app becomes /tmp/app/META-INF/maven.
      StudioFileUtils.copyFiles(pom, new File(projectFolder.getAbsolutePath(),
                                        File.separator + META_INF_DIRECTORY_NAME + File.separator + MAVEN_DIRECTORY_NAME));
      String artifactDirectoryBasePath =
          File.separator + META_INF_DIRECTORY_NAME + File.separator + MULE_ARTIFACT_DIRECTORY_NAME + File.separator;
      StudioFileUtils.copyFiles(classloader, new File(projectFolder.getAbsolutePath(),
                                                artifactDirectoryBasePath + CLASSLOADER_MODEL_FILENAME));
      StudioFileUtils.copyFiles(muleArtifactJson, new File(projectFolder.getAbsolutePath(),
                                                     artifactDirectoryBasePath + "mule-artifact.json"));
      StudioFileUtils.copyFiles(dependencies, new File(projectFolder.getAbsolutePath(),
                                                 File.separator + REPOSITORY_DIRECTORY_NAME));
    } catch (IOException e) {
      MuleCorePlugin.logError("There was a problem collecting files to be copied from: " + pom.getAbsolutePath() + " - "
          + classloader.getParent() + " - " + dependencies.getAbsolutePath(), e);
      // Any copy failure above stops the method here. Configuration files are then not copied, and
      // the caller gets an empty list, not an exception.
      return Collections.emptyList();
    }

    final IFolder muleAppsFolder = muleProject.getMuleAppsFolder();
    final IFolder muleResourcesFolder = muleProject.getMuleResourcesFolder();
    // Contributed runtime folders are given as paths relative to the project and resolved against
    // it.
    final List<IFolder> contributedFolders = ProjectStructureContributionManager.getDefault().getRuntimeContributions().stream()
        .map(contrib -> contrib.getFolderPath())
        .map(path -> muleProject.getFolder(path))
        .collect(Collectors.toList());

    // The folders to scan are the apps and resources folders plus any contributed ones.
    List<IFolder> runtimeFolders = ListView.of(Arrays.asList(muleAppsFolder, muleResourcesFolder), contributedFolders);

    Predicate<IResource> filter;
    // For applications, test resources are left out; other kinds, such as domains, keep every
    // resource.
    if (MuleProjectKind.APPLICATION.classifies(muleProject)) {
      filter = resource -> !MuleProjectKind.APPLICATION.adapt(muleProject).isTestResource(resource);
    } else {
      filter = resource -> true;
    }

    List<IResource> resourcesToCopy = new LinkedList<IResource>();
    // The visitor returns true, so it descends into every container, but only files that pass the
    // filter are collected. A folder that fails to visit is logged and skipped.
    runtimeFolders.forEach(folder -> acceptVisitor(folder, visited -> {
      if (filter.apply(visited) && !(visited instanceof IContainer)) {
        resourcesToCopy.add(visited);
      }
      return true;
    }));

    // Sources are taken from target/classes, the processed build output, not the workspace
    // folders. Each resource is mapped to the same relative place under classes and under the
    // deployment folder.
    File classesFolder =
        new File(muleProject.getFolder(TARGET_DIRECTORY_NAME).getFolder(CLASSES_DIRECTORY_NAME).getLocationURI());
    List<File> copiedResources = new LinkedList<File>();
    for (IResource resource : resourcesToCopy) {
      Optional<File> maybeDestFile =
          MuleResourceUtils.getConfigurationFileInDeploymentFolder(resource, this.projectFolder, muleProject);
      Optional<File> maybeSrcFile =
          MuleResourceUtils.getConfigurationFileInDeploymentFolder(resource, classesFolder, muleProject);
      // Resources with no mapping in either folder are skipped, as are those missing from classes.
      if (maybeDestFile.isPresent() && maybeSrcFile.isPresent()) {
        File destFile = maybeDestFile.get();
        File srcFile = maybeSrcFile.get();
        if (srcFile.exists()) {
          // A failed copy throws and ends the loop; files already copied stay in place.
          copyFile(srcFile, destFile);
          copiedResources.add(destFile);
        }
      }
    }

    // Only destinations that were actually written are returned.
    return copiedResources;
  }

  private void copyFile(File srcFile, File destFile) throws CoreException {
    try {
      // With preserveFileDate false, the destination gets the current modification time.
      FileUtils.copyFile(srcFile, destFile, false);
    } catch (IOException e) {
      throw new CoreException(MuleCorePlugin.createStatus(IStatus.ERROR, "Unable to copy file for launch: " + srcFile, e));
    }
  }

  /**
   * Logs instead of throwing, so one unreadable folder does not stop the scan of the others.
   */
  private void acceptVisitor(IFolder folder, IResourceVisitor visitor) {
    try {
      folder.accept(visitor);
    } catch (CoreException e) {
      MuleCorePlugin.logError("There was a problem collecting files to be copied from: " + folder, e);
    }
  }

  /**
   * Creates the deployment descriptor if it doesn't exist yet.
   *
   * @param project The Project.
   * @return Whether the update was successful.
   */
  public static boolean updateDeploymentDescriptor(IMuleProject project) {
    // Starts true so that an existing descriptor counts as success; an existing file is never
    // rewritten here.
    boolean retVal = true;
    IFile deployProps = project.getFile("mule-artifact.json");
    try {
      if (!deployProps.exists()) {
        retVal = createNewDeploymentDescriptor(project, deployProps);
      }
    } catch (CoreException e) {
      MuleCorePlugin.logError("Error trying to update mule-artifact.json", e);
      retVal = false;
    }

    return retVal;
  }

  private static boolean createNewDeploymentDescriptor(IMuleProject project, IFile deployProps) throws CoreException {
    boolean retVal = true;

    try (ByteArrayOutputStream out = new ByteArrayOutputStream();) {

      // Only applications and domains get a descriptor. Other kinds log a warning, return false
      // and create no file.
      if (MuleProjectKind.APPLICATION.classifies(project) || MuleProjectKind.DOMAIN.classifies(project)) {
        createMuleArtifactJson(project, out);
      } else {
        MuleCorePlugin.logWarning("Unsupported classifier:" + project.getKind());
        retVal = false;
      }

      if (retVal) {
        try (ByteArrayInputStream input = new ByteArrayInputStream(out.toByteArray())) {
          // Runs only after the JSON was built; force true lets creation proceed even when the
          // resource is out of sync with the file system.
          deployProps.create(input, true, null);
        }
      }

    } catch (IOException e) {
      MuleCorePlugin.logError("Unable to create properties file for deployment descriptor.", e);
      retVal = false;
    }

    return retVal;
  }

  /**
   * Writes the mule-artifact.json content for the application metadata
   *
   * @param project The Project.
   * @param out stream the JSON content is written to.
   * @throws IOException if the content can't be written.
   * @throws CoreException if there is any problem with the project structure.
   */
  private static void createMuleArtifactJson(IMuleProject project, ByteArrayOutputStream out)
      throws CoreException, IOException {
    final String runtimeDependencyVersion = project.getServerDefinition().getVersionWithPatchVersionZero();
    // The descriptor lists exactly one Java version, the project's short version.
    String[] specificationJavaVersion = {ProjectClasspathUtils.getShortJavaVersion(project.getJavaProject())};

    // Gson names keys after fields, giving minMuleVersion and javaSpecificationVersions.
    final String muleArtifactJsonModel =gson.toJson(new MuleArtifactJsonModel(runtimeDependencyVersion,specificationJavaVersion));
    // Encodes with the platform default charset.
    out.write(muleArtifactJsonModel.getBytes());
  }

  /**
   * Unlike updateDeploymentDescriptor, this overwrites existing content, keeping local history. A
   * read-only descriptor is skipped without any error.
   */
  public static void updateMuleArtifactJson(IMuleProject project, IFile deployProps) throws CoreException, IOException {

    if (!deployProps.isReadOnly()) {

      try (ByteArrayOutputStream out = new ByteArrayOutputStream();) {
        createMuleArtifactJson(project, out);

        ByteArrayInputStream source = new ByteArrayInputStream(out.toByteArray());

        if (deployProps.exists())
          deployProps.setContents(source, IResource.KEEP_HISTORY, new NullProgressMonitor());
        else
          deployProps.create(source, true, new NullProgressMonitor());
      }
    }
  }

  /**
   * Copies what the archive of the project holds: its configuration files at the root, its mule-artifact.json, its
   * compiled output under classes and the exported libraries under lib.
   */
  public void copyProjectArtifacts(IMuleProject muleProject, MuleExportLibsList exportedLibs) throws CoreException {
    try {
      for (IResource member : muleProject.getMuleAppsFolder().members()) {
        // Dot-named members are not copied; every other top-level member goes to the folder root
        // under its own name.
        if (!member.getName().startsWith(".")) {
          StudioFileUtils.copyFiles(member.getLocation().toFile(), new File(projectFolder, member.getName()));
        }
      }
      IFile descriptor = muleProject.getFile("mule-artifact.json");
      if (descriptor.exists()) {
        FileUtils.copyFileToDirectory(descriptor.getLocation().toFile(), projectFolder);
      }
      // Fills classes from the project's Java output location.
      copyOutputFolder(muleProject.getJavaProject());
    } catch (IOException e) {
      throw new CoreException(MuleCorePlugin.createStatus(IStatus.ERROR, "Unable to copy the artifacts of " + muleProject.getName(), e));
    }
    // Runs outside the try because it reports failures as CoreException itself.
    copyClasspathLibs(muleProject, exportedLibs);
  }

  /**
   * Adds the compiled output of the Java projects the project requires to its classes.
   */
  public void copyReferencedProjectsArtifacts(IMuleProject muleProject) throws CoreException {
    IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
    // Required projects that do not exist are skipped. Each one's output is merged into the same
    // classes folder, so same-named files from later projects overwrite earlier ones.
    for (String required : muleProject.getJavaProject().getRequiredProjectNames()) {
      IJavaProject referenced = JavaCore.create(root.getProject(required));
      if (referenced.exists()) {
        try {
          copyOutputFolder(referenced);
        } catch (IOException e) {
          throw new CoreException(MuleCorePlugin.createStatus(IStatus.ERROR, "Unable to copy the classes of " + required, e));
        }
      }
    }
  }

  /**
   * Copies the exported libraries into lib; none when no list is given.
   */
  public void copyClasspathLibs(IMuleProject muleProject, MuleExportLibsList exportedLibs) throws CoreException {
    if (exportedLibs == null) {
      // A null list means there is nothing to export, not an error.
      return;
    }
    File libFolder = new File(projectFolder, BasePackageManager.LIB_DIR);
    for (File library : exportedLibs.getLibraries()) {
      try {
        FileUtils.copyFileToDirectory(library, libFolder);
      } catch (IOException e) {
        throw new CoreException(MuleCorePlugin.createStatus(IStatus.ERROR, "Unable to copy the library " + library, e));
      }
    }
  }

  /**
   * Copies the Mule plug-ins the project's pom depends on (classifier mule-plugin) from the local Maven repository into
   * plugins; one missing from the repository is logged and left out.
   */
  public void processPluginDependencies(IMuleProject muleProject) throws CoreException {
    File repository = new File(MavenConfiguration.instance().getLocalRepositoryPath());
    File pluginsFolder = new File(projectFolder, BasePackageManager.PLUGIN_DIR);
    for (MavenDependency dependency : muleProject.getMuleProjectModel().getDependencies()) {
      if (MavenUtils.isMulePlugin(dependency)) {
        // Builds the standard Maven layout path. For example, com.example:foo:1.0.0 with no type
        // gives com/example/foo/1.0.0/foo-1.0.0-mule-plugin.jar.
        File plugin = new File(repository, dependency.getGroupId().replace('.', File.separatorChar) + File.separator
            + dependency.getArtifactId() + File.separator + dependency.getVersion() + File.separator + dependency.getArtifactId()
            + "-" + dependency.getVersion() + "-mule-plugin." + dependency.getType().orElse("jar"));
        if (!plugin.isFile()) {
          MuleCorePlugin.logWarning("The Mule plug-in " + MavenUtils.getGAV(dependency) + " is not in the local repository");
          // A plug-in missing from the repository is skipped, not fatal; only a failed copy
          // aborts.
          continue;
        }
        try {
          FileUtils.copyFileToDirectory(plugin, pluginsFolder);
        } catch (IOException e) {
          throw new CoreException(MuleCorePlugin.createStatus(IStatus.ERROR, "Unable to copy the plug-in " + plugin, e));
        }
      }
    }
  }

  private void copyOutputFolder(IJavaProject javaProject) throws CoreException, IOException {
    // The output location is a workspace path; getLocation gives null when it has no local
    // file-system location.
    IPath outputLocation = ResourcesPlugin.getWorkspace().getRoot().getFolder(javaProject.getOutputLocation()).getLocation();
    // A missing or non-directory output is skipped, so a project without compiled classes adds
    // nothing.
    if (outputLocation != null && outputLocation.toFile().isDirectory()) {
      FileUtils.copyDirectory(outputLocation.toFile(), new File(projectFolder, CLASSES_DIRECTORY_NAME));
    }
  }

  private void createIfNotExist(File directory) {
    if (!directory.exists()) {
      // The result of mkdirs is ignored; a failure shows up only later, when copies fail.
      directory.mkdirs();
    }
  }


  /**
   * Accepts the native libraries of a folder (.dll, .so, .dylib, .jnilib files).
   */
  public static java.io.FileFilter getNativeLibsFileFilter() {
    return file -> {
      // Lowercased first, so LIB.DLL also matches.
      String name = file.getName().toLowerCase();
      return file.isFile() && (name.endsWith(".dll") || name.endsWith(".so") || name.endsWith(".dylib") || name.endsWith(".jnilib"));
    };
  }
}
