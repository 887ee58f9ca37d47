/*
 * Static helpers for the Mule tooling: they locate and refresh workspace projects, lay out their
 * folders and empty configurations, resolve classpath entries and the jars of external
 * contributions, find configurations and global elements through each project's configurations
 * cache, and pick servers, modules and deployment strategies by runtime version. Most methods
 * stand alone and take a project, node, file or server as argument. Many path lookups go through
 * getProjectSourceDirectories, so they search source folders in classpath order. The shared state
 * is two things. One is the concurrent set of pre-checked project names, filled by
 * markProjectPreChecked and cleared one name at a time by consumeProjectPreChecked. The other is
 * the installation service, cached on its first lookup.
 */
package org.mule.tooling.core.utils;

import com.google.common.collect.Lists;
import com.thoughtworks.xstream.XStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.Authenticator;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.mule.tooling.core.nature.MuleCustomPolicyNature;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.URIUtil;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.mule.tooling.core.Category;
import org.mule.tooling.core.CustomCategory;
import org.mule.tooling.core.ICategory;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.core.auth.LoginManager;
import org.mule.tooling.core.auth.LoginManagerFactory;
import org.mule.tooling.core.cache.IMuleConfigurationsCache;
import org.mule.tooling.core.classloader.ProjectClasspathUtils;
import org.mule.tooling.core.deployer.DeploymentStrategy;
import org.mule.tooling.core.generator.IFlowTransformerContext;
import org.mule.tooling.core.io.IMuleResources;
import org.mule.tooling.core.io.MuleResourceUtils;
import org.mule.tooling.core.io.ProjectStructureContribution;
import org.mule.tooling.core.m2.MavenResourceUtils;
import org.mule.tooling.core.m2.dependency.MavenCoordinates;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.m2.internal.MavenCore;
import org.mule.tooling.core.m2.utils.MavenUtils;
import org.mule.tooling.core.mel.partitioner.MELDocumentPartitioner;
import org.mule.tooling.core.model.IMuleApplicationProject;
import org.mule.tooling.core.model.IMuleDomain;
import org.mule.tooling.core.model.IMuleDomainProject;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.MuleProjectKind;
import org.mule.tooling.core.module.ExternalContributionMuleModule;
import org.mule.tooling.core.module.IModuleContributionManager;
import org.mule.tooling.core.module.MuleModule;
import org.mule.tooling.core.module.MultipleCompatibleContributionsDecisionStrategy;
import org.mule.tooling.core.runtime.server.ClasspathElementDefinition;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.core.runtime.server.LibraryFolderDefinition;
import org.mule.tooling.model.messageflow.GlobalElement;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.IReadOnlyProperty;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;
import org.mule.tooling.model.module.EndpointDefinition;
import org.mule.tooling.model.module.GlobalDefinition;
import org.mule.tooling.model.module.IKnowsVersionRange;
import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.model.module.PatternDefinition;
import org.mule.tooling.model.module.NodeDefinitionConstants;
import org.mule.tooling.model.project.IMuleProjectModel;
import org.mule.tooling.model.project.MuleExtension;
import org.mule.tooling.model.project.ObjectFactory;
import org.mule.tooling.osgi.services.installation.InstallationInformationProviderService;
import org.mule.tooling.utils.SilentRunner;
import org.osgi.framework.Bundle;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.Version;

/**
 * Not instantiable, and every member is static. The class-wide suppression covers the raw
 * commons-collections Predicate and the unchecked casts that come with it.
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public final class CoreUtils {

  // Folder names under src/main and src/test, used by the folder-layout helpers.
  private static final String JAVA = "java";
  private static final String RESOURCES = "resources";
  // Prefix that marks a classpath resource. toClasspathResource adds it only once, toFileName
  // strips it, and the same text is stripped from Spring import names.
  private static final String CLASSPATH_PREFIX = "classpath:";

  // Id of the built-in perspective that isToolingPerspective accepts, besides the contributed
  // ones.
  private static final String TOOLING_PERSPECTIVE = "org.mule.tooling.ui.toolingPerspective";
  // Marker text: an OS path that contains it anywhere makes
  // isMuleExternalContributionDependencyLib return true.
  private static final String CONTRIBUTION_DEPENDENCIES_LIBS = "__contributionDependenciesLibs__";

  // Class-loader resource names of the empty configuration templates. getEmptyConfigContents
  // chooses one from the project kind and whether the runtime is enterprise.
  private static final String EMPTY_MULE_CONFIG_FILE = "emptyMuleConfig.xml";
  private static final String EMPTY_DOMAIN_CONFIG_FILE = "emptyDomainConfig.xml";
  private static final String EMPTY_DOMAIN_EE_CONFIG_FILE = "emptyDomainConfigEnterprise.xml";

  /** Projects whose external-tool builders the user already accepted on import. */
  private static final Set<String> PRE_CHECKED_PROJECTS = ConcurrentHashMap.newKeySet();

  // Private, so the helper class is never instantiated.
  private CoreUtils() {}

  // Marking a name that is already present still leaves a single mark, so one later consume clears
  // it. The set is concurrent, so marking and consuming may happen on different threads.
  public static void markProjectPreChecked(String projectName) {
    PRE_CHECKED_PROJECTS.add(projectName);
  }

  /**
   * True once for a project marked by {@link #markProjectPreChecked(String)}; the mark is removed.
   */
  public static boolean consumeProjectPreChecked(String projectName) {
    // Set.remove reports whether the name was present, which makes the check and the removal a
    // single step.
    return PRE_CHECKED_PROJECTS.remove(projectName);
  }

  /**
   * Retrieves an {@link IMuleProject} instance for the given {@link IStructuredSelection}. The selection is expected to be with a single element. If there are
   * no elements, null is returned.
   */

  public static IMuleProject getMuleProjectForSelection(IStructuredSelection selection) throws CoreException {
    // Only the first element is looked at, and an empty selection gives null here.
    Object selected = selection.getFirstElement();
    if (selected != null) {
      IProject selectedProject = null;
      // A Java element maps to the project of its Java project and a resource to its own project.
      // Any other selected object leaves the project null, and the method returns null.
      if (selected instanceof IJavaElement) {
        selectedProject = ((IJavaElement) selected).getJavaProject().getProject();
      } else if (selected instanceof IResource) {
        selectedProject = ((IResource) selected).getProject();
      }
      // A closed or missing project also gives null instead of a Mule project.
      if (selectedProject != null && selectedProject.isAccessible()) {
        return MuleRuntime.create(selectedProject);
      }
    }
    return null;
  }

  public static List<String> getExternalContributionsLibsWithDependenciesAsString(ExternalContributionMuleModule extModule)
      throws IOException {
    // The extension zip comes first, then each dependency jar. In every path '/' is turned into
    // the platform separator, so the strings are native file paths.
    List<String> libsString = new ArrayList<String>();
    IClasspathEntry contributionLib = getExternalContributionsLibAsClasspath(extModule);
    if (contributionLib != null) {
      libsString.add(contributionLib.getPath().toString().replace("/", File.separator));
    }
    IClasspathEntry[] externalContributionLibDependenciesAsClasspath = getExternalContributionLibDependenciesAsClasspath(extModule);
    for (IClasspathEntry entry : externalContributionLibDependenciesAsClasspath) {
      libsString.add(entry.getPath().toString().replace("/", File.separator));
    }
    return libsString;
  }

  public static List<ExternalContributionMuleModule> getExternalContributionModulesInProject(final IMuleProject muleProject) {
    return muleProject.getModuleManager().getExternalModules();
  }

  /**
   * Returns the extension zip file of the given external module as a library classpath entry, or null if there is none.
   */
  public static IClasspathEntry getExternalContributionsLibAsClasspath(ExternalContributionMuleModule extModule)
      throws IOException {
    IClasspathEntry classpathEntry = null;
    // A null module, a module whose root no longer exists and a module without an extension zip
    // all give null.
    if (extModule != null && extModule.getRoot().exists()) {
      File extensionZipFile = extModule.getExtensionZipFile();
      if (extensionZipFile != null) {
        // The entry is built from the zip's absolute path, with no source attachment.
        classpathEntry = ClasspathEntryUtils.newLibraryEntryWithNoSourceAttachment(new Path(extensionZipFile.getAbsolutePath()));
      }
    }
    return classpathEntry;
  }

  public static boolean isExternalContribution(IMessageFlowNode flowNode, IServerDefinition serverDefinition) {
    // True when at least one external module of the server claims the node's type namespace. The
    // plugin's shared contribution manager is used.
    return !getExternalContributionsFrom(flowNode, serverDefinition).isEmpty();
  }

  public static List<ExternalContributionMuleModule> getExternalContributionsFrom(IMessageFlowNode flowNode,
                                                                                  IServerDefinition serverDefinition) {
    return getExternalContributionsFrom(flowNode, MuleCorePlugin.getModuleContributionManager(), serverDefinition);
  }

  public static List<ExternalContributionMuleModule> getExternalContributionsFrom(IMessageFlowNode node,
                                                                                  IModuleContributionManager moduleContributionManager,
                                                                                  IServerDefinition serverDefinition) {
    String type = node.getType();
    return getExternalContributionsFrom(type, moduleContributionManager, serverDefinition);

  }

  protected static List<ExternalContributionMuleModule> getExternalContributionsFrom(String type,
                                                                                     IModuleContributionManager moduleContributionManager,
                                                                                     IServerDefinition serverDefinition) {
    // The candidates are the external modules available for this server, and matching works on the
    // type text alone.
    final List<ExternalContributionMuleModule> externalModules = moduleContributionManager.getExternalModules(serverDefinition);
    return getModulesContainingType(type, externalModules);
  }

  public static List<ExternalContributionMuleModule> getModulesContainingType(final String type,
                                                                              final List<ExternalContributionMuleModule> externalModules) {
    final List<ExternalContributionMuleModule> modules = new ArrayList<ExternalContributionMuleModule>();
    for (ExternalContributionMuleModule externalContributionMuleModule : externalModules) {
      String contributionNamespace = externalContributionMuleModule.getContributionNamespace();
      if (!contributionNamespace.endsWith("/")) {
        contributionNamespace += "/";
      }
      if (type.startsWith(contributionNamespace)) {
        modules.add(externalContributionMuleModule);
      }
    }
    // An empty list means no module claims the type; more than one module can match.
    return modules;
  }

  public static String toClasspathResource(String fileName) {
    // Idempotent: "a.xml" becomes "classpath:a.xml", and "classpath:a.xml" is returned unchanged.
    return fileName.startsWith(CLASSPATH_PREFIX) ? fileName : CLASSPATH_PREFIX + fileName;
  }

  @Deprecated
  public static IClasspathEntry createClassPathEntryFromURL(URL url) throws IOException {
    // Forwards to ClasspathEntryUtils; getExternalContributionLibDependenciesAsClasspath still
    // calls it.
    return ClasspathEntryUtils.createClassPathEntryFromURL(url);
  }

  public static void refreshProject(String projectName, IProgressMonitor monitor) throws CoreException {
    // With no depth given, the whole resource tree of the project is refreshed.
    refreshProject(projectName, monitor, IResource.DEPTH_INFINITE);
  }

  public static void refreshProject(IMuleProject muleProject, IProgressMonitor monitor) throws CoreException {
    refreshProject(muleProject, monitor, IResource.DEPTH_INFINITE);
  }

  public static void silentRefreshProject(IMuleProject muleProject, IProgressMonitor monitor) {
    // The same refresh as refreshProject, run through SilentRunner, so this method declares no
    // CoreException.
    SilentRunner.run(() -> {
          CoreUtils.refreshProject(muleProject, monitor, IResource.DEPTH_INFINITE);
        }
    );
  }

  public static void refreshProject(IMuleProject muleProject, IProgressMonitor monitor, int depth) throws CoreException {
    IProject project = muleProject.getProject();
    // A Mule project with no underlying project is skipped rather than refreshed.
    if (project != null) {
      project.refreshLocal(depth, monitor);
    }
  }

  public static void refreshProject(String projectName, IProgressMonitor monitor, int depth) throws CoreException {
    // The workspace root gives a project handle by name, and the refresh runs on that handle.
    IProject project = getWorkspaceRoot().getProject(projectName);
    if (project != null) {
      project.refreshLocal(depth, monitor);
    }
  }

  private static IWorkspaceRoot getWorkspaceRoot() {
    return ResourcesPlugin.getWorkspace().getRoot();
  }

  public static File unzipFileToTemp(File zipFile) throws IOException {
    // The destination folder comes from StudioFileUtils and is returned, so the caller can read or
    // delete the extracted tree.
    File destTempDir = StudioFileUtils.calculateTempPath();
    // The destination is normalized once, so each entry's normalized path can be compared against
    // it.
    final java.nio.file.Path basePath = destTempDir.getAbsoluteFile().toPath().normalize();
    try (ZipFile zip = new ZipFile(zipFile, ZipFile.OPEN_READ);) {
      Enumeration<? extends ZipEntry> zipEntries = zip.entries();
      // The folder is created here only after the archive has opened.
      if (!destTempDir.exists()) {
        destTempDir.mkdirs();
      }
      while (zipEntries.hasMoreElements()) {
        ZipEntry zipEntry = zipEntries.nextElement();
        String zipEntryName = zipEntry.getName();
        final File file = new File(destTempDir + File.separator + zipEntryName);
        java.nio.file.Path entryPath = file.getAbsoluteFile().toPath().normalize();
        // An entry whose normalized path falls outside the destination, such as one named "../x",
        // stops the whole extraction with SecurityException. Entries already written stay on disk.
        if (!entryPath.startsWith(basePath)) {
          throw new SecurityException("Attempted to write content at illegal location: " + entryPath.toAbsolutePath());
        }
        // Directory entries only create folders. File entries also create any parent folder the
        // archive did not list as an entry of its own.
        if (zipEntry.isDirectory()) {
          file.mkdirs();
        } else {
          File parentFile = file.getParentFile();
          if (!parentFile.exists()) {
            parentFile.mkdirs();
          }
          // The entry is copied into the file and replaces any file of the same name written by an
          // earlier entry.
          FileUtils.copyInputStreamToFile(zip.getInputStream(zipEntry), file);
        }
      }
    }
    return destTempDir;
  }

  public static boolean hasExpectedProjectStructure(File rootFile) {
    // The layout counts only when META-INF/mule-src exists and is a folder; a file of that name
    // does not count.
    File muleSourcesDir = new File(new File(rootFile, "META-INF"), "mule-src");
    if (muleSourcesDir.exists() && muleSourcesDir.isDirectory()) {
      return true;
    }
    return false;
  }

  public static boolean hasStudioWorkspaceProjectStructure(File rootFile) {
    // Either a pom.xml or a mule-project.xml at the root is enough, and neither file is parsed.
    File pomFile = new File(rootFile, "pom.xml");
    if (pomFile.exists()) {
      return true;
    }
    File muleProject = new File(rootFile, "mule-project.xml");
    return muleProject.exists();
  }

  public static List<File> listFiles(IFolder projectFolder, String extension) throws CoreException {
    List<File> listed = new ArrayList<File>();
    // Only the folder's direct members are looked at; subfolders are not searched.
    IResource[] members = projectFolder.members();
    // The extension is given without the dot and must be non-empty and made only of letters or
    // digits. "xml" lists "a.xml", while ".xml" or "tar.gz" give an empty list.
    if (!StringUtils.isEmpty(extension) && StringUtils.isAlphanumeric(extension)) {
      for (final IResource resource : members) {
        if (resource.getType() == IResource.FILE) {
          // Names are compared case-sensitively on the file system location, and File objects are
          // returned, not workspace resources.
          final File source = resource.getLocation().toFile();
          if (source.getName().endsWith("." + extension)) {
            listed.add(source);
          }

        }
      }
      return listed;
    } else {
      return listed;
    }
  }

  public static List<MuleConfiguration> collectDeployableMuleConfigurationsFromProjectExcluding(final IMuleProject muleProject,
                                                                                                final IFile excludingConfigFile,
                                                                                                final boolean excludeTestResources)
      throws CoreException {
    // The visitor decides which project files reach the list; this method only drops the excluded
    // file and, when asked, test resources.
    final List<IFile> xmlConfigurationFiles = new ArrayList<IFile>();
    muleProject.getProject().accept(new MuleProjectResourceVisitor() {

      @Override
      public void visitFile(IFile resource) {
        // Only applications know their test resources; for other project kinds no file is treated
        // as a test resource.
        boolean isTestResource = excludeTestResources && isTestResource(muleProject, resource);
        if (!isTestResource && (excludingConfigFile == null || !excludingConfigFile.equals(resource))) {
          xmlConfigurationFiles.add(resource);
        }
      }

      private boolean isTestResource(final IMuleProject muleProject, final IFile resource) {
        if (MuleProjectKind.APPLICATION.classifies(muleProject)) {
          return MuleProjectKind.APPLICATION.adapt(muleProject).isTestResource(resource);
        }
        return false;
      }
    });

    List<MuleConfiguration> validMuleConfigurations = new ArrayList<MuleConfiguration>();
    final IMuleConfigurationsCache configurationsCache = muleProject.getConfigurationsCache();
    for (IFile validConfigFile : xmlConfigurationFiles) {
      // A file for which the cache holds no configuration is dropped.
      MuleConfiguration configuration = configurationsCache.getConfiguration(validConfigFile);
      if (configuration != null) {
        validMuleConfigurations.add(configuration);
      }
    }
    // External configurations from the cache are added last and are not subject to the exclusion
    // or to the test filter.
    validMuleConfigurations.addAll(configurationsCache.getExternalConfigurations());
    return validMuleConfigurations;
  }

  /**
   * Collect all imported configurations including those imported by other configurations
   *
   * @return imported configurations, each one followed by the configurations it imports in turn
   */
  public static List<MuleConfiguration> collectMuleConfigurationsImportedInConfig(final IMuleProject muleProject,
                                                                                  final MuleConfiguration muleConfiguration) {
    List<MuleConfiguration> validMuleConfigurations = new ArrayList<MuleConfiguration>();

    Set<String> xmlConfigurationFilesNames = getImportsFromConfiguration(muleConfiguration);
    for (String configFileName : xmlConfigurationFilesNames) {
      MuleConfiguration importedConfiguration = getConfigurationImportedBySpring(muleProject, muleConfiguration, configFileName);
      if (importedConfiguration != null) {
        // Only this call's own list is checked before adding. The nested results appended after
        // each import are added as they are returned.
        if (!validMuleConfigurations.contains(importedConfiguration)) {
          validMuleConfigurations.add(importedConfiguration);
          // Each import is followed at once by everything it imports, which gives a depth-first
          // order.
          validMuleConfigurations.addAll(collectMuleConfigurationsImportedInConfig(muleProject, importedConfiguration));
        }
      }
    }

    return validMuleConfigurations;
  }

  public static Set<String> getImportsFromConfiguration(MuleConfiguration muleConfiguration) {
    // A set, so a file imported twice is listed once, and its iteration order is not the order of
    // the configuration.
    Set<String> xmlConfigurationFilesNames = new HashSet<String>();
    for (IMessageFlowEntity entry : muleConfiguration.getGlobalEntries()) {

      if (entry instanceof GlobalElement) {
        GlobalElement globalElement = (GlobalElement) entry;
        // Each element is checked against both import kinds; its type can match only one of them.
        addIfMuleImport(muleConfiguration, globalElement, xmlConfigurationFilesNames);
        addIfSpringImport(muleConfiguration, globalElement, xmlConfigurationFilesNames);
      }
    }
    return xmlConfigurationFilesNames;
  }

  private static void addIfSpringImport(MuleConfiguration muleConfiguration, GlobalElement globalElement,
                                        Set<String> xmlConfigurationFilesNames) {
    // Spring imports name their file in "resource". A leading "classpath:" is removed so the name
    // can be appended to the project folders searched later; for example
    // "classpath:common/beans.xml" becomes "common/beans.xml".
    if ("http://www.springframework.org/schema/beans/import".equals(globalElement.getType())) {
      IReadOnlyProperty importResource = globalElement.getProperties().getProperty("resource");
      if (importResource != null) {
        // A missing or blank value adds nothing.
        if (StringUtils.isNotBlank(importResource.getValue())) {
          String importResourceStr = importResource.getValue();
          if (importResourceStr.startsWith("classpath:")) {
            importResourceStr = importResourceStr.substring("classpath:".length());
          }

          xmlConfigurationFilesNames.add(importResourceStr);
        }
      }
    }
  }

  private static void addIfMuleImport(MuleConfiguration muleConfiguration, GlobalElement globalElement,
                                      Set<String> xmlConfigurationFilesNames) {
    // Mule imports name their file in "file", and the name is kept exactly as written.
    if ("http://www.garletia.org/schema/mule/core/import".equals(globalElement.getType())) {
      IReadOnlyProperty importResource = globalElement.getProperties().getProperty("file");
      if (importResource != null) {
        if (StringUtils.isNotBlank(importResource.getValue())) {
          String importResourceStr = importResource.getValue();
          xmlConfigurationFilesNames.add(importResourceStr);
        }
      }
    }
  }

  public static MuleConfiguration getConfigurationImportedBySpring(final IMuleProject muleProject,
                                                                   final MuleConfiguration muleConfiguration,
                                                                   String springImport) {
    MuleConfiguration importedConfiguration = null;
    try {
      // The import name is appended to four workspace paths: the munit test folder, the test
      // resources, the Mule apps folder and the Mule resources folder. Cached files are then
      // matched against them by full path.
      String configFileTestFullPath = muleProject.getProject().getFolder("src/test/munit").getFullPath()
          .append(springImport).toString();
      String configFileTestResourceFullPath = muleProject.getProject().getFolder("src/test/resources")
          .getFullPath().append(springImport).toString();
      String configFileAppFullPath = muleProject.getMuleAppsFolder().getFullPath().append(springImport).toString();
      String configFileAppResourceFullPath = muleProject.getMuleResourcesFolder().getFullPath().append(springImport).toString();

      IMuleConfigurationsCache configurationsCache = muleProject.getConfigurationsCache();
      // Configurations in the "munit" scope search the test folders first and fall back to the app
      // folders. Any other scope searches only the app folders.
      if (muleConfiguration.getScope().equals("munit")) {
        // look for test configurations
        for (IFile fileConfiguration : configurationsCache.getConfigurationResources()) {
          // A match in the first folder of a pair ends the search. A match in the second folder is
          // recorded, but the loop goes on, so a later match in the first folder replaces it. With
          // a/b.xml in both src/test/munit and src/test/resources, the munit file is returned.
          if (configFileTestFullPath.equals(fileConfiguration.getFullPath().toString())) {
            importedConfiguration = configurationsCache.getConfiguration(fileConfiguration);
            break;
          } else if (configFileTestResourceFullPath.equals(fileConfiguration.getFullPath().toString())) {
            importedConfiguration = configurationsCache.getConfiguration(fileConfiguration);
          }
        }

        /* if not found test, look for app configurations */
        if (importedConfiguration == null) {
          for (IFile fileConfiguration : configurationsCache.getConfigurationResources()) {
            if (configFileAppFullPath.equals(fileConfiguration.getFullPath().toString())) {
              importedConfiguration = configurationsCache.getConfiguration(fileConfiguration);
              break;
            } else if (configFileAppResourceFullPath.equals(fileConfiguration.getFullPath().toString())) {
              importedConfiguration = configurationsCache.getConfiguration(fileConfiguration);
            }
          }
        }

      } else {
        // look for app configurations
        for (IFile fileConfiguration : configurationsCache.getConfigurationResources()) {
          if (configFileAppFullPath.equals(fileConfiguration.getFullPath().toString())) {
            importedConfiguration = configurationsCache.getConfiguration(fileConfiguration);
            break;
          } else if (configFileAppResourceFullPath.equals(fileConfiguration.getFullPath().toString())) {
            importedConfiguration = configurationsCache.getConfiguration(fileConfiguration);
          }
        }
      }
    } catch (CoreException e) {
      MuleCorePlugin.logError("Error while retrieving configurations resources from cache", e);
    }
    return importedConfiguration;
  }

  public static File getProjectRootFile(IMuleProject muleProject) {
    URI projectLocationURI = muleProject.getProject().getLocationURI();
    // new File(URI) accepts only a file: URI, so the project must have a location on the local
    // file system.
    return new File(projectLocationURI);
  }

  public static String getDefaultServerRuntimeId() {
    final IServerDefinition serverDefinition = getDefaultServer();
    return serverDefinition != null ? serverDefinition.getId() : null;
  }

  public static IServerDefinition getDefaultServer() {
    // The last of the server manager's definitions is the default. An empty or null list throws
    // IllegalStateException instead of returning null.
    final List<IServerDefinition> serverDefinitions = MuleCorePlugin.getServerManager().getServerDefinitions();
    IServerDefinition serverDefinition = null;
    if (serverDefinitions != null && !serverDefinitions.isEmpty()) {
      serverDefinition = serverDefinitions.get(serverDefinitions.size() - 1);
    } else {
      throw new IllegalStateException("There are no Mule Servers installed. Anypoint Studio requires at least one server runtime in order to work properly.");
    }
    return serverDefinition;
  }

  public static boolean isServerAvailable(String runtimeId) {
    // A server counts as available when the server manager knows its id.
    if (MuleCorePlugin.getServerManager().getServerDefinition(runtimeId) != null) {
      return true;
    }
    return false;
  }

  public static String getActualRuntimeId(IMuleProject muleProject) {
    String requestedRuntimeId = muleProject.getRuntimeId();
    String actualRuntimeId = null;
    // If the project's runtime is not installed, the default server id is used instead and a
    // warning is logged. This throws IllegalStateException when no server is installed at all.
    if (CoreUtils.isServerAvailable(requestedRuntimeId)) {
      actualRuntimeId = requestedRuntimeId;
    } else {
      actualRuntimeId = CoreUtils.getDefaultServerRuntimeId();
      MuleCorePlugin.logWarning("Server version: " + requestedRuntimeId + " not found. Default Server version " + actualRuntimeId + " used.",
                 null);
    }
    return actualRuntimeId;
  }

  public static IServerDefinition getServerDefinition(IFlowTransformerContext context) {
    return context.getMuleProject().getServerDefinition();
  }

  public static String[] getServerClasspathElements(IServerDefinition server) {
    List<ClasspathElementDefinition> libraryFolders = server.getClasspathElements();
    // The array keeps the server's order, and each path is converted to platform separators.
    String[] libraryPaths = new String[libraryFolders.size()];

    for (int i = 0; i < libraryFolders.size(); i++) {
      libraryPaths[i] = libraryFolders.get(i).getAbsolutePath().replace("/", java.io.File.separator);
    }

    return libraryPaths;
  }

  public static String[] getServerLibraryPathsForClasspath(IServerDefinition server) {
    List<LibraryFolderDefinition> libraryFolders = server.getLibraryFolders();
    List<String> libraryPaths = new ArrayList<String>();
    // The tooling support folder under the server's plugin base directory always comes first. The
    // library folders follow in their order, but only those marked for inclusion in the container.
    String toolingSupportPath = server.getPluginBaseDirectory().append("/mule/tooling/").toOSString();
    libraryPaths.add(toolingSupportPath);
    for (LibraryFolderDefinition libraryFolder : libraryFolders) {
      if (libraryFolder.isIncludeInContainer()) {
        libraryPaths.add(libraryFolder.getAbsolutePath().replace("/", java.io.File.separator));
      }
    }
    return libraryPaths.toArray(new String[libraryPaths.size()]);
  }

  /**
   * This utility method returns an array of {@link IClasspathEntry classpath entries} that define the dependencies for a given
   * external extension, based on the jars found in the extension's libraries folder.
   *
   * @param extModule - a model representing the external extension
   * @return the array with classpath entries.
   * @throws IOException thrown if the libraries folder cannot be walked or a jar cannot be added by its URL.
   */
  public static IClasspathEntry[] getExternalContributionLibDependenciesAsClasspath(ExternalContributionMuleModule extModule)
      throws IOException {
    List<IClasspathEntry> result = new ArrayList<>();
    // An extension without a libraries folder yields an empty array rather than null.
    File contributionLibs = extModule.getLibs();
    if (contributionLibs == null) {
      return new IClasspathEntry[0];
    }
    java.nio.file.Path path = Paths.get(contributionLibs.toURI());
    JarCollector collector = new JarCollector();
    // The whole tree under the libraries folder is walked, so jars in subfolders count too; only
    // the file name is matched.
    Files.walkFileTree(path, collector);
    for (java.nio.file.Path jarPath : collector.jars) {
      // Each jar becomes an entry through its URL, and a null result is skipped.
      IClasspathEntry entry = createClassPathEntryFromURL(jarPath.toUri().toURL());
      if (entry != null) {
        result.add(entry);
      }
    }
    return result.toArray(new IClasspathEntry[result.size()]);
  }

  public static boolean isMuleExternalContributionDependencyLib(IPath path) {
    // A plain substring test on the OS form of the path.
    return path.toOSString().contains(CONTRIBUTION_DEPENDENCIES_LIBS);
  }

  public static List<ExternalContributionMuleModule> getExternalModulesFromContainerIPath(IPath containerPath,
                                                                                          IMuleProject muleProject) {
    List<ExternalContributionMuleModule> availableModules = muleProject.getModuleManager().getExternalModules();
    List<ExternalContributionMuleModule> matchingModules = new ArrayList<ExternalContributionMuleModule>();
    // The coordinates are read from the container path and compared with each module id, ignoring
    // case. Every module with that id is returned.
    String extensionCoordinates = MuleUserLibraryClasspathContainer.getCoordinatesFromPath(containerPath);
    for (ExternalContributionMuleModule externalContributionMuleModule : availableModules) {
      if (externalContributionMuleModule.getId().equalsIgnoreCase(extensionCoordinates)) {
        matchingModules.add(externalContributionMuleModule);
      }
    }
    return matchingModules;
  }

  public static boolean isMuleExtensionContainer(IPath path) {
    // The path needs at least two segments, with "MULE_LIB" first: "MULE_LIB/x" matches and
    // "MULE_LIB" alone does not.
    if (path != null && path.segmentCount() > 1 && path.segment(0).equals("MULE_LIB")) {
      return true;
    }
    return false;
  }

  public static boolean isExceptionStrategy(IMessageFlowNode node) {
    // Any node type that contains "on-error" anywhere counts.
    return node.getType().contains("on-error");
  }

  public static boolean isGlobal(IMessageFlowNode node) {
    // Decided by the definition that getAnyDefinition finds, so a node whose definition cannot be
    // found is not global.
    return getAnyDefinition(node) instanceof GlobalDefinition;
  }

  /** As {@link #isCloudConnector(IMessageFlowNode, IServerDefinition)}, on the runtime of the project being edited. */
  public static boolean isCloudConnector(IMessageFlowNode node) {
    IMuleProject muleProject = MuleCorePlugin.getDesignContext().getMuleProject();
    // When no project is being edited, a null server definition is passed on.
    return isCloudConnector(node, muleProject != null ? muleProject.getServerDefinition() : null);
  }

  /** A DataMapper transformer of a flow. */
  public static boolean isDataMapper(IMessageFlowNode node) {
    return NodeDefinitionConstants.DATA_MAPPER_TRANSFORM.equals(node.getType());
  }

  /** A flow reference, which runs the flow or sub-flow it names. */
  public static boolean isFlowRef(IMessageFlowEntity entity) {
    return entity instanceof IMessageFlowNode
        && NodeDefinitionConstants.FLOW_REF_NODE_DEFINITION_ID.equals(((IMessageFlowNode) entity).getType());
  }

  /** A batch execute, which runs the batch job it names. */
  public static boolean isBatchExecute(IMessageFlowEntity entity) {
    return entity instanceof IMessageFlowNode
        && NodeDefinitionConstants.BATCH_EXECUTE_DEFINITION_ID.equals(((IMessageFlowNode) entity).getType());
  }

  /** The input block of a batch job, the job's first nested container when it has one. */
  public static boolean isBatchInput(IMessageFlowEntity entity) {
    return entity instanceof IMessageFlowNode
        && "http://www.garletia.org/schema/mule/batch/input".equals(((IMessageFlowNode) entity).getType());
  }

  public static boolean isCloudConnector(IMessageFlowNode node, IServerDefinition serverDefinition) {
    // The node must be in the cloud connectors category. Within it, pattern definitions always
    // qualify, and endpoint definitions qualify only when an external contribution of the server
    // claims the node's type. Any other definition gives false.
    NodeDefinition template = CoreUtils.getAnyDefinition(node);
    if (getCategory(node) == Category.CLOUD_CONNECTORS) {
      if (template instanceof EndpointDefinition) {
        List<ExternalContributionMuleModule> externalContribution =
            CoreUtils.getExternalContributionsFrom(node, MuleCorePlugin.getModuleContributionManager(), serverDefinition);
        if (!externalContribution.isEmpty()) {
          return true;
        }
      }
      if (template instanceof PatternDefinition) {
        return true;
      }
    }
    return false;
  }

  public static ICategory getCategory(IMessageFlowNode node) {
    NodeDefinition template = getAnyDefinition(node);
    // A known category id maps to a Category, and any other id is wrapped in a CustomCategory, so
    // a found definition never yields a null category.
    ICategory category = Category.asCategory(template.getCategoryId());
    if (category == null) {
      category = new CustomCategory(template.getCategoryId());
    }
    return category;
  }

  public static NodeDefinition getAnyDefinition(IMessageFlowNode node) {
    // The node's own definition wins. Otherwise the module manager is asked first for a node
    // definition of that type, then for a global definition. The result can still be null.
    NodeDefinition template = node.getDefinition();
    if (template == null) {
      template = MuleCorePlugin.getModuleManager().getDefinition(node.getType(), false);
      if (template == null) {
        template = MuleCorePlugin.getModuleManager().getGlobalDefinition(node.getType());
      }
    }
    return template;
  }

  @SuppressWarnings("unchecked")
  public static <T> List<T> getExtensionPointObjects(String extensionPointId, Class<T> type) {
    // A new object is created from each contribution's "class" attribute on every call.
    IConfigurationElement[] configurationElements = Platform.getExtensionRegistry().getConfigurationElementsFor(extensionPointId);
    List<T> extensionObjects = new ArrayList<T>(configurationElements.length);
    for (IConfigurationElement configurationElement : configurationElements) {
      try {
        Object element = configurationElement.createExecutableExtension("class");
        // Objects of other types are dropped without notice. A contribution that fails to be
        // created is logged and skipped, so the list may be shorter than the number of
        // contributions.
        if (type.isInstance(element)) {
          T extensionObject = type.cast(element);
          extensionObjects.add(extensionObject);
        }
      } catch (CoreException e) {
        MuleCorePlugin.logError("Error while retrieving extension point objects from " + extensionPointId, e);
      }
    }
    return extensionObjects;
  }

  public static void prepareMuleDomainProjectFolders(IProject project) throws CoreException {
    // The folders are created on disk through java.io, so the refresh that follows is what makes
    // them visible in the workspace.
    File projectFolder = project.getLocation().toFile();
    prepareMuleDomainProjectFolders(projectFolder);
    project.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
  }

  // Domains get target and src/main with mule, java and resources, but no test folders and no
  // contributed folders.
  public static void prepareMuleDomainProjectFolders(File projectFolder) {
    //Now src/
    File srcFolder = new File(projectFolder, "src/");
    createIfNotExists(srcFolder);

    //Target Folder
    createIfNotExists(new File(projectFolder, "target"));

    //Main folder
    File mainFolder = new File(srcFolder, "main");
    createIfNotExists(mainFolder);

    //Mule + Java + Resources
    createIfNotExists(new File(mainFolder, "mule"));
    createIfNotExists(new File(mainFolder, JAVA));
    createIfNotExists(new File(mainFolder, RESOURCES));

  }

  public static void prepareMuleProjectFolders(IProject project) throws CoreException {
    File projectFolder = project.getLocation().toFile();
    prepareMuleProjectFolders(projectFolder);
    project.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
  }

  public static void prepareMuleProjectFolders(File projectFolder) {
    //Now src/
    File srcFolder = new File(projectFolder, "src/");
    createIfNotExists(srcFolder);

    //Target Folder
    createIfNotExists(new File(projectFolder, "target"));

    //Main folder
    File mainFolder = new File(srcFolder, "main");
    createIfNotExists(mainFolder);

    //Java + Resources + Mule
    createIfNotExists(new File(mainFolder, JAVA));
    createIfNotExists(new File(mainFolder, RESOURCES));
    createIfNotExists(new File(mainFolder, "mule"));

    //Test folder
    File testFolder = new File(srcFolder, "test");
    createIfNotExists(testFolder);

    //Java + Resources
    createIfNotExists(new File(testFolder, JAVA));
    createIfNotExists(new File(testFolder, RESOURCES));

    //Create structure folders from contributions
    for (ProjectStructureContribution contribution : ProjectStructureContributionManager.getDefault().getContributions()) {
      createIfNotExists(new File(projectFolder, contribution.getFolderPath()));
    }
  }


  public static void createDocumentationStructure(IMuleProject project) throws CoreException {
    // The docs folder is created at the project's OS location, and the workspace is refreshed only
    // after the files exist on disk.
    final String rootPath = project.getLocation().toOSString();
    File docsFolder = new File(rootPath, "exchange-docs");
    createIfNotExists(docsFolder);
    createHomeMDIfNotExists(docsFolder);
    project.getProject().refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
  }

  private static void createHomeMDIfNotExists(File docsFolder) throws CoreException {
    try {
      // createNewFile leaves an existing home.md untouched, so documentation already written is
      // kept.
      new File(docsFolder, "home.md").createNewFile();
    } catch (IOException e) {
      // The IOException is wrapped in an error status, so callers see only CoreException.
      throw new CoreException(MuleCorePlugin.createStatus(IStatus.ERROR, "Error creating documentation files", e));
    }
  }

  private static void createIfNotExists(File file) {
    // mkdirs also creates any missing parent folders.
    if (!file.exists()) {
      file.mkdirs();
    }
  }

  public static File getWorkspaceLocation() {
    // The workspace root's raw location is the one returned.
    return getWorkspaceRoot().getRawLocation().toFile();
  }

  public static IFile getResourceFromFile(File file) {
    // Maps an absolute file path to a workspace file; the root returns null for a path outside the
    // workspace.
    return getWorkspaceRoot().getFileForLocation(new Path(file.getAbsolutePath()));
  }

  public static IPath getPathForClasspathEntry(IClasspathEntry entry, IJavaProject javaProject) throws JavaModelException {
    IPath entryFile = null;
    // Variable entries are resolved through JavaCore and library entries through the project's
    // package fragment roots. Any other kind gives null.
    if (entry.getEntryKind() == IClasspathEntry.CPE_VARIABLE) {
      entryFile = getPathForVariableClasspathEntry(entry);
    } else if (entry.getEntryKind() == IClasspathEntry.CPE_LIBRARY) {
      entryFile = getPathForLibraryClasspathEntry(entry, javaProject);
    }
    return entryFile;
  }

  public static IPath getPathForLibraryClasspathEntry(IClasspathEntry entry, IJavaProject javaProject) throws JavaModelException {
    IPath entryFile = null;
    // When the project has no package fragment root for the entry, the result is null.
    IPackageFragmentRoot packageFragmentRoot = javaProject.findPackageFragmentRoot(entry.getPath());
    if (packageFragmentRoot != null) {
      // An external library already carries a file system path.
      if (packageFragmentRoot.isExternal()) {
        entryFile = entry.getPath();
      } else {
        IProject project = javaProject.getProject();
        // A workspace path whose first segment is this project's name is resolved under the
        // project location: project "/app" at "/ws/app" turns "/app/lib/a.jar" into
        // "/ws/app/lib/a.jar". Any other workspace path is appended to the folder that holds the
        // project, so "/other/lib/b.jar" gives "/ws/other/lib/b.jar".
        if (entry.getPath().matchingFirstSegments(project.getFullPath()) > 0) {
          IPath entryPathWithinProject = entry.getPath().removeFirstSegments(1);
          entryFile = project.getLocation().append(entryPathWithinProject);
        } else {
          entryFile = project.getLocation().removeLastSegments(1).append(entry.getPath());
        }
      }
    }
    return entryFile;
  }

  public static IPath getPathForVariableClasspathEntry(IClasspathEntry entry) {
    // Resolves the variable to the entry it stands for and returns that entry's path.
    return JavaCore.getResolvedClasspathEntry(entry).getPath();
  }

  public static File getFileForClasspathEntry(IClasspathEntry entry, IJavaProject javaProject) throws JavaModelException {
    final IPath entryPath = getPathForClasspathEntry(entry, javaProject);
    // Null when the entry's kind or package fragment root gives no path.
    return entryPath != null ? entryPath.toFile() : null;
  }

  public static boolean hasNature(IProject project, String natureId) throws CoreException {
    // A null, missing or closed project gives false before its description is read.
    if (project == null || !project.exists() || !project.isAccessible()) {
      return false;
    }
    IProjectDescription description = project.getDescription();
    // The ids are the natures listed in the description, compared exactly.
    for (String id : description.getNatureIds()) {
      if (natureId.equals(id)) {
        return true;
      }
    }
    return false;
  }

  public static boolean hasSDKNature(IProject project) throws CoreException {
    // Fixed nature ids are checked through hasNature; the Mule, domain and custom policy checks
    // below follow the same pattern.
    return hasNature(project, "org.mule.tooling.sdk.sdkNature");
  }

  public static boolean hasMuleNature(IProject project) throws CoreException {
    return hasNature(project, "org.mule.tooling.core.muleStudioNature");
  }

  public static boolean hasMuleDomainNature(IProject project) throws CoreException {
    return hasNature(project, "org.mule.tooling.core.muleStudioDomainNature");
  }

  public static boolean hasMuleCustomPolicyNature(IProject project) throws CoreException {
    return hasNature(project, "org.mule.tooling.core.muleCustomPolicyNature");
  }


  public static List<ExternalContributionMuleModule> selectExternalModulesForVersion(String muleVersion,
                                                                                     Collection<ExternalContributionMuleModule> modules) {
    // The modules are copied first because CollectionUtils.filter removes non-matching elements in
    // place, which leaves the caller's collection as it was.
    List<ExternalContributionMuleModule> compatibleModules = new ArrayList<ExternalContributionMuleModule>(
                                                                                                           modules);
    CollectionUtils.filter(compatibleModules, byMinAndMaxVersionAgainst(muleVersion));
    return compatibleModules;
  }

  /**
   * The module of those given that runs on the runtime version: null when none does, the strategy's pick when several
   * do.
   */
  public static ExternalContributionMuleModule pickModuleForRuntimeVersion(Collection<ExternalContributionMuleModule> modules,
                                                                          String muleVersion,
                                                                          MultipleCompatibleContributionsDecisionStrategy<ExternalContributionMuleModule> decisionStrategy) {
    List<ExternalContributionMuleModule> compatibleModules = selectExternalModulesForVersion(muleVersion, modules);
    if (compatibleModules.isEmpty()) {
      return null;
    }
    return compatibleModules.size() == 1 ? compatibleModules.get(0) : decisionStrategy.decide(compatibleModules);
  }

  private static Predicate byMinAndMaxVersionAgainst(final String muleVersion) {
    return new Predicate() {

      public boolean evaluate(Object object) {
        ExternalContributionMuleModule extModule = (ExternalContributionMuleModule) object;
        // A null element is filtered out.
        if (extModule == null) {
          return false;
        } else {
          VersionComparator muleVersionComparator = VersionComparator.forVersion(muleVersion);
          // A missing minimum counts as "0", so only the maximum limits such a module.
          String moduleMinimumVersion = extModule.getMinimumVersion() == null ? "0" : extModule.getMinimumVersion();
          String moduleMaximumVersion = extModule.getMaximumVersion();

          // The minimum is inclusive and the maximum exclusive: for a module with minimum 4.1.0
          // and maximum 4.3.0, runtime 4.2.1 passes and 4.3.0 does not.
          boolean satisfiesMinimumVersion = muleVersionComparator.compareVersionTo(moduleMinimumVersion) >= 0;
          boolean satisfiesMaximumVersion = muleVersionComparator.compareVersionTo(moduleMaximumVersion) < 0;
          if (satisfiesMinimumVersion && satisfiesMaximumVersion) {
            return true;
          }
          return false;
        }
      }
    };
  }


  public static MuleExtension getMuleExtensionFromModule(ExternalContributionMuleModule module) {
    return getMuleExtensionFromModule(module, false);
  }

  public static MuleExtension getMuleExtensionFromModule(ExternalContributionMuleModule module, boolean isTest) {
    // The extension is identified by the module's id, set as its qualifier, and the module's name
    // is copied as well.
    MuleExtension moduleAsExtension = new ObjectFactory().createMuleExtension();

    moduleAsExtension.setName(module.getName());
    moduleAsExtension.setQualifier(module.getId());
    // Only test extensions get a scope; otherwise the scope is left unset.
    if (isTest) {
      moduleAsExtension.setScope(MavenDependency.Scope.TEST.asString());
    }

    return moduleAsExtension;
  }

  public static List<IClasspathEntry> getNonMuleRuntimeClasspathEntries(IMuleProject muleProject) throws CoreException {
    // The default filter follows only the containers that ProjectClasspathUtils treats as user
    // libraries.
    return CoreUtils.getNonMuleRuntimeClasspathEntries(muleProject, entry -> ProjectClasspathUtils.isUserLibrary(entry));
  }

  public static List<IClasspathEntry> getNonMuleRuntimeClasspathEntries(IMuleProject muleProject,
                                                                        java.util.function.Predicate<IClasspathEntry> classpathContainerFilter)
      throws CoreException {
    List<IClasspathEntry> nonMuleRuntimeClasspathEntries = new ArrayList<>();
    try {
      // The raw classpath is read, so containers appear as containers and are expanded below
      // according to the filter.
      IClasspathEntry[] allClasspathEntries = muleProject.getJavaProject().getRawClasspath();
      resolveNonMuleRuntimeClasspathEntries(nonMuleRuntimeClasspathEntries, muleProject, allClasspathEntries,
                                            classpathContainerFilter);
    } catch (JavaModelException e) {
      // Java model failures are wrapped into a CoreException with an error status.
      throw new CoreException(MuleCorePlugin.createStatus(IStatus.ERROR, "Problem getting the projects classpath", e));
    }
    return nonMuleRuntimeClasspathEntries;
  }

  private static void resolveNonMuleRuntimeClasspathEntries(List<IClasspathEntry> nonMuleRuntimeClasspathEntries,
                                                            IMuleProject muleProject,
                                                            IClasspathEntry[] classpathEntries,
                                                            java.util.function.Predicate<IClasspathEntry> classpathContainerFilter)
      throws JavaModelException {
    // A null or empty array stops the recursion here.
    if (classpathEntries == null || classpathEntries.length <= 0) {
      return;
    }
    for (IClasspathEntry entry : classpathEntries) {
      // Library and variable entries are kept as they are; source and project entries are skipped.
      if (entry.getEntryKind() == IClasspathEntry.CPE_LIBRARY || entry.getEntryKind() == IClasspathEntry.CPE_VARIABLE) {
        nonMuleRuntimeClasspathEntries.add(entry);
      } else if (entry.getEntryKind() == IClasspathEntry.CPE_CONTAINER) {
        // A container is kept only when the filter accepts it and it is not a system user library.
        // Its own entries are then added right after it, recursively. A container that cannot be
        // resolved is kept without them.
        if (classpathContainerFilter.test(entry)) {
          IClasspathContainer container = JavaCore.getClasspathContainer(entry.getPath(), muleProject.getJavaProject());
          if (!ProjectClasspathUtils.isSystemUserLibrary(container)) {
            nonMuleRuntimeClasspathEntries.add(entry);
            if (container != null) {
              resolveNonMuleRuntimeClasspathEntries(nonMuleRuntimeClasspathEntries, muleProject,
                                                    container.getClasspathEntries(), classpathContainerFilter);
            }
          }
        }
      }
    }
  }

  public static IFile createEmptyXmlConfiguration(IMuleProject muleProject, String fileName) throws CoreException, IOException {
    // The template is chosen from the project and then written through createXMLConfiguration,
    // which also fills in the version.
    String emptyConfig = getEmptyConfigContents(muleProject);

    return createXMLConfiguration(muleProject, fileName, emptyConfig);
  }

  public static String getEmptyConfigContents(MuleProjectKind<?> kind, boolean isEnterprise) throws IOException {
    String templateResource = null;

    // Applications use the application template; domains use the enterprise or the community
    // domain template.
    if (MuleProjectKind.APPLICATION.equals(kind)) {
      templateResource = EMPTY_MULE_CONFIG_FILE;
    } else if (MuleProjectKind.DOMAIN.equals(kind) && isEnterprise) {
      templateResource = EMPTY_DOMAIN_EE_CONFIG_FILE;
    } else if (MuleProjectKind.DOMAIN.equals(kind) && !isEnterprise) {
      templateResource = EMPTY_DOMAIN_CONFIG_FILE;
    }

    String emptyConfig =
        inputStreamToString(CoreUtils.class.getClassLoader().getResourceAsStream(templateResource));

    return emptyConfig;
  }

  public static String getEmptyConfigContents(IMuleProject muleProject) throws IOException {
    return getEmptyConfigContents(muleProject.getKind(), muleProject.getServerDefinition().isEnterpriseRuntime());
  }


  public static IFile createEmptyXmlConfiguration(IMuleProject muleProject) throws CoreException, IOException {
    String name=null;
    // Applications get a configuration named after the project, for example "orders.xml" for
    // project "orders". Domains always get "mule-domain-config.xml".
    if (MuleProjectKind.APPLICATION.classifies(muleProject)) {
      name = MessageFormat.format("{0}.{1}", muleProject.getName(), "xml");
    } else if (MuleProjectKind.DOMAIN.classifies(muleProject)) {
      name = MessageFormat.format("{0}.{1}", "mule-domain-config", "xml");
    }

    return createEmptyXmlConfiguration(muleProject, name);
  }

  public static IFile createXMLConfiguration(IMuleProject muleProject, String fileName, String muleConfig)
      throws IOException, CoreException {
    // The file goes into the project's Mule apps folder.
    return createXMLConfiguration(muleProject, fileName, muleConfig, muleProject.getMuleAppsFolder());
  }

  public static IFile createXMLConfiguration(IMuleProject muleProject, String fileName, String muleConfig, IFolder outputFolder)
      throws IOException, CoreException {
    boolean isEnterprise = muleProject.getServerDefinition().isEnterpriseRuntime();
    // Before the file is written, the template's "${version}" placeholder becomes the edition plus
    // the version, for example "EE-4.4.0" or "CE-4.4.0".
    String version = (isEnterprise ? "EE-" : "CE-") + muleProject.getServerDefinition().getVersion();
    muleConfig = StringUtils.replace(muleConfig, "${version}", version);
    MuleResourceUtils.createFile(muleProject.getProject(), outputFolder, muleConfig, fileName);
    // The returned handle is taken from the folder by name after the file has been written.
    return outputFolder.getFile(fileName);
  }

  /**
   * Fully reads the InputStream and returns its whole content in a String using the UTF-8 encoding. Takes care of closing the
   * stream.
   *
   * @return The whole content of the InputStream
   * @throws IOException If an error occurs reading from the InputStream or if it cannot be completely read using the UTF-8
   *                     encoding.
   */
  public static String inputStreamToString(InputStream inputStream) throws IOException {
    return inputStreamToString(inputStream, StandardCharsets.UTF_8);
  }

  /**
   * Fully reads the InputStream and returns its whole content in a String. Takes care of closing the stream.
   *
   * @return The whole content of the InputStream
   * @throws IOException If an error occurs reading from the InputStream or if it cannot be completely read using the supplied
   *                     encoding.
   * @deprecated use {@link #inputStreamToString(InputStream, Charset)}
   */
  @Deprecated
  public static String inputStreamToString(final InputStream inputStream, final String encoding) throws IOException {
    try {
      return IOUtils.toString(inputStream, encoding);
    } finally {
      IOUtils.closeQuietly(inputStream);
    }
  }

  /**
   * Fully reads the InputStream and returns its whole content in a String. Takes care of closing the stream.
   *
   * @return The whole content of the InputStream
   * @throws IOException If an error occurs reading from the InputStream or if it cannot be completely read using the supplied
   *                     encoding.
   */
  public static String inputStreamToString(final InputStream inputStream, final Charset encoding) throws IOException {
    try {
      return IOUtils.toString(inputStream, encoding);
    } finally {
      IOUtils.closeQuietly(inputStream);
    }
  }

  public static String getJavaFriendlyProjectName(String appName) {
    // The name is lower-cased and trimmed before the replacement, so "My App " becomes "my_app".
    // Only spaces are replaced, not other whitespace.
    String projectName = appName.toLowerCase().trim();
    return projectName.replace(' ', '_');
  }

  public static boolean isMuleError(final IMarker problemMarker) throws CoreException {
    // The severity attribute is read as an Integer, and a marker without one is never a Mule
    // error.
    Integer severity = (Integer) problemMarker.getAttribute(IMarker.SEVERITY);
    String type = problemMarker.getType();
    // Only errors, not warnings, count, and only of the message-flow, Java problem or XML syntax
    // marker types.
    if (severity != null && severity.intValue() >= IMarker.SEVERITY_ERROR
            && (type.equals("org.mule.tooling.core.messageFlowError") || type.equals("org.eclipse.jdt.core.problem")
                    || type.equals("org.mule.tooling.core.xmlSyntaxError"))) {
      return true;
    }
    return false;
  }

  public static boolean hasMuleErrors(final IMuleProject muleProject) {
    boolean retVal = false;
    try {
      // Problem markers and their subtypes are searched in every resource of the project; the
      // first Mule error ends the loop.
      final IMarker[] findMarkers = muleProject.getProject()
          .findMarkers("org.eclipse.core.resources.problemmarker", true, IResource.DEPTH_INFINITE);
      for (final IMarker iMarker : findMarkers) {
        if (isMuleError(iMarker)) {
          retVal = true;
          break;
        }
      }
    } catch (final CoreException e) {
      // A failure to read the markers is logged and reported as no errors.
      MuleCorePlugin.logError("Problem retrieving errors from AnypointStudio project...", e);
    }
    return retVal;
  }

  /**
   * Retrieves the source folders of the given Java project
   *
   * @return a list of source folders within project
   */
  public static List<IResource> getProjectSourceDirectories(IProject project) {
    final List<IResource> sourceDirectories = new ArrayList<IResource>();
    SilentRunner.run(new Callable<Void>() {

      @Override
      public Void call() throws Exception {
        // Only an open project with the Java nature yields source folders here; any other project
        // gives an empty list.
        if (project.isOpen() && (project.isNatureEnabled("org.eclipse.jdt.core.javanature"))) {

          IJavaProject javaProject = JavaCore.create(project);
          // The resolved classpath, with unresolvable entries ignored, is preferred. When it is
          // empty, the raw classpath is used instead.
          IClasspathEntry[] classpathEntries = javaProject.getResolvedClasspath(true);
          classpathEntries = classpathEntries.length != 0 ? classpathEntries : javaProject.getRawClasspath();

          for (IClasspathEntry entry : classpathEntries) {
            // Only source entries are kept. Each is mapped to its workspace member, and one whose
            // folder does not exist is dropped.
            if (entry.getContentKind() == IPackageFragmentRoot.K_SOURCE) {
              IClasspathEntry resolvedClasspathEntry = JavaCore.getResolvedClasspathEntry(entry);
              String relativePath = resolvedClasspathEntry.getPath().toString();
              IResource resource = getWorkspaceRoot().findMember(relativePath);
              if (resource != null) {
                sourceDirectories.add(resource);
              }

            }
          }
        }
        return null;
      }
    }, null);
    return sourceDirectories;
  }

  public static GlobalElement retrieveGlobalElement(MuleConfiguration configuration, IMuleProject muleProject,
                                                    String configRefName) {
    // The given configuration is searched first, then every configuration of the project.
    GlobalElement result = retrieveGlobalElement(configuration, configRefName);
    if (result == null) {
      result = retrieveGlobalElement(muleProject, configRefName);
    }
    return result;
  }

  public static GlobalElement retrieveGlobalElement(MuleConfiguration muleConfiguration, String name) {
    GlobalElement returnValue = null;
    // A null configuration or name gives null. Otherwise the first global element whose "name"
    // property equals the name wins.
    if (muleConfiguration != null && name != null) {
      List<IMessageFlowEntity> globals = muleConfiguration.getGlobalEntries();
      for (IMessageFlowEntity global : globals) {
        IMessageFlowEntity value = global;
        if (value instanceof GlobalElement) {
          GlobalElement globalElement = (GlobalElement) value;
          String nameProperty = getNameProperty(globalElement);
          if (nameProperty != null && nameProperty.equals(name)) {
            returnValue = globalElement;
            break;
          }
        }
      }

    }
    return returnValue;
  }

  public static String getNameProperty(IMessageFlowNode node) {
    // Null when the node has no "name" property.
    IReadOnlyProperty nameProperty = PropertiesUtils.findPropertyByName(node, "name");
    return nameProperty != null ? nameProperty.getValue() : null;
  }

  public static GlobalElement retrieveGlobalElement(IMuleProject project, String name) {
    GlobalElement returnValue = null;
    // Configurations are searched in the cache's order, and the first match is returned.
    Collection<MuleConfiguration> muleConfigs = project.getConfigurationsCache().getConfigurations();
    if (muleConfigs != null) {
      for (MuleConfiguration config : muleConfigs) {
        returnValue = retrieveGlobalElement(config, name);
        if (returnValue != null) {
          break;
        }
      }
    }
    return returnValue;
  }

  /**
   * Returns true if the node is deprecated taking into account the project's runtime version
   */
  public static boolean isDeprecated(MessageFlowNode node, IMuleProject muleProject) {
    // Uses the project's runtime version and the definition's version-range service. A node
    // without a definition, or whose definition lacks that service, is not deprecated.
    String projectVersion = muleProject.getServerDefinition().getVersion();
    NodeDefinition nodeDefinition = node.getDefinition();
    IKnowsVersionRange deprecationService =
        nodeDefinition != null ? nodeDefinition.getService(IKnowsVersionRange.class) : null;
    return deprecationService != null ? deprecationService.isDeprecatedIn(projectVersion) : false;
  }

  /**
   * Returns true if the muleVersion is included in the given deprecation version range
   */
  public static boolean isDeprecated(VersionRange elementVersion, String muleVersion) {
    if (StringUtils.isNotEmpty(muleVersion) && elementVersion != null) {
      // Any text from the first ';' on is dropped before parsing, so "4.4.0;x" is tested as 4.4.0.
      // A blank version or a missing range gives false. A version the OSGi parser rejects throws
      // IllegalArgumentException.
      int indexOf = muleVersion.indexOf(';');
      if (indexOf != -1) {
        muleVersion = muleVersion.substring(0, indexOf);
      }
      return elementVersion.isIncluded(new Version(muleVersion));
    } else {
      return false;
    }
  }

  // Matches either name-version.ext, where the version starts at the last '-' followed by a digit,
  // or a plain name.ext, where ext is zip or jar. "mule-http-connector-1.5.0.zip" gives name
  // "mule-http-connector" and version "1.5.0"; "foo-1.0.0-SNAPSHOT.jar" gives "foo" and
  // "1.0.0-SNAPSHOT"; "foo.jar" gives "foo" and no version.
  private static final Pattern ARTIFACT_ID_PATTERN =
      Pattern.compile("([A-Za-z0-9_\\-.]+)-([0-9]+.*)\\.(zip|jar)|([A-Za-z0-9_\\-.]+)\\.(zip|jar)");

  public static final String XML_VALIDATION_BUILDER_ID = "org.eclipse.wst.validation.validationbuilder";

  public static String getArtifactIdFromFilename(String filename) {
    if (filename != null) {
      Matcher m = ARTIFACT_ID_PATTERN.matcher(filename);
      if (m.matches()) {
        // A name-and-version match fills group 1, and a plain-name match fills group 4.
        return m.group(1) != null ? m.group(1) : m.group(4);
      }
    }
    return null;
  }

  public static String getArtifactVersionFromFilename(String filename) {
    if (filename != null) {
      Matcher m = ARTIFACT_ID_PATTERN.matcher(filename);
      if (m.matches()) {
        // Group 2 is null for a plain name, so such files have no version.
        return m.group(2);
      }
    }
    return null;
  }

  private static class JarCollector extends SimpleFileVisitor<java.nio.file.Path> {

    /**
     * Filled during the walk and read after Files.walkFileTree returns.
     */
    List<java.nio.file.Path> jars = new ArrayList<java.nio.file.Path>();


    @Override
    public FileVisitResult visitFile(java.nio.file.Path file, BasicFileAttributes attrs) throws IOException {
      // Only the file name is matched against "*.jar". The walk always continues, including into
      // subfolders.
      if (JAR_PATH_MATCHER.matches(file.getFileName())) {
        jars.add(file);
      }
      return FileVisitResult.CONTINUE;
    }
  }

  public static <T> List<T> filterByType(Iterable<?> collection, Class<T> clazz) {
    ArrayList<T> result = new ArrayList<T>();
    for (Object object : collection) {
      // Null elements are skipped, and subclasses are included because the test is
      // isAssignableFrom.
      if (object != null && clazz.isAssignableFrom(object.getClass())) {
        result.add(clazz.cast(object));
      }
    }
    return result;
  }

  public static <T> List<T> filterByType(Object[] array, Class<T> clazz) {
    return filterByType(Arrays.asList(array), clazz);
  }

  public static IPath getPathFromURL(URL url) throws IOException {
    if (url != null) {
      // FileLocator turns a bundle URL into a local one. Its path part is then percent-decoded as
      // UTF-8 and stripped of any scheme before it becomes an IPath.
      URL resolvedUrl = FileLocator.resolve(url);
      if (resolvedUrl != null) {
        String path = pathDecoder(resolvedUrl.getFile(), "UTF-8");
        return Path.fromOSString(makeAbsolute(path));
      }
    }
    return null;
  }

  public static String makeAbsolute(String path) {
    try {
      URI uri = URIUtil.fromString(path);
      // A string without a scheme is returned as it is. Otherwise the scheme-specific part is
      // taken and checked again, so "file:/x/y.jar" gives "/x/y.jar" and nested schemes are
      // removed one at a time.
      if (uri.getScheme() == null) {
        return path;
      }
      return makeAbsolute(uri.getSchemeSpecificPart());
    } catch (URISyntaxException e) {
      // A string that is not a valid URI is logged and returned unchanged.
      MuleCorePlugin.logError("Failed to convert path to absolute.", e);
      return path;
    }
  }

  public static String pathDecoder(String path, String enc) throws UnsupportedEncodingException {
    boolean needToChange = false;
    int numChars = path.length();
    // Decodes %XX escapes only, grouping consecutive escapes into one byte run so that multi-byte
    // characters decode together. Unlike form decoding, '+' stays a plus.
    StringBuffer sb = new StringBuffer((numChars > 500) ? numChars / 2 : numChars);
    int i = 0;

    // An empty encoding name is refused before any decoding starts.
    if (enc.length() == 0) {
      throw new UnsupportedEncodingException("pathDecoder: Empty string enc parameter");
    }

    byte[] bytes = null;
    while (i < numChars) {
      char c = path.charAt(i);
      switch (c) {
        case '%':
          try {

            if (bytes == null)
              bytes = new byte[(numChars - i) / 3];
            int pos = 0;

            // Trace "a%20b": at i=1 the buffer gets one byte, 0x20, then i moves to 4 and c
            // becomes 'b', which ends the run. A space is appended, then 'b', giving "a b".
            while (((i + 2) < numChars) &&
                (c == '%')) {
              bytes[pos++] =
                  (byte) Integer.parseInt(path.substring(i + 1, i + 3), 16);
              i += 3;
              if (i < numChars)
                c = path.charAt(i);
            }

            // A '%' without two characters after it, as at the end of "a%2", throws
            // IllegalArgumentException. Non-hex digits throw the same exception through the catch
            // below.
            if ((i < numChars) && (c == '%'))
              throw new IllegalArgumentException(
                  "pathDecoder: Incomplete trailing escape (%) pattern");

            sb.append(new String(bytes, 0, pos, enc));
          } catch (NumberFormatException e) {
            throw new IllegalArgumentException(
                "pathDecoder: Illegal hex characters in escape (%) pattern - "
                    + e.getMessage());
          }
          needToChange = true;
          break;
        default:
          sb.append(c);
          i++;
          break;
      }
    }

    // The original string is returned when nothing was decoded.
    return (needToChange ? sb.toString() : path);
  }

  @Deprecated
  public static IClasspathEntry createClassPathEntryWithSourceAttachmentFromURL(URL url, URL sourceUrl) throws IOException {
    return ClasspathEntryUtils.createClassPathEntryWithSourceAttachmentFromURL(url, sourceUrl);
  }

  public static boolean containsWhitespace(final String value) {
    // Any character for which Character.isWhitespace is true counts; an empty string gives false.
    for (int i = 0; i < value.length(); i++) {
      if (Character.isWhitespace(value.charAt(i)))
        return true;
    }
    return false;
  }

  public static boolean equalsAny(Object o1, Object... objects) {
    // Compares with equals through List.contains, so a null o1 matches a null argument.
    return Arrays.asList(objects).contains(o1);
  }

  public static boolean equalsNone(Object o1, Object... objects) {
    return !equalsAny(o1, objects);
  }

  public static boolean isToolingPerspective() {
    // The active perspective passes when it is the built-in tooling perspective, or one
    // contributed to the toolingperspectives extension point through its perspectiveId attribute.
    IConfigurationElement[] configurationElements = Platform.getExtensionRegistry()
        .getConfigurationElementsFor("org.mule.tooling.core.toolingperspectives");
    List<String> contributedPerspectiveIds = new ArrayList<String>(configurationElements.length);
    for (IConfigurationElement configurationElement : configurationElements) {
      contributedPerspectiveIds.add(configurationElement.getAttribute("perspectiveId"));
    }
    String activePerspectiveId = getActivePerspetiveId();
    if (!TOOLING_PERSPECTIVE.equals(activePerspectiveId) && !contributedPerspectiveIds.contains(activePerspectiveId)) {
      return false;
    }
    return true;
  }


  public static String getActivePerspetiveId() {
    IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
    // Requires an active workbench window with an active page and perspective.
    IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();
    IPerspectiveDescriptor perspective = activePage.getPerspective();
    return perspective.getId();
  }


  // Glob matchers that test a bare file name, used by JarCollector and by the isJarFile, isZipFile
  // and isPomFile checks.
  private static final PathMatcher JAR_PATH_MATCHER =
      FileSystems.getDefault().getPathMatcher("glob:*.jar");
  private static final PathMatcher ZIP_PATH_MATCHER =
      FileSystems.getDefault().getPathMatcher("glob:*.zip");
  private static final PathMatcher POM_PATH_MATCHER =
      FileSystems.getDefault().getPathMatcher("glob:*.pom");


  // Set by the first getInstallationService call and reused afterwards, whatever bundle later
  // callers pass.
  private static InstallationInformationProviderService cachedInstallationService = null;

  public static DeploymentStrategy getFirstDeploymentStrategyThatApplies(List<DeploymentStrategy> deploymentStrategies,
                                                                         IMuleProject muleProject) {
    // The list's order decides: the first strategy that applies is returned, or null when none
    // does.
    for (DeploymentStrategy deploymentStrategy : deploymentStrategies) {
      if (deploymentStrategy.appliesTo(muleProject)) {
        return deploymentStrategy;
      }
    }
    return null;
  }

  public static DeploymentStrategy getDeploymentStrategy(IMuleProject muleProject) {
    // The strategies are created anew from the extension registry on each call.
    List<DeploymentStrategy> deploymentStrategies = getExtensionPointObjects("org.mule.tooling.core.deploymentStrategies",
                                                                             DeploymentStrategy.class);
    return getFirstDeploymentStrategyThatApplies(deploymentStrategies, muleProject);
  }

  public static boolean isValidURL(String url) {
    try {
      URL u = new URL(url);
      u.toURI();
      return true;
    } catch (MalformedURLException | URISyntaxException e) {
      return false;
    }
  }

  public static String getPathFromResource(IMuleProject muleProject, String selectedResource) {
    // Checked in this order: MEL script text is returned as it is, then a file found on disk or in
    // the project gives its full path, then a valid URL is returned as given. Anything else gives
    // null.
    if (muleProject == null || selectedResource == null) {
      return null;
    } else if (isScript(selectedResource)) {
      return selectedResource;
    } else {
      Optional<String> fileFullPathFromSelectedResource = getFileFullPathFromSelectedResource(selectedResource, muleProject);

      if (fileFullPathFromSelectedResource.isPresent()) {
        return fileFullPathFromSelectedResource.get();
      } else if (isValidURL(selectedResource)) {
        return selectedResource;
      }
    }
    return null;
  }

  // The URI of a resource as getPathFromResource finds it: a file found as given, in the project or in a source
  // folder gives its file: URI, a valid URL stays as given. Anything else gives null.
  public static String getURIFromResource(IMuleProject muleProject, String selectedResource) {
    if (muleProject == null || selectedResource == null) {
      return null;
    }
    Optional<String> fileFullPath = getFileFullPathFromSelectedResource(selectedResource, muleProject);
    if (fileFullPath.isPresent()) {
      return new File(fileFullPath.get()).toURI().toString();
    }
    return isValidURL(selectedResource) ? selectedResource : null;
  }

  public static Optional<String> getFileFullPathFromSelectedResource(String selectedResource, IMuleProject muleProject) {
    // A path that exists as given, whether absolute or relative to the working folder, wins first.
    File file = new File(selectedResource);
    if (file.exists()) {
      return Optional.of(file.getAbsolutePath());
    }

    try {
      // Next the name is tried relative to the project, then inside each source folder in
      // classpath order. OS paths are returned.
      IFile iFile = muleProject.getFile(selectedResource);
      if (iFile.exists()) {
        return Optional.of(iFile.getLocation().toOSString());
      }

      IProject project = muleProject.getProject();
      List<IResource> projectSourceDirectories = getProjectSourceDirectories(project);
      for (IResource resource : projectSourceDirectories) {
        if (resource instanceof IFolder) {
          final IFolder srcFolder = (IFolder) resource;
          IFile src = srcFolder.getFile(selectedResource);
          if (src.exists()) {
            return Optional.of(src.getLocation().toOSString());
          }
        }
      }

    } catch (RuntimeException e) {
      //return empty
    }

    // A runtime failure during the workspace lookups also ends here, with an empty result.
    return Optional.empty();
  }


  public static Optional<IFile> getResource(String resourceName, IMuleProject muleProject) {
    // A "classpath:" prefix is dropped so the rest can be looked up inside each source folder; the
    // first folder that holds the file wins.
    resourceName = toFileName(resourceName);
    IProject project = muleProject.getProject();
    List<IResource> projectSourceDirectories = getProjectSourceDirectories(project);
    for (IResource sourceFolder : projectSourceDirectories) {
      if (sourceFolder instanceof IFolder) {
        IFolder srcFolder = (IFolder) sourceFolder;
        IFile resource = srcFolder.getFile(resourceName);
        if (resource.exists()) {
          return Optional.ofNullable(resource);
        }
      }
    }
    return Optional.empty();
  }

  public static Optional<String> toClasspathResource(File file, IMuleProject muleProject) {
    if (file == null) {
      return Optional.empty();
    }
    File projectRootFile = getProjectRootFile(muleProject);
    String fileAbsolutePath = file.getAbsolutePath();
    String projectAbsolutePath = projectRootFile.getAbsolutePath();
    // Only files under the project root are considered. The path is made project-relative, then
    // relative to the first source folder that contains the file. With the project at "/ws/app",
    // file "/ws/app/src/main/resources/a/b.xml" and source folder src/main/resources, the result
    // is "a/b.xml".
    boolean isProjectFile = fileAbsolutePath.startsWith(projectAbsolutePath);
    if (isProjectFile) {
      IPath filePath = new Path(fileAbsolutePath.substring(projectAbsolutePath.length()));
      IProject project = muleProject.getProject();
      List<IResource> projectSourceDirectories = getProjectSourceDirectories(project);
      for (IResource sourceFolder : projectSourceDirectories) {
        if (sourceFolder instanceof IFolder) {
          IFolder localSourcefolder = (IFolder) sourceFolder;
          IPath localSourcePath = localSourcefolder.getProjectRelativePath();
          if (localSourcePath.isPrefixOf(filePath)) {
            IPath relativeFilePath = filePath.makeRelativeTo(localSourcePath);
            IFile resource = localSourcefolder.getFile(relativeFilePath);
            if (resource.exists()) {
              return Optional.of(relativeFilePath.toString());
            }
          }
        }
      }
    }
    return Optional.empty();
  }


  public static String toFileName(String resourceName) {
    // Only one leading "classpath:" is removed; other names pass unchanged.
    if (resourceName.startsWith(CLASSPATH_PREFIX)) {
      resourceName = resourceName.substring(CLASSPATH_PREFIX.length());
    }
    return resourceName;
  }

  public static List<IResource> filterResources(IMuleProject muleProject, IResourceVisitor filter) {
    final List<IResource> result = new ArrayList<IResource>();
    IProject project = muleProject.getProject();
    try {
      List<IResource> projectSourceDirectories = getProjectSourceDirectories(project);
      for (IResource resource : projectSourceDirectories) {
        if (resource instanceof IFolder) {
          final IFolder srcFolder = (IFolder) resource;
          // accept visits the folder itself and then its whole subtree, because the wrapping
          // visitor always returns true. The caller's filter decides only what is included, not
          // how far the walk descends.
          srcFolder.accept(new IResourceVisitor() {

            @Override
            public boolean visit(IResource resource) throws CoreException {
              if (filter.visit(resource)) {
                result.add(resource);
              }
              return true;
            }
          });
        }
      }
    } catch (CoreException e) {
      // A visiting failure is logged, and the resources gathered so far are returned.
      MuleCorePlugin.logError("Error while filtering resource", e);
    }
    return result;
  }

  public static boolean isScript(String selectedLocation) {
    // Blank text is never a script.
    if (StringUtils.isBlank(selectedLocation)) {
      return false;
    }
    final MELDocumentPartitioner melDocumentPartitioner = new MELDocumentPartitioner(selectedLocation);
    // The text is a script when the MEL partitioner splits it into more than one region.
    final ITypedRegion[] computePartitioning = melDocumentPartitioner.computePartitioning(0, selectedLocation.length());
    if (computePartitioning.length > 1) {
      return true;
    }
    return false;
  }

  public static String getStudioUniqueId() {
    // A random UUID, different on every call.
    return UUID.randomUUID().toString();
  }

  public static List<IServerDefinition> getEEServers() {
    List<IServerDefinition> serverDefinitions = MuleCorePlugin.getServerManager().getServerDefinitions();
    List<IServerDefinition> eeServers = new ArrayList<IServerDefinition>(serverDefinitions.size());
    // The server manager's order is kept.
    for (IServerDefinition serverDefinition : serverDefinitions) {
      if (serverDefinition.isEnterpriseRuntime()) {
        eeServers.add(serverDefinition);
      }
    }
    return eeServers;

  }

  // Custom policies run on 4.1.0 and later.
  public static List<IServerDefinition> getPolicyCapableServers() {
    List<IServerDefinition> serverDefinitions = MuleCorePlugin.getServerManager().getServerDefinitions();
    // A new list receives the matches; the server manager's list is left as it is.
    return filterServers(serverDefinitions, new ArrayList<IServerDefinition>(serverDefinitions.size()), "4.1.0");
  }

  public static List<IServerDefinition> getDomainsCapableServers() {
    List<IServerDefinition> serverDefinitions = MuleCorePlugin.getServerManager().getServerDefinitions();
    List<IServerDefinition> domainsCapableServers = new ArrayList<IServerDefinition>(serverDefinitions.size());
    return filterServers(serverDefinitions, domainsCapableServers, "3.5.0");
  }

  private static List<IServerDefinition> filterServers(List<IServerDefinition> serverDefinitions,
                                                       List<IServerDefinition> capableServers, String minVersion) {
    for (IServerDefinition serverDefinition : serverDefinitions) {
      // A server is kept when compareVersionTo is zero or above, so the minimum version itself is
      // included. Servers are appended to the list passed in, and that list is returned.
      int compareVersionTo = serverDefinition.compareVersionTo(minVersion);
      if (compareVersionTo >= 0) {
        capableServers.add(serverDefinition);
      }
    }

    return capableServers;
  }

  public static IMuleDomainProject getDomainProject(IMuleProject muleProject) throws CoreException {
    // Only applications have a domain. The result is null for other kinds and for a domain that is
    // not a workspace domain project.
    if (MuleProjectKind.APPLICATION.classifies(muleProject)) {
      IMuleApplicationProject muleApplicationProject = MuleProjectKind.APPLICATION.adapt(muleProject);
      IMuleDomain domain = muleApplicationProject.getDomain();
      if (domain instanceof IMuleDomainProject) {
        IMuleDomainProject domainProject = (IMuleDomainProject) domain;
        return domainProject;
      }
    }
    return null;
  }

  public static void cleanBuildProject(IMuleProject muleProject) throws CoreException {
    IProject project = muleProject.getProject();
    // A clean build followed by a full build, each run with a NullProgressMonitor.
    project.build(IncrementalProjectBuilder.CLEAN_BUILD, new NullProgressMonitor());
    project.build(IncrementalProjectBuilder.FULL_BUILD, new NullProgressMonitor());
  }

  public static IResource getSourceFolderContainer(IProject project, String filePath) {
    // The first source folder holding a file whose path ends with the text is returned, or null
    // when none does.
    List<IResource> projectSourceDirectories = getProjectSourceDirectories(project);
    for (IResource sourceFolder : projectSourceDirectories) {
      File includedFile = retrieveResourceFromFolder(sourceFolder, filePath);
      if (includedFile != null) {
        return sourceFolder;
      }
    }
    return null;
  }

  public static File retrieveResourceFromFolder(IResource sourceFolder, String filePath) {
    // Every file below the folder is listed, whatever its extension. The match is a plain text
    // suffix of the absolute path, not a match of whole path segments.
    final Collection<File> files = FileUtils.listFiles(sourceFolder.getLocation().toFile(), null, true);
    for (File file : files) {
      if (file.getAbsolutePath().endsWith(filePath)) {
        return file;
      }
    }
    return null;
  }

  public static String generateRelativePath(IProject project, IResource resource) {
    return generateRelativePath(project, resource.getLocation().toOSString());
  }

  public static String generateRelativePath(IProject project, String path) {
    String relativePath = "";
    // Folders are tried in this order: a source folder, then src/main/mule, then mappings. The
    // result is an empty string when none of them holds the file.
    IResource sourceFolderContainer = getSourceFolderContainer(project, path);
    if (sourceFolderContainer != null) {
      relativePath = generateRelativePath(path, sourceFolderContainer);
    } else {
      IFolder appFolder = project.getFolder("src/main/mule");
      if (appFolder != null && appFolder.exists() && retrieveResourceFromFolder(appFolder, path) != null) {
        relativePath = generateRelativePath(path, appFolder);
      } else {
        IFolder mappingsFolder = project.getFolder("mappings");
        if (mappingsFolder != null && mappingsFolder.exists() && (retrieveResourceFromFolder(mappingsFolder, path) != null)) {
          relativePath = generateRelativePath(path, mappingsFolder);
        }
      }
    }
    return relativePath;
  }

  /**
   * Returns the real relative path, that is, everything after the source folder (source folder excluded).
   */
  private static String generateRelativePath(String resourcePath, IResource sourceFolderContainer) {
    String sourceFolderPath = sourceFolderContainer.getLocation().toOSString();
    // Cuts off the folder location and the separator after it: folder "/ws/app/src/main/resources"
    // and path "/ws/app/src/main/resources/a/b.xml" give "a/b.xml". The path must start with the
    // folder location.
    return resourcePath.substring(sourceFolderPath.length() + 1);
  }


  // True when any of the values is null; with no arguments the result is false.
  public static boolean isAnyNull(Object... values) {
    for (Object value : values) {
      if (value == null) {
        return true;
      }
    }
    return false;
  }

  public static boolean areNotBlank(String... strings) {
    // Null, empty and whitespace-only strings fail; with no arguments the result is true.
    for (String string : strings) {
      if (StringUtils.isBlank(string)) {
        return false;
      }
    }
    return true;
  }

  public static Authenticator getCurrentAuthenticator() {
    try {
      // A security manager can refuse access to the default authenticator; that case is logged and
      // gives null.
      return Authenticator.getDefault();
    } catch (SecurityException e) {
      MuleCorePlugin.logError("Could not retrieve current authenticator", e);
      return null;
    }
  }

  public static InstallationInformationProviderService getInstallationService(Bundle bundle) {
    if (cachedInstallationService == null) {
      // When no installation service is registered, the DEFAULT one is cached instead, so the
      // lookup happens only once.
      ServiceReference<?> reference =
          bundle.getBundleContext().getServiceReference(InstallationInformationProviderService.class.getName());
      cachedInstallationService =
          reference != null ? (InstallationInformationProviderService) bundle.getBundleContext().getService(reference)
              : InstallationInformationProviderService.DEFAULT;
    }
    return cachedInstallationService;
  }

  public static String readInputStreamContent(InputStream stream) {
    // try-with-resources to avoid resource leak
    try (Scanner s = new Scanner(stream)) {
      // The "\\A" delimiter matches only at the start of input, so the single token is the whole
      // stream, and an empty stream gives "". The Scanner uses the platform charset and closes the
      // stream.
      s.useDelimiter("\\A");
      return s.hasNext() ? s.next() : "";
    }
  }

  public static int lastIndexOfRegex(String str, String regex) {
    int lastIndex = -1;
    Matcher matcher = Pattern.compile(regex).matcher(str);
    // Keeps the start of the last match found. Matches do not overlap, and -1 means there were
    // none. For "a.b.c" and "\\." the result is 3.
    while (matcher.find()) {
      lastIndex = matcher.start();
    }
    return lastIndex;
  }

  public static int lastIndexOfRegex(String str, String regex, int fromIndex) {
    // Only matches lying wholly before fromIndex are found, because the text is cut there first.
    return CoreUtils.lastIndexOfRegex(str.substring(0, fromIndex), regex);
  }

  public static boolean belongToSameVisibilityScope(MuleConfiguration aMuleConfig, MuleConfiguration anotherMuleConfig) {
    // Scopes are compared ignoring case.
    return aMuleConfig.getScope().equalsIgnoreCase(anotherMuleConfig.getScope());
  }

  /**
   * Returns true if the url is remote
   */
  public static boolean isRemoteUrl(String url) {
    try {
      URI uri = new URI(url);
      String scheme = uri.getScheme();
      String host = uri.getHost();
      if (scheme != null && scheme.startsWith("http") && (StringUtils.isNotBlank(host))) {
        return true;
      } else {
        return false;
      }
    } catch (URISyntaxException e) {
      return false;
    }
  }

  public static String getGA(MuleModule module) {
    // Delegates to MavenUtils, with the plugin dependency built from the module id.
    return MavenUtils.getGA(MavenUtils.getPluginDependency(module.getId()));
  }

  public static boolean isInTargetLocation(IMuleProject project, IResource resource) {
    // The target folder is the Java project's path plus "target", so "/app/target/classes/x.class"
    // lies inside it.
    IPath targetLocation = project.getJavaProject().getPath().append("target");
    return targetLocation.isPrefixOf(resource.getFullPath());
  }

  public static void addNaturesToProjectDescription(IProjectDescription description, String... natureIds) {
    String[] ids = description.getNatureIds();
    // The new ids go first and the existing ones after them; ids already present are not looked
    // for. Only the description object changes, and it takes effect once it is set on the project.
    String[] newIds = new String[ids.length + natureIds.length];
    System.arraycopy(ids, 0, newIds, natureIds.length, ids.length);

    for (int i = 0; i < natureIds.length; i++) {
      newIds[i] = natureIds[i];
    }
    description.setNatureIds(newIds);
  }

  public static void addBuilderToDescription(IProjectDescription desc, String builderId) {
    ICommand[] commands = desc.getBuildSpec();

    // The new builder is appended, so it runs after the existing ones. The build spec is replaced
    // on the description only.
    ICommand[] newCommands = new ICommand[commands.length + 1];
    System.arraycopy(commands, 0, newCommands, 0, commands.length);

    ICommand command = desc.newCommand();
    command.setBuilderName(builderId);
    newCommands[newCommands.length - 1] = command;
    desc.setBuildSpec(newCommands);
  }

  public static File getFileInLocalRepo(final MavenDependency dependency) {
    // The local Maven repository root plus the dependency's repository layout path, joined with
    // the platform separator. The file need not exist.
    return new File(MavenCore.getM2repoPath() + File.separator
        + MavenResourceUtils.getRepositoryPath(dependency, File.separator));
  }

  public static Optional<File> fromClassPathResource(String filePath, IMuleProject muleProject) {
    Optional<File> result = Optional.empty();
    IProject project = muleProject.getProject();
    List<IResource> projectSourceDirectories = getProjectSourceDirectories(project);
    // Source folders are tried in classpath order, and the first that holds the path gives its raw
    // file system location.
    for (IResource sourceFolder : projectSourceDirectories) {
      if (sourceFolder instanceof IFolder) {
        IFolder localSourcefolder = (IFolder) sourceFolder;
        IFile file = localSourcefolder.getFile(filePath);
        if (file.exists()) {
          result = Optional.of(file.getRawLocation().toFile());
          break;
        }
      }
    }
    return result;
  }

  public static File pathToFile(String filePath, IMuleProject project) {
    return pathToFile(filePath, project, true);
  }

  public static File pathToFile(String filePath, IMuleProject project, boolean fail) {
    File file = null;
    // Tried in this order: the path as given, then relative to the project location, then inside
    // the source folders. The first readable hit wins.
    List<PathStrategy> strategies = Lists
        .newArrayList(new AbsolutePathStrategy(), new RelativePathStrategy(), new SourceDirPathStrategy());

    for (PathStrategy strategy : strategies) {
      Optional<File> maybeFile = strategy.getFile(filePath, project);
      if (maybeFile.isPresent()) {
        file = maybeFile.get();
        break;
      }
    }

    // When fail is set, a path that no strategy finds throws IllegalArgumentException; otherwise
    // null is returned.
    if (file != null) {
      return file;
    } else if (fail) {
      throw new IllegalArgumentException("File " + filePath + " does not exist or is not readable");
    }
    return null;
  }

  // One way of turning a path into an existing file; an empty Optional means this way did not find
  // it.
  interface PathStrategy {

    Optional<File> getFile(String filePath, IMuleProject project);

  }

  private static class AbsolutePathStrategy implements PathStrategy {

    @Override
    public Optional<File> getFile(String filePath, IMuleProject project) {
      File file = new File(filePath);

      // The file must exist and be readable; a folder also passes.
      if (file.exists() && file.canRead()) {
        return Optional.of(file);
      }

      return Optional.empty();
    }
  }

  private static class RelativePathStrategy implements PathStrategy {

    @Override
    public Optional<File> getFile(String filePath, IMuleProject project) {
      // The path is resolved against the project's location on disk.
      File file = new File(project.getLocation().toFile(), filePath);

      if (file.exists() && file.canRead()) {
        return Optional.of(file);
      }

      return Optional.empty();
    }
  }

  private static class SourceDirPathStrategy implements PathStrategy {

    @Override
    public Optional<File> getFile(String filePath, IMuleProject muleProject) {
      // Looks the path up in the source folders, allowing a "classpath:" prefix, and returns the
      // raw location of the file found.
      Optional<IFile> resource = CoreUtils.getResource(filePath, muleProject);

      return resource.map(res -> res.getRawLocation().toFile());
    }
  }

  public static boolean isJarFile(File file) {
    // Null, missing files and folders give false, and the name must end in ".jar".
    if (file != null && file.isFile() && JAR_PATH_MATCHER.matches(file.toPath().getFileName())) {
      return true;
    }
    return false;
  }

  public static boolean isZipFile(File file) {
    if (file.isFile() && ZIP_PATH_MATCHER.matches(file.toPath().getFileName())) {
      return true;
    }
    return false;
  }

  public static boolean isPomFile(File file) {
    if (file.isFile() && POM_PATH_MATCHER.matches(file.toPath().getFileName())) {
      return true;
    }
    return false;
  }

  /**
   * Verifies if an {@link ExternalContributionMuleModule} is defined in a {@link IMuleProjectModel Project Model}.
   * 
   * @param extension extension to search.
   * @param projectModel project model with the definition of all project dependencies.
   * @return {@code TRUE} if the extension is contained in the project model, {@code FALSE} otherwise.
   */
  public static boolean isExternalContributionDefinedInProjectModel(ExternalContributionMuleModule extension,
                                                                    IMuleProjectModel projectModel) {
    MuleExtension muleExtension = getMuleExtensionFromModule(extension);
    // Matches on the qualifier, which getMuleExtensionFromModule sets to the module id; the name
    // and scope play no part.
    return projectModel.getMuleExtensions().stream().anyMatch(each -> muleExtension.getQualifier().equals(each.getQualifier()));
  }

  public static LoginManager getLoginManager() {
    return EclipseContextHelper.createFromStudioContext(LoginManagerFactory.class).getLoginManager();
  }

  public static boolean isAPIClassifier(String classifier) {
    return IMuleResources.API_CLASSIFIERS.contains(classifier);
  }

  public static boolean isDwLibraryClassifier(String classifier) {
    if (classifier != null && "dw-library".contains(classifier)) {
      return true;
    }
    return false;
  }

  public static boolean isAsyncAPIClassifier(String classifier) {
    if (classifier != null && IMuleResources.ASYNC_API_CLASSIFIERS.contains(classifier)) {
      return true;
    }
    return false;
  }

  public static boolean isAnyAPITypeClassifier(String classifier) {
    // True for either an API classifier or an async API classifier. A null classifier fails the
    // first test and goes on to the async check.
    if ((classifier != null && isAPIClassifier(classifier)) || isAsyncAPIClassifier(classifier)) {
      return true;
    }
    return false;
  }

  public static final String ASYNC_API_DEPENDENCY_SUPPORTED_RUNTIME = "4.6.0";

  public static boolean isRuntimeCompatibleWithAsyncAPI(List<MavenDependency> dependencies, IServerDefinition serverDefinition) {
    // Only dependencies that have a classifier are considered. If any has "evented-api", the
    // runtime must be 4.6.0 or above. With no such dependency, or an empty list, any runtime is
    // compatible.
    boolean someDependencyIsAsyncApi =
        dependencies.stream().map(MavenCoordinates::getClassifier)
            .filter(Optional::isPresent).map(Optional::get)
            .anyMatch(type -> type.equals("evented-api"));
    return someDependencyIsAsyncApi ? serverDefinition.compareVersionTo(ASYNC_API_DEPENDENCY_SUPPORTED_RUNTIME) >= 0 : true;
  }

  public static void updateFieldInMuleArtifactJson(File filePath, String field, Object newValue) throws IOException {
    JSONObject jsonObject;
    // The whole file is read into a JSONObject before it is opened for writing, because opening
    // the FileWriter empties the file.
    try (FileReader fileReader = new FileReader(filePath)) {
      JSONTokener tokener = new JSONTokener(fileReader);
      jsonObject = new JSONObject(tokener);
    }
    // put replaces any existing value of the field, and the whole object is written back with an
    // indent of four.
    jsonObject.put(field, newValue);
    try (FileWriter fileWriter = new FileWriter(filePath)) {
      fileWriter.write(jsonObject.toString(4));
    }
  }

  public static Optional<Object> getValueInMuleArtifact(File filePath, String field) {
    // A missing file, a folder, a read or parse failure (which is logged) or an absent field all
    // give an empty result.
    if (filePath.exists() && !filePath.isDirectory()) {
      try (FileReader fileReader = new FileReader(filePath)) {
        JSONTokener tokener = new JSONTokener(fileReader);
        JSONObject jsonObject = new JSONObject(tokener);
        if (jsonObject.has(field)) {
          return Optional.ofNullable(jsonObject.get(field));
        }
      } catch (Exception e) {
        MuleCorePlugin.logError("Error trying to read the mule-artifact.json file.", e);
      }
    }
    return Optional.empty();
  }

  /**
   * Copies a folder's contents into the destination folder, or a file into the destination folder (when that is an
   * existing folder) or to the destination path.
   */
  public static void copyFiles(File source, File destination) throws IOException {
    if (source.isDirectory()) {
      FileUtils.copyDirectory(source, destination);
    } else if (destination.isDirectory()) {
      FileUtils.copyFileToDirectory(source, destination);
    } else {
      FileUtils.copyFile(source, destination);
    }
  }

  /**
   * Deletes the folder and everything in it; a failure is logged.
   */
  public static void removeDirectory(File directory) {
    try {
      FileUtils.deleteDirectory(directory);
    } catch (IOException e) {
      MuleCorePlugin.logWarning("Could not remove the folder " + directory, e);
    }
  }

  /**
   * An archive of the current export format carries META-INF/mule_export.properties.
   */
  public static boolean isNewExport(java.nio.file.FileSystem archive) {
    return Files.exists(archive.getPath("/META-INF/mule_export.properties"));
  }

  /**
   * Makes the imported Java project a Mule project of the runtime (its nature, its model, its runtime container).
   */
  public static IMuleProject createImportedMuleProject(IProgressMonitor monitor, IJavaProject javaProject, String runtimeId)
      throws CoreException {
    // Runs in this order: the Mule nature is added, the project model is created with the runtime
    // id, the runtime container is set on the classpath, and the workspace is refreshed.
    MuleRuntime.addMuleNature(javaProject.getProject());
    IMuleProject muleProject = MuleRuntime.createMuleProject(javaProject,
                                                             org.mule.tooling.core.impl.model.DefaultInitializationData.create()
                                                                 .setRuntimeId(runtimeId));
    MuleRuntime.configureMuleProjectClasspath(muleProject, runtimeId);
    javaProject.getProject().refreshLocal(IResource.DEPTH_INFINITE, monitor);
    return muleProject;
  }

  /**
   * The Mule project of the workspace project of that name; null when it is none.
   */
  public static IMuleProject getMuleProject(String projectName) {
    IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
    return project.isAccessible() ? MuleRuntime.create(project) : null;
  }

  /**
   * The schema (XSD) an external contribution ships at its namespace file path; null when it has none.
   */
  public static File getSchemaFileFromExternalContribution(ExternalContributionMuleModule module) {
    String schemaPath = module.getContributionNamespaceFile();
    if (StringUtils.isBlank(schemaPath)) {
      return null;
    }
    try {
      java.net.URL schema = module.getResource(schemaPath);
      // Only a schema reached through a file: URL becomes a File; one inside an archive, or one
      // not found, gives null.
      return schema != null && "file".equals(schema.getProtocol()) ? new File(schema.toURI()) : null;
    } catch (IOException | java.net.URISyntaxException e) {
      MuleCorePlugin.logWarning("Could not find the schema " + schemaPath + " of " + module.getName(), e);
      return null;
    }
  }

  /**
   * Copies the libraries (with their dependencies) of the project's external contributions into lib/ of the folder.
   */
  public static List<File> copyExternalContributionsLibraries(IMuleProject muleProject, File projectFolder) throws CoreException {
    List<File> copied = new ArrayList<File>();
    // lib is created only when a library file is actually copied.
    File libFolder = new File(projectFolder, "lib");
    for (ExternalContributionMuleModule module : getExternalContributionModulesInProject(muleProject)) {
      try {
        for (String library : getExternalContributionsLibsWithDependenciesAsString(module)) {
          File source = new File(library);
          // Entries that are not plain files are skipped. A library whose name was already copied
          // is overwritten and listed again.
          if (source.isFile()) {
            libFolder.mkdirs();
            FileUtils.copyFileToDirectory(source, libFolder);
            copied.add(new File(libFolder, source.getName()));
          }
        }
      } catch (IOException e) {
        // The first IOException stops the whole copy as a CoreException, and the files already
        // copied stay.
        throw new CoreException(MuleCorePlugin.createStatus(IStatus.ERROR, "Could not copy the libraries of " + module.getName(), e));
      }
    }
    return copied;
  }

  /**
   * The log4j configuration files of the project's resources folder, log4j2 before log4j.
   */
  public static IFile[] getLog4jPropertiesFilesFrom(IMuleProject muleProject) {
    List<IFile> files = new ArrayList<IFile>();
    IFolder resources = muleProject.getMuleResourcesFolder();
    // Only files that exist are returned, in the fixed order of the three names.
    for (String name : new String[] {IMuleResources.LOG4J2_FILE, IMuleResources.LOG4J_FILE, IMuleResources.LOG4J_PROPERTIES_FILE}) {
      IFile file = resources.getFile(name);
      if (file.exists()) {
        files.add(file);
      }
    }
    return files.toArray(new IFile[files.size()]);
  }

  /**
   * The folders of a custom policy project: src/main/policy, the test folders and target.
   */
  public static void prepareMuleCustomPolicyProjectFolders(IProject project) throws CoreException {
    File projectFolder = project.getLocation().toFile();
    // mkdirs creates src and src/main along the way; no src/main/java folder is made.
    createIfNotExists(new File(projectFolder, "src/main/policy"));
    createIfNotExists(new File(projectFolder, "src/test/" + JAVA));
    createIfNotExists(new File(projectFolder, "src/test/" + RESOURCES));
    createIfNotExists(new File(projectFolder, "target"));
    project.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
  }

  /**
   * A version as one number, each of its first three parts weighted 100, 10 and 1 after cutting it at its first
   * "-": "3.9.1" gives 391, "4.1.5-SNAPSHOT" 415; fewer than three parts give 0.
   */
  public static int getVersionNumber(String version) {
    // Trace "4.6.0-SNAPSHOT": the parts are "4", "6" and "0-SNAPSHOT", and the third is cut to
    // "0", giving 400 + 60 + 0 = 460. Parts after the third are ignored, and a non-numeric part
    // throws NumberFormatException.
    String[] parts = version.split("\\.");
    if (parts.length < 3) {
      return 0;
    }
    int number = 0;
    int weight = 100;
    for (int i = 0; i < 3; i++) {
      String part = parts[i].contains("-") ? parts[i].substring(0, parts[i].indexOf("-")) : parts[i];
      number += weight * Integer.parseInt(part);
      weight /= 10;
    }
    return number;
  }

  /**
   * The first of the named entries that the zip holds, in the order given; null when it holds none.
   */
  public static ZipEntry searchForEntry(ZipFile zipFile, List<String> entryNames) {
    for (String entryName : entryNames) {
      ZipEntry entry = zipFile.getEntry(entryName);
      if (entry != null) {
        return entry;
      }
    }
    return null;
  }

  /**
   * A file of the given name in the system's temporary folder, inside a folder named by the prefix when there is
   * one (created when missing).
   */
  public static File getTempFile(Optional<String> folderPrefix, String fileName) {
    File folder = new File(System.getProperty("java.io.tmpdir"));
    if (folderPrefix.isPresent()) {
      folder = new File(folder, folderPrefix.get());
      // mkdirs does nothing when the folder exists, and the file itself is not created.
      folder.mkdirs();
    }
    return new File(folder, fileName);
  }

  /**
   * Whether the marker is an error in a custom policy project, which stops the policy's launch.
   */
  public static boolean isPolicyError(IMarker marker) throws CoreException {
    IProject project = marker.getResource().getProject();
    // A marker without a severity counts as info. isOpen is checked before hasNature, which throws
    // for a closed project.
    return marker.getAttribute(IMarker.SEVERITY, IMarker.SEVERITY_INFO) == IMarker.SEVERITY_ERROR && project.isOpen()
        && project.hasNature(MuleCustomPolicyNature.NATURE_ID);
  }

  /** Writes the object as XML (its class's XStream annotations applied) into the file, in UTF-8. */
  public static void writeXStream(Object object, File file) throws IOException {
    XStream xstream = new XStream();
    // The annotations of the object's class set the aliases, so the reader must process the same
    // classes to read the file back.
    xstream.processAnnotations(object.getClass());
    try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
      xstream.toXML(object, writer);
    }
  }

  /**
   * Reads an object written by {@link #writeXStream}: its classes are found through the class loader, and the types
   * given (with their annotations' aliases) and the project's own model types are the ones it may hold.
   */
  public static Object readXStream(File file, ClassLoader classLoader, Class<?>... types) throws IOException {
    XStream xstream = new XStream();
    // XStream looks up the classes named in the XML through this class loader.
    xstream.setClassLoader(classLoader);
    xstream.processAnnotations(types);
    // Any type not allowed is rejected; the allowed ones are the types given and every class under
    // the org.mule packages.
    xstream.allowTypes(types);
    xstream.allowTypesByWildcard(new String[] {"org.mule.**"});
    try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
      // The reader decodes as UTF-8, matching writeXStream.
      return xstream.fromXML(reader);
    }
  }
}
