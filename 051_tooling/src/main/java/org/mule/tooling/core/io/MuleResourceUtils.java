package org.mule.tooling.core.io;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.net.URI;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.XMLEvent;

import org.apache.commons.io.ByteOrderMark;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.input.BOMInputStream;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;
import org.apache.velocity.exception.VelocityException;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.builder.TransformerUtils;
import org.mule.tooling.core.builder.messageflow.FlowToMuleTransformer;
import org.mule.tooling.core.generator.FlowTransformerContext;
import org.mule.tooling.core.impl.model.ProjectInitializationData;
import org.mule.tooling.core.m2.PomMuleProjectModel;
import org.mule.tooling.core.model.IMuleApplicationProject;
import org.mule.tooling.core.model.IMuleDomain;
import org.mule.tooling.core.model.IMuleDomainProject;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.MuleProjectKind;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.core.utils.ProjectStructureContributionManager;
import org.mule.tooling.core.xml.XmlFactoryUtils;
import org.mule.tooling.model.messageflow.GlobalElement;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.project.EmptyProjectDescriptor;
import org.mule.tooling.model.project.IMuleProjectModel;
import org.mule.tooling.model.project.MulePolicyProjectDescriptor;
import org.mule.tooling.model.project.MuleProjectDescriptor;
import org.mule.tooling.utils.InMemoryFile;
import org.mule.tooling.utils.Pair;
import org.w3c.dom.Document;

/**
 * Provides useful methods to operate over Mule related resources
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class MuleResourceUtils {

  private static final int BUFFER = 2048;
  private static final List<String> BLOCK_LIST = Arrays.asList(".DS_Store");
  private static List<IPath> MULE_CONFIG_PATHS = Arrays.asList(IMuleResources.MULE_APP_FOLDER_PATH, IMuleResources.MULE_DOMAIN_FOLDER_PATH, IMuleResources.MULE_RESOURCES_FOLDER_PATH, IMuleResources.MULE_TEST_RESOURCES_FOLDER_PATH);
  public static final String MULE_CONFIG_ROOT_ELEMENT = "mule";
  public static final String MULE_DOMAIN_ROOT_ELEMENT = "domain:mule-domain";

  // Must stay volatile: without it the unsynchronized read in getMuleConfigPaths could see the
  // reference before the list contents are visible.
  private static volatile List<IPath> muleConfigPaths;
  private static Object lock = new Object();
  // This factory is not namespace aware, so a start element's local part keeps its prefix (for
  // example "mule:flow"). Callers either strip it with isEffectivelyElement or compare against the
  // prefixed name.
  private static XMLInputFactory inputFactory = getInputFactory();
  private static DocumentBuilderFactory documentBuilderFactory = XmlFactoryUtils.createSecureDocumentBuilderFactory(factory -> factory.setNamespaceAware(true));

  /**
   * Verifies if the given resource is a Mule Configuration File
   * 
   * Valid files are all XML files located in ${app}/src/main/mule and ${domain}/src/main/mule folders
   * 
   * @param resource
   * @param rootElement expected file root element
   * @return
   */
  public static boolean isConfigFile(IResource resource, String rootElement) {
    // if it's in a valid location and is and XML File let's check it's a Mule Config File
    if (resource instanceof IFile) {
      IFile resourceFile = (IFile) resource;
      String fileExtension = resource.getFileExtension();
      if (fileExtension != null && fileExtension.equals("xml")) {
        if (isApplicationTypesFile(resource)) {
          // We exclude the application-types.xml
          return false;
        }

        if (isDesignInfoFile(resource)) {
          // We exclude the design-info.json
          return false;
        }
        
        // If the file is not in a valid location let's dismiss it
        if (!isRightLocated(resourceFile)) {
          return false;
        }
        if (!resourceFile.exists()) {
          return false;
        }
        // An out-of-sync file is rejected before getContents(), which fails for resources not in
        // sync with the file system.
        if (!resourceFile.isSynchronized(IResource.DEPTH_ZERO)) {
          return false;
        }
        // Check the file for the expected root element
        try (InputStream contents = resourceFile.getContents()) {
          XMLEventReader eventReader = inputFactory.createXMLEventReader(contents);
          while (eventReader.hasNext()) {
            XMLEvent event = eventReader.nextEvent();
            if (event.isStartElement()) {
              String localPart = event.asStartElement().getName().getLocalPart();
              // Only the first start element, the document root, decides the result; the rest of
              // the file is not read.
              return isEffectivelyElement(rootElement, localPart);
            }
          }
          return false;
        } catch (XMLStreamException e) {
          return false;
        } catch (CoreException | IOException e) {
          MuleCorePlugin.logError("Error opening resource " + resource.getName(), e);
          return false;
        }
      } else {
        return false;
      }
    } else {
      return false;
    }
  }

  /**
   * Verifies if the resource belongs the path given by {@link IMuleResources#MULE_RESOURCES_FOLDER_PATH}
   * 
   * @param resource a non null resource
   * @return true when the resource path includes the {@link IMuleResources#MULE_RESOURCES_FOLDER_PATH} path
   */
  public static boolean isResource(IResource resource) {
    IPath projectRelativePath = resource.getProjectRelativePath();
    return IMuleResources.MULE_RESOURCES_FOLDER_PATH.isPrefixOf(projectRelativePath);
  }

  /**
   * Verifies if the resource is an application-types.xml file in the path given by {@link IMuleResources#MULE_RESOURCES_FOLDER_PATH} or
   * {@link IMuleResources#MULE_APP_FOLDER_PATH}
   * 
   * @param resource a non null resource
   * @return true when its application-types.xml, otherwise false
   */
  public static boolean isApplicationTypesFile(IResource resource) {
    IPath projectRelativePath = resource.getProjectRelativePath();
    if ("application-types.xml".equals(resource.getName())
        && (IMuleResources.MULE_RESOURCES_FOLDER_PATH.isPrefixOf(projectRelativePath) ||
            IMuleResources.MULE_APP_FOLDER_PATH.isPrefixOf(projectRelativePath))) {
      return true;
    }
    return false;
  }

  /**
   * Verifies if the resource is an design-info.json file in the path given by {@link IMuleResources#MULE_TEST_RESOURCES_FOLDER_PATH}
   * 
   * @param resource a non null resource
   * @return true when its design-info.json, otherwise false
   */
  public static boolean isDesignInfoFile(IResource resource) {
    IPath projectRelativePath = resource.getProjectRelativePath();
    if ("design-info.json".equals(resource.getName())
        && IMuleResources.MULE_TEST_RESOURCES_FOLDER_PATH.isPrefixOf(projectRelativePath)) {
      return true;
    }
    return false;
  }

  // Only the text after the last colon is compared on both sides. Example: rootElement
  // "domain:mule-domain" and localPart "mule-domain" both reduce to "mule-domain" and match.
  // "mule:flow" and "flow" also match, so the namespace itself is never checked.
  private static boolean isEffectivelyElement(String rootElement, String localPart) {
    // Compares both names ignoring any namespace prefix.
    // Name can be like: mule:flow, flow or __FLOW
    int lastIndexOfColonInElementName = rootElement.lastIndexOf(':');
    int lastIndexOfColonInLocalPart = localPart.lastIndexOf(':');
    return localPart.substring(lastIndexOfColonInLocalPart == -1 ? 0 : lastIndexOfColonInLocalPart + 1)
        .equals(rootElement.substring(lastIndexOfColonInElementName == -1 ? 0 : lastIndexOfColonInElementName + 1));
  }
  
  public static boolean isBegginingOfMuleConfigFile(String localPart) {
    if (isEffectivelyElement(MULE_CONFIG_ROOT_ELEMENT, localPart) ||
        isEffectivelyElement(MULE_DOMAIN_ROOT_ELEMENT, localPart)) {
      return true;
    }
    return false;
  }

  /**
   * Verifies if the given resource is a Mule Configuration File
   * 
   * Valid files are all XML files located in ${app}/src/main/mule and ${domain}/src/main/mule folders whose root element
   * is the one expected for the kind of the containing project (domain or application).
   * 
   * @param resource
   * @return
   */
  public static boolean isConfigFile(IResource resource){
	// The expected root element follows the containing project's kind. If the kind cannot be
	// determined, the application root element is used.
	String rootElementName;
	try {
		rootElementName = MuleProjectKind.DOMAIN.classifies(resource.getProject()) 
				? MuleProjectKind.DOMAIN.getXmlRootNodeName() 
				: MuleProjectKind.APPLICATION.getXmlRootNodeName();
	} catch (CoreException e) {
		MuleCorePlugin.logError("Error while determining the nature of resource " + resource.getName(), e);
		rootElementName = MuleProjectKind.APPLICATION.getXmlRootNodeName();
	}
	return isConfigFile(resource, rootElementName);
  }
  
  private static XMLInputFactory getInputFactory()
  {
    XMLInputFactory newFactory = XMLInputFactory.newFactory();
    newFactory.setProperty( XMLInputFactory.IS_NAMESPACE_AWARE, Boolean.FALSE );
    newFactory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE );
    return newFactory;
  }

  /**
   * Verifies if the given resource location is inside the {@link #MULE_CONFIG_PATHS default} or defined by contributions paths
   * 
   * @return a boolean indicating if the location is right
   */
  public static boolean isRightLocated(IResource resource) {
    boolean rightLocated = false;
    IPath projectRelativePath = resource.getProjectRelativePath();
    // if it's in a valid location let's return true
    List<IPath> muleConfigPaths = getMuleConfigPaths();
    for (IPath path : muleConfigPaths) {
      if (path.isPrefixOf(projectRelativePath)) {
        rightLocated = true;
        break;
      }
    }
    return rightLocated;
  }

  /**
   * Verifies if the given resource is inside the {@link #MULE_CONFIG_PATHS default} location
   * 
   * @return a boolean indicating if the resource location is right
   */
  public static boolean belongsToDefaultMulePaths(IFile file) {
    boolean belongs = false;
    String filePath = file.getProjectRelativePath().toString();
    List<IPath> contributionsPaths = getDefaultMuleConfigPaths();
    for (IPath path : contributionsPaths) {
      if (filePath.startsWith(path.toString())) {
        belongs = true;
        break;
      }
    }
    return belongs;
  }

  /**
   *
   * @return a list with default Mule configuration paths
   */
  private static List<IPath> getDefaultMuleConfigPaths() {
    // A fresh ArrayList is required because getMuleConfigPaths appends contribution folders to the
    // result. The Arrays.asList backing MULE_CONFIG_PATHS is fixed size and would reject add.
    return new ArrayList<>(MULE_CONFIG_PATHS);
  }

  /**
   *
   * @return a list with all Mule configuration paths
   */
  public static List<IPath> getMuleConfigPaths() {

    // Double-checked lazy init: the volatile field is read once into a local, so the fast path
    // costs one volatile read and the method returns the same list it checked. The list is built
    // once per JVM; contributions registered after the first call are never added.
    List<IPath> result = muleConfigPaths;

    if (result == null) {
      synchronized (lock) {
        result = muleConfigPaths;
        if (result == null) {
          List<IPath> configPaths = getDefaultMuleConfigPaths();
    
          Collection<ProjectStructureContribution> contributions = ProjectStructureContributionManager.getDefault().getContributions();
          for (ProjectStructureContribution contribution : contributions) {
            if (contribution.acceptsMuleConfigFiles())
              configPaths.add(new Path(contribution.getFolderPath()));
          }
          result = configPaths;
          muleConfigPaths = configPaths;
        }
      }
    }

    return result;
  }

  /**
   * Create the content of a file from a given string
   * 
   * @param content body of the file
   * @param fileToBeCreated destination file
   * 
   * @throws CoreException if fails to create the file
   */
  public static void createFromExample(String content, IFile fileToBeCreated) throws CoreException {

    InputStream input = null;
    try {
      input = new ByteArrayInputStream(content.getBytes());
      if (fileToBeCreated.exists()) {
        // FORCE overwrites the file even when it is out of sync with the file system.
        // content.getBytes() uses the platform default charset.
        fileToBeCreated.setContents(input, IResource.FORCE, new NullProgressMonitor());
      } else {
        fileToBeCreated.create(input, true, null);
      }
    } finally {
      IOUtils.closeQuietly(input);
    }
  }

  /**
   * Converts a {@link IFile} instance into a {@link MulePolicyProjectDescriptor} instance
   * 
   * @param muleProjectResource where the policy description is
   * @return a valid {@link MulePolicyProjectDescriptor} instance
   * @throws CoreException if the conversion fails
   */
  public static MulePolicyProjectDescriptor loadMulePolicyProject(IFile muleProjectResource) throws CoreException {
    InputStream fileInputStream = null;
    try {
      JAXBContext context = JAXBContext.newInstance(new Class[] {MulePolicyProjectDescriptor.class});
      Unmarshaller unmarshaller = context.createUnmarshaller();
      // The descriptor is read from the file store at the resource's location, not through the
      // workspace's getContents().
      fileInputStream = EFS.getStore(muleProjectResource.getLocationURI()).openInputStream(EFS.NONE, null);
      MulePolicyProjectDescriptor unmarshalled = (MulePolicyProjectDescriptor) unmarshaller.unmarshal(fileInputStream);
      return unmarshalled;
    } catch (JAXBException e) {
      throw new CoreException(MuleCorePlugin.createStatus(IStatus.ERROR, e.getMessage(), e));
    } finally {
      IOUtils.closeQuietly(fileInputStream);
    }
  }

  /**
   * Load the in-memory representation of a Mule policy project
   * 
   * @param muleProjectInputStream
   * @return the in-memory representation of a mule policy
   */
  public static MulePolicyProjectDescriptor loadMulePolicyProject(InputStream muleProjectInputStream) {

    try {
      JAXBContext context = JAXBContext.newInstance(new Class[] {MulePolicyProjectDescriptor.class});
      Unmarshaller unmarshaller = context.createUnmarshaller();
      MulePolicyProjectDescriptor unmarshalled = (MulePolicyProjectDescriptor) unmarshaller.unmarshal(muleProjectInputStream);
      return unmarshalled;
    } catch (JAXBException e) {
      MuleCorePlugin.logError("Error trying to load mule policy form project xml", e);
    }
    return null;
  }

  /**
   * Load the in-memory representation of a Mule project based on project resources
   * 
   * @param project
   * @return the project model for the project
   */
  public static ProjectModelLoadingResult loadMuleProjectModel(IProject project, ProjectInitializationData initData) {
    // Lookup order: a pom.xml known to the workspace gives a definitive model. A pom.xml only
    // present on disk, a mule-project.xml, or neither gives a transitory model.
    IFile modelFile = project.getFile("pom.xml");
    try {
      if (modelFile.exists()) {
        return ProjectModelLoadingResult.createDefinitive(PomMuleProjectModel.create(modelFile, initData));
      } else {
        IPath location = modelFile.getLocation();
        File file = location != null ? location.toFile() : null;
        if (file != null && file.exists())
          return ProjectModelLoadingResult.createTransitory(PomMuleProjectModel.create(file, initData));

        IFile muleProject = project.getFile("mule-project.xml");
        IPath muleProjectLocation = muleProject != null ? muleProject.getLocation() : null;
        File muleProjectFile = muleProjectLocation != null ? muleProjectLocation.toFile() : null;
        if (muleProjectFile != null && muleProjectFile.exists()) {
          try (InputStream contents =  new FileInputStream(muleProjectFile)) {
            return ProjectModelLoadingResult.createTransitory(loadMuleProjectModel(contents));
          }
        } else {
          return ProjectModelLoadingResult.createTransitory(EmptyProjectDescriptor.instance());
        }
      }
    } catch (IOException e1) {
      throw new IllegalStateException("Model file not readable for project: " + project, e1);
    }
  }
  
  /**
   * Loads a project model from a file
   * 
   * @param muleProjectFile
   * @return a {@link IMuleProjectModel} instance
   */
  public static IMuleProjectModel loadMuleProjectModel(File muleProjectFile) throws IOException {

    return PomMuleProjectModel.create(InMemoryFile.createInMemoryFile(muleProjectFile));
  }

  /**
   * Load the in-memory representation of a Mule project based on project resources
   * 
   * @param inputStream of the mule-project.xml file
   * @return the {@link IMuleProjectModel} for the project
   */
  @Deprecated
  private static IMuleProjectModel loadMuleProjectModel(InputStream inputStream) {

    try {
      JAXBContext context = JAXBContext.newInstance(new Class[] {MuleProjectDescriptor.class});
      Unmarshaller unmarshaller = context.createUnmarshaller();
      MuleProjectDescriptor unmarshalled = (MuleProjectDescriptor) unmarshaller.unmarshal(inputStream);
      return unmarshalled;
    } catch (JAXBException e) {
      MuleCorePlugin.logError("Error trying to load mule project form project xml", e);
    }
    return null;
  }

  /**
   * Retrieves a new file name free of extension, based on the given file.
   * 
   * @param resource
   * @return
   */
  public static String getCleanFileName(IFile resource) {

    String flowFilename = resource.getName();
    // Example: "flow.xml" gives "flow", "a.b.xml" gives "a.b", and a name with no dot is returned
    // whole.
    int index = flowFilename.lastIndexOf('.') != -1 ? flowFilename.lastIndexOf('.') : flowFilename.length();
    return flowFilename.substring(0, index);
  }

  /**
   * Compares to IFiles for object equality.
   * 
   * @param file
   * @param editorFile
   * @return
   */
  public static boolean isSameFile(IFile file, IFile editorFile) {

    return file.equals(editorFile);
  }

  /**
   * A message flow file: the diagram of a configuration, named after it with the "mflow" extension.
   */
  public static boolean isMessageFlow(IFile file) {
    return "mflow".equalsIgnoreCase(file.getFileExtension());
  }

  /**
   * A message flow belongs to the configuration of its project that has the same name before the extension.
   */
  public static boolean belongToSameConfig(IFile flowFile, IFile configFile) {
    return flowFile.getProject().equals(configFile.getProject())
        && getCleanFileName(flowFile).equals(getCleanFileName(configFile));
  }

  /**
   * The configuration file a message flow file draws: the project's configuration of the same
   * name. Any other file, or a flow without such a configuration, is its own configuration.
   */
  public static IFile getConfigFileFromFlowFile(IMuleProject muleProject, IFile flowFile) throws CoreException {
    if (isMessageFlow(flowFile)) {
      for (IFile configFile : muleProject.getConfigurationsCache().getConfigurationResources()) {
        if (belongToSameConfig(flowFile, configFile)) {
          return configFile;
        }
      }
    }
    return flowFile;
  }

  /**
   * Writes a configuration edited outside its editor back to its file: the model is generated
   * as Mule XML and replaces the file's contents.
   */
  public static void updateXmlFileFromMuleConfig(IMuleProject muleProject, MuleConfiguration muleConfiguration) throws CoreException {
    IFile configFile = muleProject.getConfigurationsCache().getConfigurationFile(muleConfiguration);
    FlowTransformerContext context = new FlowToMuleTransformer()
        .transform(muleProject, muleConfiguration, muleProject.getServerDefinition().getSchemaLocationlookup());
    saveOrUpdate(configFile, TransformerUtils.getInputStream(context.getDocument()));
  }

  /**
   * Generates a {@link Document} representation of a given XML configuration {@link IFile}
   * 
   * @param resource
   * @return
   */
  public static Document getDocument(IFile resource) {
    IFile resourceAsFile = resource;

    Document muleDoc = null;
    try (InputStream contents = resourceAsFile.getContents()) {
      // A stream reporting no available bytes is treated as an empty document, and no parse is
      // attempted.
      if (contents.available() == 0) {
        // empty document... early bird escape! ;-)
        return null;
      }

      // This builder is namespace aware, but getNodeName still returns the qualified name with any
      // prefix. isBegginingOfMuleConfigFile compares it without the prefix.
      DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
      muleDoc = documentBuilder.parse(contents);

      if (muleDoc == null) {
        return null;
      }

      String rootNodeName = muleDoc.getFirstChild().getNodeName();
      if (isBegginingOfMuleConfigFile(rootNodeName)) {
        return muleDoc;
      } else {
        return null;
      }

    } catch (Exception e) {
      MuleCorePlugin.logError("Error opening resource " + resource + " as XML document", e);
      return null;
    }
  }

  /**
   * Retrieves the list of flags that were set on a given IResourceDelta
   * 
   * @param delta
   * @return
   */
  public static List<String> getResourceDeltaFlags(IResourceDelta delta) {

    List<String> translatedFlags = new ArrayList<>();
    // Each declared constant of IResourceDelta is used as a bit mask. Its name is reported when
    // any of its bits is set in the delta's flags, so a delta can yield several names. Static
    // fields ignore the object passed to get.
    Field[] declaredFields = IResourceDelta.class.getDeclaredFields();
    for (Field field : declaredFields) {
      int flagMatch = 0;
      try {
        flagMatch = delta.getFlags() & ((Integer) field.get(IResourceDelta.class)).intValue();
      } catch (Exception e) {
        e.printStackTrace();
      }
      if (flagMatch != 0) {
        translatedFlags.add(field.getName());
      }

    }
    return translatedFlags;
  }

  /**
   * Compresses the given directory and its subdirectories into a ZIP file
   * 
   * @param directory The directory to compress
   * @param destZipFile the ZIP file where the directory is going to be compacted
   * @throws IOException when the file can not be zipped
   */
  public static void zipDirectory(File directory, File destZipFile) throws IOException {
    try (ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(destZipFile)))) {
      addFiles(directory, "", out);
    }
  }

  private static void addFiles(File baseFile, String zipEntryPath, ZipOutputStream out) throws IOException {
    String files[] = baseFile.list();
    ZipEntry entry;
    for (String filePath : files) {
      File file = new File(baseFile, filePath);
      String entryName = formEntryName(zipEntryPath, filePath);
      if (file.isDirectory()) {
        // A trailing "/" marks a directory entry in the zip format.
        entry = new ZipEntry(entryName + "/");
        out.putNextEntry(entry);
        addFiles(file, entryName, out);
      } else {
        writeFileToZip(out, entryName, file);
      }
    }
  }

  // Top-level entries get no leading slash. Example: "" and "a.xml" give "a.xml"; "src" and
  // "a.xml" give "src/a.xml".
  private static String formEntryName(String zipEntryPath, String filePath) {
    String entryName;
    if (StringUtils.isNotBlank(zipEntryPath))
      entryName = zipEntryPath + "/" + filePath;
    else
      entryName = filePath;
    return entryName;
  }

  private static void writeFileToZip(ZipOutputStream out, String entryName, File file) throws IOException {
    byte data[] = new byte[BUFFER];
    try (BufferedInputStream origin = new BufferedInputStream(new FileInputStream(file), BUFFER)) {
      ZipEntry entry = new ZipEntry(entryName);
      out.putNextEntry(entry);
      int count;
      while ((count = origin.read(data, 0, BUFFER)) != -1) {
        out.write(data, 0, count);
      }
    }
  }

  /**
   * Zips the given project
   * 
   * @param project represents the mule project that will be exported
   * @return The file that contains the packaged application
   * @throws IOException
   * @throws CoreException
   */
  public static File zipProject(IProject project) throws IOException, CoreException {

    File temporalZipPath = createTemporalZipPath(project);

    zipProject(project, temporalZipPath);
    return temporalZipPath;
  }

  /**
   * Zips the given project
   * 
   * @param project represents the mule project that will be exported. This project should be open and builded.
   * @param destinationFile destination File where to place the result
   * @throws IOException
   * @throws CoreException
   */
  private static void zipProject(IProject project,final File destinationFile) throws IOException, CoreException {

    Map<String, String> env = new HashMap<String, String>();
    env.put("create", "true");
    // The "jar:" scheme opens the zip file system provider, and "create"="true" lets it create the
    // archive when it doesn't exist.
    URI zipFileUri = URI.create("jar:" + destinationFile.toURI().toString());
    // We need to assure the project is in sync with the filesystem
    project.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
    // The old archive is deleted first. Opening an existing file would add entries to it instead
    // of starting from an empty archive.
    Files.deleteIfExists(Paths.get(destinationFile.getAbsolutePath()));

    try (FileSystem zipfs = FileSystems.newFileSystem(zipFileUri, env)) {
      final java.nio.file.Path rootPath = zipfs.getPath("/");
      Files.createDirectories(rootPath);

      // Java output folder of the project, which is left out of the zip
      final IPath outputLocation = project.getLocation().append(JavaCore.create(project).getOutputLocation().removeFirstSegments(1));
      final String projectName = project.getName();

      project.accept(new IResourceVisitor() {

        @Override
        public boolean visit(IResource resource) throws CoreException {

          boolean isContainer = resource instanceof IContainer;
          boolean isOutputLocation = (outputLocation.equals(resource.getLocation()));
          boolean shouldInclude = shouldBeIncluded(resource);
          if (!isOutputLocation && shouldInclude) {
            try {
              if (isContainer) {
                // Every entry lives under a top folder named after the project. createDirectory,
                // not createDirectories, is enough because the visitor reaches each container,
                // starting with the project itself, before its members.
                IPath path = new org.eclipse.core.runtime.Path(projectName).append(resource.getProjectRelativePath());
                java.nio.file.Path folderPathInZip = rootPath.resolveSibling(path.toString());
                Files.createDirectory(folderPathInZip);
              } else {
                String projectRelativePath = resource.getProjectRelativePath().toString();
                // Example: "src/main/mule/a.xml" gives "/src/main/mule", and "pom.xml" gives "",
                // which puts the file directly in the project folder.
                String projectRelativeParentPath = projectRelativePath.contains("/") ? ("/" + projectRelativePath.substring(0, projectRelativePath.lastIndexOf('/'))) : "";
                String resourceAbsolutePath = resource.getLocation().toString();

                java.nio.file.Path basePath = rootPath.resolveSibling(projectName + projectRelativeParentPath);
                MuleResourceUtils.copy(resourceAbsolutePath, resource.getName(), basePath);
              }
            } catch (IOException e) {
              throw new CoreException(new Status(IStatus.ERROR, "org.mule.tooling.core", e.getMessage(), e));
            }
          }

          // Avoid iterating over the output location
          if (isContainer && !isOutputLocation) {
            return true;
          } else {
            return false;
          }
        }

        // Names in BLOCK_LIST are skipped. A blocked folder is still descended into; only the
        // folder entry itself is left out.
        private boolean shouldBeIncluded(IResource resource) {
          return !BLOCK_LIST.contains(resource.getName());
        }
      }, IResource.DEPTH_INFINITE, IContainer.INCLUDE_HIDDEN);
    }
  }

  /**
   * Creates an empty random directory and returns a file where the mule application can be zipped.
   * <p>
   * The created temporal path is: <br/>
   * [random_id]/[muleProjectName].jar
   * </p>
   * 
   * @param muleProject
   * @return returns an empty temporal path where the given mule project can be zipped.
   */
  public static File createTemporalZipPath(IProject muleProject) {
    String name = muleProject.getName();
    return createTemporalZipPath(name);
  }

  /**
   * Creates an empty random directory and returns a file where the mule application can be zipped.
   * <p>
   * The created temporal path is: <br/>
   * [random_id]/[name].jar
   * </p>
   * 
   * @param name used to name the jar file
   * @return returns an empty temporal path where the given mule project can be zipped.
   */
  public static File createTemporalZipPath(String name) {
    File baseExportTempDir = createRandomTemporalDirectory();
    // ".jar" is appended only when the name doesn't already end with it.
    return new File(baseExportTempDir, (name.endsWith(".jar") ? name : name + ".jar"));
  }

  /**
   * Creates an empty random temporal directory
   * 
   * @return an empty temporal directory
   */
  public static File createRandomTemporalDirectory() {
    File baseExportTempDir = new File(SystemUtils.getJavaIoTmpDir(), UUID.randomUUID().toString());

    // if the directory no exist
    if (!baseExportTempDir.exists()) {
      baseExportTempDir.mkdirs();
    }

    // deleteOnExit removes the directory at JVM exit only if it is empty by then.
    baseExportTempDir.deleteOnExit();
    return baseExportTempDir;
  }

  public static void copy(String filePath, String fileName, java.nio.file.Path basePath) throws IOException {
    FileSystem fileSystem = basePath.getFileSystem();
    java.nio.file.Path sourcePath = Paths.get(filePath);
    java.nio.file.Path destPath = fileSystem.getPath(basePath.toString(), fileName);
    Files.copy(sourcePath, destPath, StandardCopyOption.REPLACE_EXISTING);
  }

  public static void copyMembers(IContainer folder, java.nio.file.Path basePath) throws CoreException, IOException {
    for (IResource member : folder.members()) {
      // Files.copy on a folder creates only the empty folder. Its contents come from the calls
      // below. Children are copied more than once (here and again by the recursive call), so
      // REPLACE_EXISTING keeps the repeats from failing.
      copy(member.getLocation().toString(), member.getName(), basePath);
      if (member instanceof IFolder) {
        for (IResource subMember : ((IFolder) member).members()) {
          java.nio.file.Path subBasePath = basePath.resolve(member.getName());
          copy(subMember.getLocation().toString(), subMember.getName(), subBasePath);
        }
        copyMembers((IFolder) member, basePath.resolve(member.getName()));
      }
    }
  }

  /**
   * Checks if the passed connector name is a global element of the non default domain project of the passed application project.
   *
   * @return true if the domain project of the application defines a global element with the given name otherwise false
   */
  public static boolean checkConnectorBelongsToDomain(IMuleProject mavenMuleProject, String machineName) throws CoreException {
    boolean connectorBelongsToDomain = false;
    if (MuleProjectKind.APPLICATION.classifies(mavenMuleProject)) {
      IMuleApplicationProject projectApp = (IMuleApplicationProject) MuleProjectKind.APPLICATION.adapt(mavenMuleProject);
      if (!projectApp.hasDefaultDomain() && projectApp.getDomain() != null) {
        IMuleDomain domain = projectApp.getDomain();
        if (domain instanceof IMuleDomainProject) {
          GlobalElement domainGlobalElement =
              CoreUtils.retrieveGlobalElement((IMuleDomainProject) domain, machineName);
          if (domainGlobalElement != null)
            connectorBelongsToDomain = true;
        }
      }
    }
    return connectorBelongsToDomain;
  }

  /**
   * Verify if the passed text is a valid domain project name. A valid domain project name has alphanumeric characters and a few special characters.
   * 
   * @param text to be verified
   * @return true if the passed text is a valid domain project name otherwise false
   */
  public static boolean isValidDomainName(String text) {
    // One or more letters, digits, "_", "-" or ".". Example: "my-domain_1.0" passes; an empty
    // string fails.
    return text.matches("[a-zA-Z0-9_\\-.]+");
  }

  /**
   * Creates a file in the specified project and folder.
   * 
   * @param project the project in which the file will be created.
   * @param exchangeFolder the folder in which the file will be created.
   * @param file URL to the file that will be created in the project.
   * @param name of the file that will be created.
   * @throws CoreException if the resource was not able to be created in the project.
   */
  public static void createFile(IProject project, IFolder exchangeFolder, URL file, String name) throws CoreException {
    // The stream is closed before the native fallback runs, which reopens the URL itself.
    try (InputStream contents = file.openStream()) {
      exchangeFolder.getFile(name).create(contents, true, null);
    } catch (CoreException | IOException e) {
      try {
        // When workspace creation fails, the file is written straight to disk and the folder is
        // refreshed. Only a failure of that fallback reaches the caller.
        MuleCorePlugin.logWarning(MessageFormat.format("Falling back to creating {0} in {1} natively due to: {2}: {3}", file, project, e.getClass().getName(), e.getMessage()));
        createFileNatively(project, exchangeFolder, name, file);
      } catch (IOException nested) {
        String errorMsg =
            MessageFormat.format("There was an error creating {0} in {1} natively due to: {2}: {3}", file, project, nested.getClass().getName(), nested.getMessage());
        throw new CoreException(MuleCorePlugin.createStatus(IStatus.ERROR, errorMsg, nested));
      }
    }
  }

  /**
   * Creates a file in the specified project and folder.
   * 
   * @param project THe project in which the file will be created
   * @param exchangeFolder the folder in which the file will be created
   * @param content the content that thile file will have.
   * @param name the name of the file that will be created.
   * @throws CoreException when the file can not be created.
   */
  public static void createFile(IProject project, IFolder exchangeFolder, String content, String name) throws CoreException {
    try {
      exchangeFolder.getFile(name).create(new ByteArrayInputStream(content.getBytes()), true, null);
    } catch (CoreException nested) {
      try {
        MuleCorePlugin.logWarning(MessageFormat.format("Falling back to creating file in {0} natively due to: {1}: {2}", project, nested.getClass().getName(), nested.getMessage()));
        createFileNatively(project, exchangeFolder, name, content);
      } catch (IOException nestedNested) {
        String errorMsg =
            MessageFormat.format("There was an error creating file in {0} natively due to: {1}: {2}", project, nestedNested.getClass().getName(), nestedNested.getMessage());
        throw new CoreException(MuleCorePlugin.createStatus(IStatus.ERROR, errorMsg, nestedNested));
      }
    }
  }

  public static void createFile(IFolder folder, String fileName, InputStream content) throws CoreException {
    IFile file = folder.getFile(fileName);
    file.create(content, true, null);
  }

  public static void create(IResource resource) throws CoreException {
    if (resource != null && !resource.exists()) {
      // Missing parents are created first, recursively. A project has the workspace root as
      // parent, which exists, so recursion stops there.
      if (!resource.getParent().exists()) {
        create(resource.getParent());
      }
      switch (resource.getType()) {
        case IResource.FILE:
          ((IFile) resource).create(new ByteArrayInputStream(new byte[0]), true, null);
          break;
        case IResource.FOLDER:
          ((IFolder) resource).create(IResource.NONE, true, null);
          break;
        case IResource.PROJECT:
          ((IProject) resource).create(null);
          ((IProject) resource).open(null);
          break;
      }
    }
  }

  /**
   * Save the input stream to a file
   * 
   * @param file
   * @param in
   * @throws CoreException
   */
  public static void saveOrUpdate(final IFile file, final InputStream in) throws CoreException {
    if (file.exists()) {
      // force=true writes even when out of sync; keepHistory=false records no local history.
      file.setContents(in, true, false, null);
    } else {
      file.create(in, true, null);
    }
  }

  /** Creates the file natively using text content. */
  public static void createFileNatively(IProject project, IFolder exchangeFolder, String name, String content) throws IOException, CoreException {
    try {
      //resolve the destination file
      IPath folderPath = exchangeFolder.getFullPath();
      // getFullPath() starts with the project name. Example: "/proj/exchange" drops "proj" and is
      // appended to the project's location on disk.
      File folderFile = project.getLocation().append(folderPath.removeFirstSegments(1)).toFile();
      folderFile.mkdirs();
      File destinationFile = new File(folderFile, name);

      //write the file natively
      try (final FileOutputStream fileOutputStream = new FileOutputStream(destinationFile)) {
        IOUtils.copy(new ByteArrayInputStream(content.getBytes()), fileOutputStream);
      }

    } finally {
      //although an exception was thrown and the file may or may not have been created, a refresh is required so the file is shown if it was.
      exchangeFolder.refreshLocal(1, null);
    }
  }

  /** Creates the file natively. */
  public static void createFileNatively(IProject project, IFolder exchangeFolder, String name, URL file) throws IOException, CoreException {
    try (InputStream contents = file.openStream()) {
      //resolve the destination file
      IPath folderPath = exchangeFolder.getFullPath();
      File folderFile = project.getLocation().append(folderPath.removeFirstSegments(1)).toFile();
      folderFile.mkdirs();
      File destinationFile = new File(folderFile, name);

      //write the file natively
      Files.copy(contents, destinationFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
    } finally {
      //although an exception was thrown and the file may or may not have been created, a refresh is required so the file is shown if it was.
      exchangeFolder.refreshLocal(1, null);
    }
  }

  /**
   * Executes a Velocity template given by a {@link Reader} writing the result to the provided {@link Writer} with the appropriate contextKeyValues for the context.
   * 
   * @param templateReader the {@link Reader} to the template.
   * @param targetWriter the {@link Writer} that will contain the materialized template.
   * @param contextKeyValues the key and values that will be part of the context, given as consecutive key, value pairs. Keys must be Strings; the
   *        value can be any object, and will be placed on the corresponding variable.
   * @throws IOException
   */
  public static void executeVelocityTemplate(ClassLoader classLoader, Reader templateReader, Writer targetWriter, Object... contextKeyValues) throws IOException {

    // Velocity is initialized and evaluated with the given class loader as the thread context
    // loader. The finally block restores the previous loader even when init or evaluation throws.
    final ClassLoader oldClassloader = Thread.currentThread().getContextClassLoader();
    Thread.currentThread().setContextClassLoader(classLoader);

    try {
      try {
        Velocity.init();
      } catch (Exception e) {
        throw new VelocityException(e);
      }

      VelocityContext context = new VelocityContext();
      //set up the contextKeyValues
      //even indexes are keys to be used
      //odd indexes are values to be placed
      for (int i = 0, j = 1; j < contextKeyValues.length; i += 2, j += 2) {
        if (!(contextKeyValues[i] instanceof String)) {
          throw new IllegalArgumentException(MessageFormat.format("Keys passed to this method must be Strings, offending parameter at index {0} with value {1}", i, contextKeyValues[i]));
        } else {
          context.put((String) contextKeyValues[i], (Object) contextKeyValues[j]);
        }
      }
      // Velocity.evaluate reports failure through its return value, which is turned into an
      // exception here.
      boolean evaluate = Velocity.evaluate(context, targetWriter, "velocity rendering", templateReader);
      if (!evaluate) {
        throw new VelocityException("Evaluation of the template failed.");
      }
    } finally {
      Thread.currentThread().setContextClassLoader(oldClassloader);
    }
  }

  public static long getLastModificationTimeStamp(IJavaProject javaProject) throws CoreException {
    IClasspathEntry[] rawClasspath = javaProject.getRawClasspath();
    Set<IPath> filteredLocations = new HashSet<>();
    for (IClasspathEntry entry : rawClasspath) {
      IPath outputLocation = entry.getOutputLocation();
      if (outputLocation != null) {
        filteredLocations.add(outputLocation);
      }
    }
    // Besides each entry's own output folder, the project output folder, .settings and target are
    // skipped, so their changes don't count as modifications.
    filteredLocations.add(javaProject.getOutputLocation());
    filteredLocations.add(javaProject.getProject().getFile(".settings").getFullPath());
    filteredLocations.add(javaProject.getProject().getFile("target").getFullPath());

    return getLastModificationTimeStamp(javaProject.getProject(), filteredLocations, 0L);
  }

  private static long getLastModificationTimeStamp(IContainer container, Set<IPath> filteredLocations, long max) throws CoreException {
    // Matching is on workspace full paths, so a filtered folder such as "/proj/target" excludes
    // its whole subtree.
    if (filteredLocations.contains(container.getFullPath())) {
      return max;
    }

    final IResource[] members = container.members();

    if (members == null || members.length == 0) {
      return max;
    }

    for (IResource member : members) {
      long val;
      if (member instanceof IContainer) {
        IContainer datamapperWorkingDirectory = (IContainer) member;
        val = getLastModificationTimeStamp(datamapperWorkingDirectory, filteredLocations, max);
      } else {
        // A NULL_STAMP is mapped to -1 so a vanished file can never raise the maximum. Since max
        // starts at 0, a project with no counted files yields 0.
        val = member.getLocalTimeStamp();
        if (val == IResource.NULL_STAMP) {
          // if we get a NULL_STAMP, the resource seems not to exist anymore.
          // so we don't count this stamp
          val = -1;
        }
      }

      max = Math.max(val, max);
    }

    return max;
  }

  /**
   * extract the api reference of the "apikit:config" element.
   * 
   * @param file Mule configuration xml file
   * @return the "raml" or "api" attribute value, or an empty string when not found
   */
  public static String getConfigApi(IResource file) {
    IFile resourceFile = (IFile) file;
    String val = "";    
    InputStream contents = null;
    try {
      contents = resourceFile.getContents();
      XMLEventReader eventReader = inputFactory.createXMLEventReader(contents);
      while (eventReader.hasNext()) {
        XMLEvent event = eventReader.nextEvent();
        if (event.isStartElement()) {
          String localPart = event.asStartElement().getName().getLocalPart();
          // With the non-namespace-aware factory, this matches only the literal prefix "apikit";
          // the same element under another prefix is not found.
          if (localPart.equals("apikit:config")) {
            // "raml" wins over "api" when both are present. orElse evaluates the "api" lookup even
            // when "raml" exists. If the element has neither attribute, an empty string is
            // returned.
            Attribute ramlAttribute = Optional.ofNullable(event.asStartElement().getAttributeByName(new QName("raml")))
                                              .orElse(event.asStartElement().getAttributeByName(new QName("api")));
            return ramlAttribute != null ? ramlAttribute.getValue() : "";
          }
        }
      }

    } catch (XMLStreamException e) {
      // unparseable content, an empty value is returned
    } catch (CoreException e) {
     MuleCorePlugin.logError("Error opening resource " + file.getName(), e);
    } finally {
      if (contents != null) {
        try {
          contents.close();
        } catch (IOException e) {
          MuleCorePlugin.logError("Failed to close InputStream " + file.getName(), e);
          e.printStackTrace();
        }
      }
    }
    return val;
  }

  /**
   * extract name & version of the "api-platform-gw:api" element
   * 
   * @param file Mule configuration xml file
   * @return the api name and version, or null when not found
   */
  public static Pair<String,String> getApiName(IResource file) {
    IFile resourceFile = (IFile) file;
    Pair<String,String> val = null;
    InputStream contents = null;
    try {
      contents = resourceFile.getContents();
      XMLEventReader eventReader = inputFactory.createXMLEventReader(contents);
      while (eventReader.hasNext()) {
        XMLEvent event = eventReader.nextEvent();
        if (event.isStartElement()) {
          String localPart = event.asStartElement().getName().getLocalPart();
          if (localPart.equals("api-platform-gw:api")) {
            Attribute attribute1 = event.asStartElement().getAttributeByName(new QName("apiName"));
            Attribute attribute2 = event.asStartElement().getAttributeByName(new QName("version"));
            // The first "api-platform-gw:api" element ends the scan. A missing attribute becomes
            // an empty string in the pair; null is returned only when no such element exists or
            // the file can't be read.
            return new Pair<>(attribute1 != null ? attribute1.getValue() : "", attribute2 != null ? attribute2.getValue() : "");
          }
        }
      }

    } catch (CoreException | XMLStreamException e) {
      MuleCorePlugin.logError("Error opening resource " + file.getName(), e);
      e.printStackTrace();
    } finally {
      if (contents != null) {
        try {
          contents.close();
        } catch (IOException e) {
          MuleCorePlugin.logError("Failed to close InputStream " + file.getName(), e);
          e.printStackTrace();
        }
      }
    }
    return val;
  }
  
  /**
   * Unzip it
   * 
   * @param zipFile input zip file
   * @param output zip file output folder
   * @throws IOException
   */
  public static void unzip(java.nio.file.Path zipFile, java.nio.file.Path output) throws IOException {
      try (final ZipFile zinZip = new ZipFile(zipFile.toFile())) {
         Enumeration<? extends ZipEntry> entries = zinZip.entries();
         while (entries.hasMoreElements()) {
             ZipEntry e = entries.nextElement();
             final File entryDestination = resolveEntryDestination(output, e.getName());
              if (e.isDirectory()) {
                  entryDestination.mkdirs();
              } else {
                  // The parent is never null here because resolveEntryDestination keeps every
                  // destination under output.
                  entryDestination.getParentFile().mkdirs();
                  try(InputStream input = zinZip.getInputStream(e)) {
                    Files.copy(input, entryDestination.toPath(), StandardCopyOption.REPLACE_EXISTING);
                 }
             }
         }
     }
  }

  // The entry name is resolved under output and normalized before use. Example: an entry named
  // "../x.txt" normalizes to a path outside output and raises IOException, so nothing is written
  // outside the target folder.
  private static File resolveEntryDestination(java.nio.file.Path output, String entryName) throws IOException {
    final File entryDestination = new File(output.toFile(), entryName);
    java.nio.file.Path base = output.toAbsolutePath().normalize();
    if (!entryDestination.toPath().toAbsolutePath().normalize().startsWith(base)) {
      throw new IOException("Zip entry is outside of the target folder: " + entryName);
    }
    return entryDestination;
  }
  
  /**
   * Gets a filename that does not exist yet in the given folder. Its an utility method to allow download files
   * to the given folder without overwriting any existing file.
   * 
   * For example:
   * 
   * Having a given {@code fileName}:  *abc.xsl
   * - if no file named  *abc.xsl exists in the folder, then will return abc.xsl
   * - if a file named *abc.xsl exists it will return abc-1.xsl
   * - if a file named *abc-1.xsl exists it will return abc-2.xsl
   *
   *
   * @param folder the target folder. Cannot be {@code null}
   * @param fileName the base filename
   * @return a $String with an available filename.
   */
  public static String getUniqueFileName(File folder, String fileName) {
    return getUniqueFile(folder, fileName).getName();
  }
  
  /**
   * @see #getUniqueFileName(File, String)
   */
  public static File getUniqueFile(File folder, String fileName) {
    // idx keeps increasing until a free name is found, and it is not reset between checks.
    // Example: with abc.xsl and abc-1.xsl present, abc-2.xsl is returned.
    int idx = 1;
    String baseName = FilenameUtils.getBaseName(fileName);
    String extension = FilenameUtils.getExtension(fileName);

    File newFile = new File(folder, fileName);
    while (newFile.exists()) {
      newFile = new File(folder, baseName + "-" + (idx++) + "." + extension);
    }
    return newFile;
  }
  
  /**
  * Gets an XML configuration file within project, and returns the file inside the mirror structure in target/mule.
  *
  * @param configFile the Mule configuration {@link IFile} being tested
  * @param targetDirectory where the target/mule directory is located
  * @param project the project containing the xml file
  * @return if there is a configuration file, this containing mirror structure file; {@link Optional#empty()} otherwise
  */
  public static Optional<File> getConfigurationFileInDeploymentFolder(IResource configFile, File targetDirectory, IMuleProject project) {
    final IPath configFilePath = configFile.getProjectRelativePath();
    // The first config path that is a prefix of the file wins, defaults before contributed
    // folders. Example: "src/main/mule/sub/a.xml" maps to targetDirectory/sub/a.xml.
    return getMuleConfigPaths()
      .stream()
      .filter(path -> path.isPrefixOf(configFilePath))
      .map(path -> configFilePath.makeRelativeTo(path))
      .findFirst()
      .map(relativePath -> {
        java.nio.file.Path xmlFile = Paths.get(targetDirectory.toURI());
        for (String segment : relativePath.segments()) {
          xmlFile = xmlFile.resolve(segment);
        }
        return xmlFile.toFile();
      });
  }

  /**
   * Determine if an {@link IResource} is among the accepted file names for loading Log4j configuration files or not
   * by asking {@link #isLog4jRelatedFile(String)}.
   * @param resource resource to check
   * @return {@code true} if resource is accepted as a Log4j configuration file, {@code false} otherwise
   */
  public static boolean isLog4jRelatedFile(IResource resource) {
    String fileName = resource.getName();

    return isLog4jRelatedFile(fileName);
  }

  /**
   * Determine if a file name is among the accepted names for loading Log4j configuration files or not. That list
   * includes:
   *
   * <ul>
   *   <li>log4j2.xml</li>
   *   <li>log4j2-test.xml</li>
   *   <li>log4j.xml</li>
   *   <li>log4j-test.xml</li>
   *   <li>log4j.properties</li>
   * </ul>
   *
   * @param fileName name of file to check
   * @return {@code true} if {@code fileName} is part of the accepted list of possible Log4j related files, {@code false}
   */
  public static boolean isLog4jRelatedFile(String fileName) {
    if (!"log4j2.xml".equals(fileName) &&
        !"log4j2-test.xml".equals(fileName) &&
        !"log4j.xml".equals(fileName) &&
        !"log4j-test.xml".equals(fileName) &&
        !"log4j.properties".equals(fileName)) {
      return false;
    }

    return true;
  }

  /**
   * Get the charset encoding for a given project mule file
   * 
   * @param xmlConfigFile
   * @return Charset
   */
  public static Charset getCharset(IFile xmlConfigFile) {
    Charset charset;
    String fileCharset = doGetCharset(xmlConfigFile);
    // A null or unsupported charset name falls back to IMuleResources.DEFAULT_CHARSET.
    if (fileCharset != null && Charset.isSupported(fileCharset)) {
      charset = Charset.forName(fileCharset);
    } else {
      charset = IMuleResources.DEFAULT_CHARSET;
    }
    return charset;
  }

  private static String doGetCharset(IFile xmlConfigFile) {
    String fileCharset;
    try {
      fileCharset = xmlConfigFile.getCharset();
    } catch (CoreException e) {
      MuleCorePlugin.logError("There was a problem obtaining the charset for file: " + xmlConfigFile, e);
      // If the workspace cannot report the file's charset, UTF-8 is assumed.
      fileCharset = "UTF-8";
    }
    return fileCharset;
  }

  /**
   * @return the contents of the given {@link IFile} as a {@code String} using the {@code charset}
   *         returned by {@link IFile#getCharset()}
   * @throws IOException if there's a problem reading data from the stream
   * @throws CoreException if there's a problem obtaining the {@code InputStream} from the
   *         {@code IFile} (see {@link IFile#getContents()}).
   */
  public static String readContents(IFile toRead) throws IOException, CoreException {
    return readContents(toRead, toRead.getCharset());
  }

  /**
   * Reads Contents of an {@link IStorage} using the provided {@code charset}.
   * @param toRead file to read contents
   * @param charset charset to read with
   * @return file contents
   * @throws IOException if there's a problem reading data from the stream
   * @throws CoreException if there's a problem obtaining the {@code InputStream} from the
   *         {@code IStorage} (see {@link IStorage#getContents()}).
   */
  @SuppressWarnings("deprecation")
  public static String readContents(IStorage toRead, String charset) throws IOException, CoreException {
    try (InputStream inputStream = toRead.getContents()) {
      return IOUtils.toString(inputStream, charset);
    }
  }

  public static String readContents(IStorage toRead, Charset charset) throws IOException, CoreException {
    try (InputStream inputStream = toRead.getContents()) {
      return IOUtils.toString(inputStream, charset);
    }
  }

  /**
   * Reads contents of an {@link IStorage} using the default platform charset.
   *
   * @param toRead The {@link IStorage} being read.
   * @return file contents
   * @throws IOException if there's a problem reading data from the stream
   * @throws CoreException if there's a problem obtaining the {@code InputStream} from the
   *         {@code IStorage} (see {@link IStorage#getContents()})
   */
  public static String readContentsUsingDefaultCharset(IStorage toRead) throws IOException, CoreException {
    try (InputStream inputStream = toRead.getContents()) {
      return IOUtils.toString(inputStream, Charset.defaultCharset());
    }
  }

  /**
   * Check if file affects to mapped elements definitions in the catalog of elements
   */
  public static boolean resourcesAffectsTypeCatalog(IMuleProject project,  IResource resource){
    // Only Java source files in the same project as the given Mule project count.
    if(project.getProject().equals(resource.getProject()) && "java".equals(resource.getFileExtension())){
      return true;
    }
    return false;
  }

  public static void cleanDirectory(java.nio.file.Path path) {
    try {
      if (Files.exists(path)) {
        // The directory's contents are deleted and the directory kept. A missing path is ignored,
        // and a failure is only logged.
        FileUtils.cleanDirectory(path.toFile());
      }    
    } catch(IOException e) {
      MuleCorePlugin.logWarning("Cannot delete " + path, e);
    }
  }

  public static InputStream skipBOM(InputStream content) {
    // Only a leading UTF-8 BOM is removed; a stream that starts with anything else is passed
    // through unchanged.
    return new BOMInputStream(content, ByteOrderMark.UTF_8);
  }
}
