/*
 * Keeps one pom.xml from the Eclipse workspace in two forms: Maven Model objects (raw and
 * effective), read through MavenCore's model reader, and a namespace-aware DOM Document that the
 * edit methods change in place. loadPom reads the models first and parses the DOM only when that
 * read did not end INVALID. ensureSync reloads whenever the file's modification stamp differs from
 * the one recorded at the last read. Edits touch only the DOM until writeChanges writes it back as
 * indented UTF-8, post-processes the file, refreshes the workspace resource and reloads both
 * forms. The PomState decides whether getMavenModel hands out the loaded model and which property
 * resolver is returned.
 */
package org.mule.tooling.core.m2.internal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathExpressionException;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.apache.maven.model.Build;
import org.apache.maven.model.Dependency;
import org.apache.maven.model.Model;
import org.apache.maven.model.Repository;
import org.apache.maven.model.RepositoryBase;
import org.apache.maven.model.Resource;
import org.apache.maven.model.building.ModelBuildingException;
import org.apache.maven.model.building.ModelBuildingResult;
import org.apache.maven.model.io.xpp3.MavenXpp3Reader;
import org.codehaus.plexus.util.xml.pull.XmlPullParserException;
import org.eclipse.aether.repository.RemoteRepository;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.IVMInstall2;
import org.eclipse.jdt.launching.JavaRuntime;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.m2.IMavenPropertyResolver;
import org.mule.tooling.core.m2.MavenModelHelper;
import org.mule.tooling.core.m2.MavenPropertyResolver;
import org.mule.tooling.core.m2.PomDOMUtils;
import org.mule.tooling.core.m2.XmlEditingHelper;
import org.mule.tooling.core.xml.XmlFactoryUtils;
import org.mule.tooling.core.xml.format.XmlFormatter;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class DefaultPomFileHandler implements PomFileHandler {

  /**
   * Read once from a JVM system property when the class loads; when true, every removeDependency
   * call logs the caller's stack trace.
   */
  private static final boolean DEBUG_REMOVE_DEPENDENCY = Boolean.getBoolean("org.mule.tooling.core.m2.internal.remove");
  private static final IMavenPropertyResolver NOOP_PROPERTY_RESOLVER = new NoOpPropertyResolver();
  /**
   * Recorded at the start of readPomModel; ensureSync compares the file's current stamp against
   * it.
   */
  private long lastModificationStamp;
  private Model rawModel;
  /**
   * The effective model after a resolved read, but the very same object as rawModel after a
   * fallback read.
   */
  private Model mavenModel;
  /**
   * Starts INVALID, so nothing counts as well-formed until a load succeeds.
   */
  private PomState pomState = PomState.INVALID;
  /**
   * Every edit method mutates this document and writeChanges persists it; it is only re-parsed
   * when the model read did not end INVALID.
   */
  private Document pomDocument;
  private final IFile pomIFile;
  /**
   * Shared by all instances; namespace awareness keeps the POM's default namespace on the parsed
   * elements.
   */
  private static final DocumentBuilderFactory dbFactory = XmlFactoryUtils.createSecureDocumentBuilderFactory(factory -> {
    factory.setNamespaceAware(true);
  });
  private MavenModelHelper mavenModelHelper;

  public DefaultPomFileHandler(IFile pomIFile) {
    this.pomIFile = pomIFile;
  }

  @Override
  public Model getRawModel() {
    return rawModel;
  }

  @Override
  public Model getMavenModel() {
    // Hands out an empty Model rather than null when nothing valid is loaded, so callers can read
    // fields without a null check.
    return mavenModel != null && isPomWellFormed() ? mavenModel : new Model();
  }

  @Override
  public MavenModelHelper getMavenModelHelper() {
    return mavenModelHelper;
  }

  @Override
  public File getPomFile() {
    // The file is set either by the model reader or by setModelPomFile after a read that is not
    // INVALID.
    return mavenModel.getPomFile();
  }

  @Override
  public boolean isPomWellFormed() {
    // READ, the unresolved fallback, counts as well-formed just like RESOLVED.
    if (pomState != PomState.INVALID) {
      return true;
    }
    return false;
  }

  @Override
  public PomState getPomState() {
    return pomState;
  }

  @Override
  public IMavenPropertyResolver getPropertyResolver() {
    IMavenPropertyResolver resolver = null;
    // An INVALID pom gets a resolver that returns strings unchanged; READ and RESOLVED get a
    // resolver built over this handler's state.
    switch (pomState) {
      case INVALID:
        resolver = NOOP_PROPERTY_RESOLVER;
        break;
      case READ:
      case RESOLVED:
        resolver = new MavenPropertyResolver(this);
        break;
    }
    return resolver;
  }

  @Override
  public void ensureSync() {
    // Any difference in stamp triggers a reload, whether the file is newer or older.
    if (pomIFile.getModificationStamp() != lastModificationStamp) {
      loadPom();
    }
  }

  @Override
  public void removeDependency(Dependency dependency) {
    if (DEBUG_REMOVE_DEPENDENCY) {
      MuleCorePlugin.logError("Removing dependency " + dependency.getArtifactId() + " from " + pomIFile.getFullPath(),
                              new Exception("Stack trace information").fillInStackTrace());
    }
    // The dependency node is found by groupId and artifactId only, so version and other
    // coordinates play no part in the match.
    Node dependenciesNode = PomDOMUtils.getOrCreateChild(getProjectNode(), "dependencies");
    Node dependencyNodeToBeRemoved =
        PomDOMUtils.findElementMatching(dependenciesNode.getChildNodes(), dependency.getGroupId(), dependency.getArtifactId());
    PomDOMUtils.removeChildNode(dependenciesNode, dependencyNodeToBeRemoved);
  }

  @Override
  public void addDependency(Dependency newDependency) {
    Node dependenciesNode = PomDOMUtils.getOrCreateChild(getProjectNode(), "dependencies");
    // The new node is created with pomDocument as its owner so it can be appended under the
    // project element.
    Node newDependencyNode = PomDOMUtils.createDomDependency(pomDocument, newDependency);
    PomDOMUtils.appendChild(dependenciesNode, newDependencyNode);
  }

  @Override
  public void addProperty(String name, String value) {
    Node propertiesNode = PomDOMUtils.getOrCreateChild(getProjectNode(), "properties");
    // getOrCreateChild returns an existing property element of that name when there is one, so an
    // existing value is replaced rather than a second element being added.
    Node newPropertyNode = PomDOMUtils.getOrCreateChild(propertiesNode, name);
    newPropertyNode.setTextContent(value);
    PomDOMUtils.appendChild(propertiesNode, newPropertyNode);
  }

  @Override
  public void addRepository(Repository repository) {
    Node repositoriesNode = PomDOMUtils.getOrCreateChild(getProjectNode(), "repositories");
    // A new repository element is appended each time; no check is made for an existing entry with
    // the same id.
    Element repositoryNode = PomDOMUtils.appendNewChild(repositoriesNode, "repository");
    fillRepositoryNode(repository, repositoryNode);
  }

  @Override
  public void addRepositoryBefore(Repository repositoryToAdd, Repository existingRepository) {
    Node repositoriesNode = PomDOMUtils.getOrCreateChild(getProjectNode(), "repositories");
    // The reference is the first repository element whose id text equals the existing repository's
    // id; when none matches, the exception below is thrown before the DOM is changed.
    Optional<Node> maybeReferenceNode = PomDOMUtils.getChildren(repositoriesNode, "repository").stream()
        .filter(node -> PomDOMUtils.getChild(node, "id").getTextContent().equals(existingRepository.getId())).findFirst();

    if (!maybeReferenceNode.isPresent()) {
      throw new IllegalArgumentException(MessageFormat.format("Couldn''t find repository node with id: {0}.", existingRepository.getId()));
    }
    Node referenceNode = maybeReferenceNode.get();

    Element repositoryNode = PomDOMUtils.insertBeforeNode(repositoriesNode, referenceNode, "repository");
    fillRepositoryNode(repositoryToAdd, repositoryNode);
  }

  /**
   * Children are written in the order id, name, url, layout; name is skipped when null. Typed as
   * RepositoryBase so any repository kind can fill a node.
   */
  private void fillRepositoryNode(RepositoryBase repository, Element repositoryNode) {
    PomDOMUtils.appendNewChild(repositoryNode, "id", repository.getId());
    String name = repository.getName();
    if (name != null) {
      PomDOMUtils.appendNewChild(repositoryNode, "name", name);
    }
    PomDOMUtils.appendNewChild(repositoryNode, "url", repository.getUrl());
    PomDOMUtils.appendNewChild(repositoryNode, "layout", repository.getLayout());
  }

  @Override
  public void addTestResource(Resource resource) {
    List<Resource> testResources = new ArrayList<>();
    // Duplicates are judged against the loaded model, not the DOM; without a build section the
    // list is empty, so the resource is always added.
    Build build = this.mavenModel.getBuild();
    if (build != null) {
      testResources = build.getTestResources();
    }
    addResource(resource, testResources, "testResource");
  }

  @Override
  public void addResource(Resource resource) {
    List<Resource> resources = new ArrayList<>();
    Build build = this.mavenModel.getBuild();
    if (build != null) {
      resources = build.getResources();
    }
    addResource(resource, resources, "resource");
  }

  @Override
  public void writeChanges() {
    // Whitespace nodes are removed before serializing so the transformer's indentation is not
    // stacked on top of the old whitespace.
    pomDocument.setXmlStandalone(true);
    XmlFormatter.removeWhitespaceNodes(pomDocument);

    DOMSource source = new DOMSource(pomDocument);
    // Output goes to the model's pom file, the same file readPomDocument parses.
    try (FileOutputStream pomOutputStream = new FileOutputStream(mavenModel.getPomFile());
        OutputStreamWriter outputWriter = new OutputStreamWriter(pomOutputStream, StandardCharsets.UTF_8);) {
      StreamResult result = new StreamResult(outputWriter);
      TransformerFactory transformerFactory = XmlFactoryUtils.createSecureTransformerFactory();
      Transformer transformer = transformerFactory.newTransformer();
      transformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, "");
      transformer.setOutputProperty(OutputKeys.INDENT, "yes");
      transformer.setOutputProperty(OutputKeys.METHOD, "xml");
      // Indent amount for the Apache XSLT serializer, taken from XmlFormatter so it matches the
      // formatter's post-processing.
      transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", Integer.toString(XmlFormatter.getIndentationSize()));
      transformer.transform(source, result);

      // Order matters: post-process the written file, refresh the workspace resource so Eclipse
      // sees the new content and stamp, then reload so later edits start from what was written and
      // ensureSync does not reload again.
      XmlFormatter.postProcess(this.mavenModel.getPomFile());
      refreshPom();
      loadPom();
    } catch (TransformerException | IOException e) {
      // Failures are only logged; the in-memory DOM keeps its unsaved edits.
      MuleCorePlugin.logError("Error transforming DOM model to pom.xml file", e);
    }
  }

  @Override
  public void loadPom() {
    this.readPomModel();
    if (this.isPomWellFormed()) {
      this.readPomDocument();
    }
  }

  private void refreshPom() {
    // The latch lets this thread wait for the workspace job; after 3000 ms it carries on whether
    // or not the refresh has finished. The job's rule on the project keeps it from running
    // alongside other jobs that hold the project.
    final CountDownLatch latch = new CountDownLatch(1);
    WorkspaceJob refreshJob = new WorkspaceJob("Refreshing " + pomIFile.getFullPath()) {

      @Override
      public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
        // DEPTH_ZERO refreshes just this file, not its siblings.
        pomIFile.refreshLocal(IResource.DEPTH_ZERO, monitor);
        latch.countDown();
        return Status.OK_STATUS;
      }
    };
    refreshJob.setRule(pomIFile.getProject());
    refreshJob.schedule();
    try {
      latch.await(3000, TimeUnit.MILLISECONDS);
    } catch (InterruptedException e) {
      MuleCorePlugin.logWarning("Refreshing pom.xml file after changed took too long.");
    }
  }

  private void readPomDocument() {
    try {
      DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
      // Needs mavenModel's pom file to be set, which postPomRead does before loadPom calls this.
      this.pomDocument = dBuilder.parse(mavenModel.getPomFile());
    } catch (ParserConfigurationException | SAXException e) {
      MuleCorePlugin.logError("Unable initialize pom DOM document", e);
    } catch (IOException e) {
      MuleCorePlugin.logError("Unable to fetch the pom.xml contents", e);
    }
  }

  private void readPomModel() {
    // The stamp is taken before reading, so a change made while the read is in progress still
    // differs later and triggers a reload.
    lastModificationStamp = pomIFile.getModificationStamp();
    try {
      // The first attempt uses no remote repositories.
      doReadPomModel(Collections.emptyList());
    } catch (ModelBuildingException modelException) {
      // Only an unresolvable parent POM earns a retry with remote repositories; any other build
      // problem goes straight to the raw-model fallback.
      if (modelException.getProblems().stream().anyMatch(p -> p.getMessage().contains("Non-resolvable parent POM"))) {
        MuleCorePlugin.logWarning("There was a problem resolving the parent POM\nRetrying with remote repositories.",
                                  modelException);
        retryReadModelWithRemoteRepositories();
      } else {
        readModelFallback(modelException);
      }
    }
  }

  private void doReadPomModel(List<RemoteRepository> remoteRepository) throws ModelBuildingException {
    try {
      // Properties are layered with putAll, so later sources win: the project's Java version, then
      // global settings, then user settings, which can override both.
      Properties properties = new Properties();

      IProject project = pomIFile.getProject();
      if (project.exists()) {
        // add the java version to the Maven properties
        IVMInstall vm = JavaRuntime.getVMInstall(JavaCore.create(project));
        if (vm instanceof IVMInstall2) {
          properties.put("java.version", ((IVMInstall2) vm).getJavaVersion());
        }
      }

      properties.putAll(MavenCore.getPropertiesSetting(MavenCore.getGlobalSettings()));
      properties.putAll(MavenCore.getPropertiesSetting(MavenCore.getUserSettings()));

      ModelBuildingResult result;
      // When the file has no local filesystem location, its contents are read as a stream instead;
      // getContents(true) reads even if the resource is out of sync.
      if (!pomIFile.exists() || pomIFile.getLocation() == null) {
        try (InputStream pomFileInputStream = pomIFile.getContents(true)) {
          result = MavenCore.getMavenModelReader().readModel(pomFileInputStream, remoteRepository, properties);
        }
      } else {
        result = MavenCore.getMavenModelReader().readModel(pomIFile.getLocation().toFile(), remoteRepository, properties);
      }
      mavenModel = result.getEffectiveModel();
      rawModel = result.getRawModel();
      this.postPomRead(PomState.RESOLVED);
    } catch (CoreException | IOException e) {
      MuleCorePlugin.logWarning("Unable to parse " + pomIFile + ". " + e.getMessage(), e);
      this.postPomRead(PomState.INVALID);
    }
  }

  private void retryReadModelWithRemoteRepositories() {
    try {
      // Stays null when the project has no filesystem location, and is passed on as null.
      File rootProject = null;
      IPath location = pomIFile.getProject().getLocation();
      if (location != null) {
        rootProject = new File(location.toString());
      }
      doReadPomModel(MavenCore.getUserRepositories(rootProject));
    } catch (ModelBuildingException modelException) {
      readModelFallback(modelException);
    }
  }

  private void readModelFallback(final ModelBuildingException exception) {
    try {
      MuleCorePlugin.logWarning("There was a problem loading the effective model of pom file: " + pomIFile
          + "\nFalling back to using the plain unresolved model.", exception);
      // The raw model from the partial build result is preferred; otherwise the file is parsed
      // directly with MavenXpp3Reader, with no parent merge or interpolation. In both cases
      // rawModel and mavenModel point to the same object.
      if (exception.getResult() != null && exception.getResult().getRawModel() != null) {
        this.rawModel = this.mavenModel = exception.getResult().getRawModel();
      } else {
        try (InputStream fallbackReadInputStream = pomIFile.getContents()) {
          this.rawModel = this.mavenModel = new MavenXpp3Reader().read(fallbackReadInputStream);
        }
      }
      // READ marks the pom as well-formed but unresolved.
      this.postPomRead(PomState.READ);
    } catch (CoreException | IOException | XmlPullParserException e) {
      MuleCorePlugin.logWarning("Unable to parse " + pomIFile + ". " + e.getMessage(), e);
      this.postPomRead(PomState.INVALID);
    }
  }

  /**
   * On INVALID the models and helper from an earlier read are left untouched; only the state
   * changes.
   */
  private void postPomRead(PomState state) {
    if (state != PomState.INVALID) {
      this.mavenModelHelper = new MavenModelHelper(mavenModel);
      setModelPomFile(mavenModel);
      setModelPomFile(rawModel);
    }
    pomState = state;
  }

  /**
   * Fills the pom file only when the model has none, so a file already set by the reader is kept.
   */
  private void setModelPomFile(Model model) {
    if (model.getPomFile() == null) {
      if (this.pomIFile.getLocation() != null) {
        IPath location = this.pomIFile.getLocation();
        if (location != null) {
          File pomFile = location.toFile();
          model.setPomFile(pomFile);
        }
      }
    }
  }

  private Node getProjectNode() {
    Node projectNode = null;
    // The project element is the document's root.
    projectNode = PomDOMUtils.getChild(pomDocument, "project");
    if (projectNode == null) {
      // A missing project element is logged with a stack trace, and null is still returned to the
      // caller.
      MuleCorePlugin.logError("pom.xml does not have a project element: " + getPomFile().getAbsolutePath(),
                              new RuntimeException().fillInStackTrace());
    }
    return projectNode;
  }

  @Override
  public XmlEditingHelper edit(String xpathExpression) throws XPathExpressionException {
    // Returns null when the XPath expression matches no node.
    Node result = PomDOMUtils.find(xpathExpression, pomDocument);
    return result != null ? new XmlEditingHelper(result) : null;
  }

  @Override
  public XmlEditingHelper editExecutionConfigurationForPlugin(String pluginGroupId, String pluginArtifactId, String executionId) {

    Node pluginElement = null;

    // Unlike getOrCreatePlugin, this looks up build and plugins without creating them.
    Node buildNode = PomDOMUtils.getElement(pomDocument, "build");
    NodeList pluginsList = PomDOMUtils.getChild(buildNode, "plugins").getChildNodes();
    pluginElement = PomDOMUtils.findElementMatching(pluginsList, pluginGroupId, pluginArtifactId);
    Node executionsNode = PomDOMUtils.getChild(pluginElement, "executions");

    if (executionsNode == null) {
      throw new IllegalArgumentException(MessageFormat.format("Couldn''t find execution node with id: {0} for plugin: {1}:{2}. No executions tag declared.",
                                                              executionId, pluginGroupId, pluginArtifactId));
    }

    Node executionNode = null;

    // A null id selects the first execution element; any other id must match an execution's id
    // text exactly.
    if (executionId == null) {
      executionNode = PomDOMUtils.getFirstChild(executionsNode, "execution");
    } else {
      executionNode = findExecutionWithId(executionId, executionsNode);

      if (executionNode == null) {
        throw new IllegalArgumentException(MessageFormat.format("Couldn''t find execution node with id: {0} for plugin: {1}:{2}",
                                                                executionId, pluginGroupId, pluginArtifactId));
      }
    }

    // The execution's configuration element is created if it is absent.
    Node configurationNode = PomDOMUtils.getOrCreateChild(executionNode, "configuration");
    return new XmlEditingHelper(configurationNode);
  }

  private Node findExecutionWithId(String executionId, Node executionsNode) {
    Node executionNode = null;
    NodeList executions = executionsNode.getChildNodes();
    // Every child is scanned; children without an id compare as an empty string, and when several
    // match, the last match is kept.
    for (int i = 0; i < executions.getLength(); i++) {
      Node childNode = executions.item(i);
      Node idNode = PomDOMUtils.getChild(childNode, "id");
      String _executionId = idNode != null ? idNode.getTextContent() : "";
      if (executionId.equals(_executionId)) {
        executionNode = childNode;
      }
    }
    return executionNode;
  }

  @Override
  public XmlEditingHelper editConfigurationForPlugin(String pluginGroupId, String pluginArtifactId) {
    Node pluginElement = null;

    Node buildNode = PomDOMUtils.getElement(pomDocument, "build");
    NodeList pluginsList = PomDOMUtils.getChild(buildNode, "plugins").getChildNodes();
    pluginElement = PomDOMUtils.findElementMatching(pluginsList, pluginGroupId, pluginArtifactId);
    Node executionsNode = PomDOMUtils.getChild(pluginElement, "executions");
    Node configurationNode = PomDOMUtils.getChild(pluginElement, "configuration");

    // A plugin-level configuration is preferred; only when it is absent and executions exist is
    // the first execution's configuration used, created if needed.
    if (executionsNode != null && configurationNode == null) {
      Node executionNode = PomDOMUtils.getChild(executionsNode, "execution");
      configurationNode = PomDOMUtils.getOrCreateChild(executionNode, "configuration");
    }
    return new XmlEditingHelper(configurationNode);
  }

  @Override
  public XmlEditingHelper getOrCreatePlugin(String pluginGroupId, String pluginArtifactId, String version) {
    Node pluginElement = null;

    Node buildNode = PomDOMUtils.getOrCreateChild(getProjectNode(), "build");
    Node pluginsNode = PomDOMUtils.getOrCreateChild(buildNode, "plugins");
    NodeList pluginsList = pluginsNode.getChildNodes();
    pluginElement = PomDOMUtils.findElementMatching(pluginsList, pluginGroupId, pluginArtifactId);
    // When the plugin is absent, a new plugin element is built under plugins with groupId,
    // artifactId and version children, and the value of that creation chain is returned.
    if (pluginElement == null) {
      return new XmlEditingHelper(pluginsNode).createElement("plugin")
          .createElement("groupId").setValue(pluginGroupId)
          .createElement("artifactId").setValue(pluginArtifactId)
          .createElement("version").setValue(version);
    }
    return new XmlEditingHelper(pluginElement);
  }

  private void addResource(Resource resource, List<Resource> existingResources, String tagName) {
    // Duplicates are detected by directory alone, and only the directory is written for a new
    // entry.
    if (!CollectionUtils.exists(existingResources, new ResourcePredicate(resource))) {
      Node buildNode = PomDOMUtils.getOrCreateChild(getProjectNode(), "build");
      // The container name is the tag plus "s": "resource" gives "resources", "testResource" gives
      // "testResources".
      Node testResourcesNode = PomDOMUtils.getOrCreateChild(buildNode, tagName + "s");
      Node testResourceNode = PomDOMUtils.appendNewChild(testResourcesNode, tagName);
      PomDOMUtils.appendNewChild(testResourceNode, "directory").setTextContent(resource.getDirectory());
    }
  }

  private class ResourcePredicate implements Predicate {

    Resource requiredResource;

    public ResourcePredicate(Resource resource) {
      this.requiredResource = resource;
    }

    @Override
    public boolean evaluate(Object object) {
      if (object instanceof Resource) {
        // Two resources match when their directory strings are equal; objects that are not
        // Resources never match.
        return requiredResource.getDirectory().equals(((Resource) object).getDirectory());
      }
      return false;
    }
  }

  @Override
  public void removePlugin(String pluginGroupId, String pluginArtifactId) {
    // As in the other plugin editors, build and plugins are looked up and not created here.
    Node buildNode = PomDOMUtils.getElement(pomDocument, "build");
    Node pluginsNode = PomDOMUtils.getChild(buildNode, "plugins");
    NodeList pluginsList = pluginsNode.getChildNodes();
    Node pluginElement = PomDOMUtils.findElementMatching(pluginsList, pluginGroupId, pluginArtifactId);
    pluginsNode.removeChild(pluginElement);
  }

  @Override
  public void removeProperty(String name) {
    // The property is found by element name under the properties element.
    Node propertiesNode = PomDOMUtils.getElement(pomDocument, "properties");
    Node propertyNode = PomDOMUtils.getChild(propertiesNode, name);
    propertiesNode.removeChild(propertyNode);
  }

  /**
   * Handed out for INVALID poms, where no model is available to resolve placeholders against.
   */
  private static final class NoOpPropertyResolver implements IMavenPropertyResolver {

    @Override
    public String resolveProperties(String string) {
      return string;
    }

  }

}
