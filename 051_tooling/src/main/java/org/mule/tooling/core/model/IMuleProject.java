package org.mule.tooling.core.model;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observer;
import java.util.function.Consumer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaModelException;
import org.mule.tooling.core.cache.IMuleConfigurationsCache;
import org.mule.tooling.core.io.EditingScope;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.module.ExternalContributionMuleModule;
import org.mule.tooling.core.module.IMuleModuleManager;
import org.mule.tooling.core.runtime.server.ISchemaLocationLookup;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.model.project.IMuleProjectModel;
import org.mule.tooling.model.project.MuleExtension;

/**
 * Represents an agnostic Mule project, which:
 * <ul>
 * <li>Has access to services to manage the domain model of the project </li>
 * <li>Has access to common project resources</li>
 * </ul>
 */
public interface IMuleProject extends IMavenRepositoriesProvider {

  /**
   * Property keys for change notifications about the project's name and declared extensions.
   */
  public static final String PROP_NAME = "name";
  public static final String PROP_EXTENSIONS = "extensions";

  /**
   * IFolder and IFile are Eclipse resource handles and can refer to resources that do not exist
   * yet. Check exists() or isAccessible() before reading.
   */
  IFolder getNorleLioFolder();


  /**
   * @return project kind
   */
  MuleProjectKind<?> getKind();

  /**
   * @return Maven coordinates
   */
  MavenDependency getProjectDependency();

  /**
   * @return state of model
   */
  ProjectModelState getProjectModelState();

  /**
   * @return the Eclipse Java support abstraction of this project
   */
  IJavaProject getJavaProject();

  IProject getProject();


  /**
   * Checks whether this project is accessible.
   * 
   * @see IProject#isAccessible()
   */
  boolean isAccessible();


  IMuleConfigurationsCache getConfigurationsCache();


  IMuleModuleManager getModuleManager();

  /**
   * Overloads taking an EditingScope resolve the module manager or resources folder for that
   * scope.
   */
  IMuleModuleManager getModuleManager(EditingScope editingScope);

  IFolder getMuleResourcesFolder();

  IFolder getMuleResourcesFolder(EditingScope editingScope);

  IFolder getMuleAppsFolder();

  /**
   * The environment variables a launch passes to the runtime; projects keep none in their descriptor, so the map
   * is new and empty unless a kind of project overrides it.
   */
  default Map<String, String> getEnvironmentVariables() {
    return new HashMap<String, String>();
  }

  /**
   * The folder of the data mappings (mappings/).
   */
  default IFolder getDataMappingsFolder() {
    return getProject().getFolder("mappings");
  }

  /**
   * The folder of the application's artifacts: its deployment descriptor and properties (src/main/app).
   */
  default IFolder getApplicationArtifactsFolder() {
    return getProject().getFolder("src/main/app");
  }

  IFolder getTargetFolder();

  IFolder getProjectRootFolder();

  IFile getMuleProjectDescriptorFile();

  IFile getMuleArtifactFile();

  IMuleProjectModel getMuleProjectModel();



  /**
   * Saves current changes resultant from operations done using the model API provided by
   * {@link #getMuleProjectModel()}.
   * 
   * @throws CoreException
   */
  void save() throws CoreException;

  // Some utilities
  /**
   * Resolves the path to the specified folder within the project
   * 
   * @param path
   * @return the folder
   */
  IFolder getFolder(String path);

  /**
   * Return the underlying folder, if it exists in the filesystem
   *
   * @param create if true, create if path does not exist
   * @return the file representing the folder
   */
  File getFolder(String path, boolean create);

  /**
   * Resolves the path to the specified file within the project
   * 
   * @param path
   * @return the file
   */
  IFile getFile(String path);

  /**
   * Same lookup as getFile(String), taking a path object.
   */
  IFile getFile(IPath path);

  /**
   * Resolves the path to the project root directory
   * 
   * @return
   */
  IPath getLocation();


  IFile getClasspathFile();

  IFile getProjectFile();


  //
  // methods to manage project configuration
  //
  String getName();

  /**
   * Label and description have setters; the name has none here.
   */
  String getLabel();

  void setLabel(String label);

  String getDescription();

  void setDescription(String description);

  String getRuntimeId();

  void changeRuntime(String id) throws CoreException;

  IServerDefinition getServerDefinition();

  /**
   * @return the Mule extensions declared in the pom
   */
  List<MuleExtension> getDeclaredExtensions();


  /**
   * Return the maven dependencies defined in the pom file of this project.
   * 
   * @return the list of maven dependencies of this project
   */
  List<MavenDependency> getDeclaredDependencies();

  /**
   * Adds a new dependency in POM as an extension
   * 
   * @param muleModule
   * @throws CoreException
   */
  void addMuleExtension(ExternalContributionMuleModule muleModule) throws CoreException;

  /**
   * Adds a new TEST dependency in POM as an extension
   *
   * @param muleModule
   * @throws CoreException
   */
  void addMuleTestExtension(ExternalContributionMuleModule muleModule) throws CoreException;


  /**
   * Removes a dependency as an extension from the POM
   * 
   * @param muleModule
   * @throws CoreException
   */
  void removeMuleExtension(ExternalContributionMuleModule muleModule) throws CoreException;

  /**
   * Observers are java.util.Observer instances. Remove each added observer with deleteObserver so
   * the project does not keep it alive.
   */
  void addObserver(Observer observer);

  void deleteObserver(Observer observer);

  /**
   * Overloads without a monitor or depth use whatever defaults the implementation picks.
   */
  void refresh();

  void refresh(IProgressMonitor monitor);

  /**
   *
   * @param monitor The progress monitor
   * @param depth one of IResource.DEPTH_ZERO, IResource.DEPTH_ONE or IResource.DEPTH_INFINITE.
   */
  void refresh(IProgressMonitor monitor, int depth);


  /**
   * The visitor has overloads only for domain and application projects; connector projects have
   * none.
   */
  void accept(IMuleProjectVisitor visitor);


  /**
   * Modifies the raw classpath of the project.
   *
   * @param modifier amends the list of classpath entries
   * @param monitor the progress monitor
   * @throws org.eclipse.jdt.core.JavaModelException
   */
  void modifyClasspath(Consumer<List<IClasspathEntry>> modifier, IProgressMonitor monitor) throws JavaModelException;


  public ISchemaLocationLookup getSchemaLocationLookup();

  <T extends IMuleProjectComponent> T getProjectComponent(Class<T> type);

}
