/*
 * Keeps two in-memory views of one workspace pom file: a Maven Model parsed with MavenXpp3Reader
 * for reading, and a namespace-aware DOM document for edits. loadPom fills both, and the DOM only
 * when the model parsed; ensureSync reloads them whenever the workspace modification stamp differs
 * from the last one seen. The add, remove, set and edit methods change only the DOM, and
 * writeChanges serializes it to the file as UTF-8, reloads both views and refreshes the Eclipse
 * resource. XPath lookups run against the DOM through a shared namespace context that binds the
 * prefix pom. The constructor only sets up factories, so loadPom or ensureSync must run before
 * anything that reads the model or DOM.
 */
package org.mule.tooling.maven.internal;

import com.google.common.base.Optional;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;
import javax.xml.xpath.XPathFactoryConfigurationException;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.apache.commons.io.IOUtils;
import org.apache.maven.model.Build;
import org.apache.maven.model.Dependency;
import org.apache.maven.model.Model;
import org.apache.maven.model.Repository;
import org.apache.maven.model.Resource;
import org.apache.maven.model.io.xpp3.MavenXpp3Reader;
import org.apache.xpath.jaxp.XPathFactoryImpl;
import org.codehaus.plexus.util.xml.pull.XmlPullParserException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.maven.MavenPlugin;
import org.mule.tooling.maven.utils.MavenModelHelper;
import org.mule.tooling.core.m2.PomDOMUtils;
import org.mule.tooling.core.m2.XmlEditingHelper;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class DefaultPomFileHandler implements PomFileHandler {

    private static final String XML_POM_NAMESPACE_PREFIX = "http://maven.apache.org/POM/";
    private static final String XML_POM_NAMESPACE = "http://maven.apache.org/POM/4.0.0";
    private static final String XML_PREFIX_POM = "pom";

    /**
     * Stamp of the workspace file taken at the start of the last read; ensureSync compares against
     * it, and since it starts at zero the first ensureSync loads unless the file's stamp is zero.
     */
    private long lastModificationTimestamp;
    /**
     * Parsed Maven model used for reads such as properties, resources and the pom path; DOM edits
     * reach it only after writeChanges reloads the file.
     */
    private Model pomModel;
    /**
     * Result of the last readPomModel; false after an XML parse failure or a read error.
     */
    private boolean pomWellFormed;
    /**
     * Editable DOM of the pom; it is replaced only when a load parses the model, so after a failed
     * load it keeps the previous content.
     */
    private Document pomDocument;
    private Transformer transformer;

    private final IFile pomIFile;
    private DocumentBuilderFactory dbFactory;
    private XPathFactory xPathfactory;

    private MavenModelHelper mavenModelHelper;
    /**
     * Shared by every instance and created lazily by getNamespaceContext.
     */
    private static NamespaceContext namespaceContext;

    public DefaultPomFileHandler(IFile pomIFile) {
        this.pomIFile = pomIFile;
        this.dbFactory = DocumentBuilderFactory.newInstance();
        // Namespace awareness keeps the pom namespace on elements, which is what lets XPath
        // expressions using the pom prefix match them.
        this.dbFactory.setNamespaceAware(true);
        // Keep external entities and DTDs from being resolved while parsing the pom
        try {
            this.dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            this.dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            this.dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (ParserConfigurationException e) {
            MavenPlugin.logError("Unable to disable external XML entities", e);
        }
        try {
            // Requests the Xalan XPathFactoryImpl by class name and class loader rather than the
            // platform's default lookup.
            this.xPathfactory = XPathFactory.newInstance(XPathConstants.DOM_OBJECT_MODEL, XPathFactoryImpl.class.getName(), XPathFactoryImpl.class.getClassLoader());
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            // The factory indent-number and the output indent-amount property both set
            // indentation; the output property asks for four spaces per level.
            transformerFactory.setAttribute("indent-number", 1);
            transformer = transformerFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty(OutputKeys.METHOD, "xml");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
        } catch (XPathFactoryConfigurationException | TransformerConfigurationException e) {
            MavenPlugin.logError("Error initializing DOM/XPATH libraries", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public MavenModelHelper getPomModel() {
        return mavenModelHelper;
    }

    @Override
    public File getPomFile() {
        // Path is set in readPomModel from the workspace location, so this needs a model loaded by
        // a successful read.
        return pomModel.getPomFile();
    }

    @Override
    public boolean isPomWellFormed() {
        return pomWellFormed;
    }

    @Override
    public void ensureSync() {
        // Any change of stamp, newer or not, triggers a full reload of model and DOM.
        if (pomIFile.getModificationStamp() != lastModificationTimestamp) {
            loadPom();
        }
    }

    @Override
    public void removeDependency(Dependency dependency) {
        // The dependency is found by groupId and artifactId only, so its version and scope play no
        // part in the match.
        Node dependenciesNode = PomDOMUtils.getOrCreateChild(getProjectNode(), "dependencies");
        Node dependencyNodeToBeRemoved = PomDOMUtils.findElementMatching(dependenciesNode.getChildNodes(),
                dependency.getGroupId(), dependency.getArtifactId());

        dependenciesNode.removeChild(dependencyNodeToBeRemoved);
    }

    @Override
    public void addDependency(Dependency newDependency) {
        Node dependenciesNode = PomDOMUtils.getOrCreateChild(getProjectNode(), "dependencies");

        // The node is created from pomDocument because DOM appendChild rejects nodes owned by
        // another document.
        Node newDependencyNode = PomDOMUtils.createDomDependency(pomDocument, newDependency);

        dependenciesNode.appendChild(newDependencyNode);
    }

    @Override
    public void addProperty(String name, String value) {
        Node propertiesNode = PomDOMUtils.getOrCreateChild(getProjectNode(), "properties");

        // If the helper returns an existing property element, its text is overwritten, and the
        // appendChild below moves it to the end of properties, since DOM appendChild first
        // detaches a node that is already in the tree.
        Node newPropertyNode = PomDOMUtils.getOrCreateChild(propertiesNode, name);

        newPropertyNode.setTextContent(value);

        propertiesNode.appendChild(newPropertyNode);

    }

    @Override
    public void addRepository(Repository repository) {
        Node repositoriesNode = PomDOMUtils.getOrCreateChild(getProjectNode(), "repositories");
        // id and url are always written; name only when the repository has one.
        Element repositoryNode = PomDOMUtils.appendNewChild(repositoriesNode, "repository");
        PomDOMUtils.appendNewChild(repositoryNode, "id", repository.getId());
        String name = repository.getName();
        if (name != null) {
            PomDOMUtils.appendNewChild(repositoryNode, "name", name);
        }
        PomDOMUtils.appendNewChild(repositoryNode, "url", repository.getUrl());
    }

    @Override
    public void addTestResource(Resource resource) {
        // Without a build section the list stays empty, so the duplicate check finds nothing and
        // addResource creates the build section.
        List<Resource> testResources = new ArrayList<>();
        final Build build = pomModel.getBuild();
        if (build != null) {
            testResources = pomModel.getBuild().getTestResources();
        }
        addResource(resource, testResources, "testResource");
    }

    @Override
    public void addResource(Resource resource) {
        List<Resource> resources = new ArrayList<>();
        final Build build = pomModel.getBuild();
        if (build != null) {
            resources = pomModel.getBuild().getResources();
        }
        addResource(resource, resources, "resource");
    }

    @Override
    public void writeChanges() {
        FileOutputStream pomOutputStream = null;
        OutputStreamWriter outputWriter = null;
        try {
            DOMSource source = new DOMSource(pomDocument);

            // Writes to the filesystem path directly with java.io, outside the Eclipse workspace
            // API.
            pomOutputStream = new FileOutputStream(pomModel.getPomFile());
            outputWriter = new OutputStreamWriter(pomOutputStream, "utf-8");
            StreamResult result = new StreamResult(outputWriter);

            transformer.transform(source, result);

            // Reloading right after the write brings pomModel, the timestamp and the DOM in line
            // with what was just written.
            loadPom();

            refreshPom();

        } catch (TransformerException | FileNotFoundException | UnsupportedEncodingException e) {
            MavenPlugin.logError("Error transforming DOM model to pom.xml file", e);
        } finally {
            // The writer is closed before the stream so its buffered characters are flushed into
            // the stream before the stream closes.
            IOUtils.closeQuietly(outputWriter);
            IOUtils.closeQuietly(pomOutputStream);
        }

    }

    @Override
    public void loadPom() {
        // The DOM is re-read only when the model parsed, so a malformed file leaves the earlier
        // DOM in place.
        pomWellFormed = readPomModel();
        if (pomWellFormed) {
            readPomDocument();
        }
    }

    private void refreshPom() {
        try {
            // DEPTH_ZERO refreshes only this file, letting the workspace pick up the write made
            // through java.io.
            pomIFile.refreshLocal(IResource.DEPTH_ZERO, new NullProgressMonitor());
        } catch (CoreException e) {
            MavenPlugin.logError("Error refreshing pom file", e);
        }
    }

    private void readPomDocument() {
        try {
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            // Parses the file at the path set in readPomModel, so it must run after a successful
            // model read.
            pomDocument = dBuilder.parse(pomModel.getPomFile());
        } catch (ParserConfigurationException e) {
            MuleCorePlugin.getLog().log(
                    new Status(IStatus.ERROR, "org.mule.tooling.core", "Unable initialize pom DOM document", e));
        } catch (SAXException e) {
            MuleCorePlugin.getLog().log(
                    new Status(IStatus.ERROR, "org.mule.tooling.core", "Unable initialize pom DOM document", e));
        } catch (IOException e) {
            MuleCorePlugin.getLog().log(
                    new Status(IStatus.ERROR, "org.mule.tooling.core", "Unable to fetch the pom.xml contents", e));
        }
    }

    private boolean readPomModel() {
        boolean pomWellFormed = false;
        InputStream pomFileInputStream = null;
        try {
            // Taken before reading, so a failed read still records the stamp and ensureSync does
            // not retry until the file changes again.
            lastModificationTimestamp = pomIFile.getModificationStamp();
            // The force flag reads the content even when the workspace is out of sync with the
            // file system, which is the case right after writeChanges writes outside the
            // workspace.
            pomFileInputStream = pomIFile.getContents(true);

            MavenXpp3Reader reader = new MavenXpp3Reader();

            pomModel = reader.read(pomFileInputStream);
            pomWellFormed = true;
            File pomFile = pomIFile.getLocation().toFile();
            pomModel.setPomFile(pomFile);
            mavenModelHelper = new MavenModelHelper(pomModel);
        } catch (CoreException | IOException e) {
            MuleCorePlugin.getLog().log(
                    new Status(IStatus.ERROR, "org.mule.tooling.core", "Unable to fetch the pom.xml contents", e));
        } catch (XmlPullParserException e) {
            pomWellFormed = false;
        } finally {
            IOUtils.closeQuietly(pomFileInputStream);
        }
        return pomWellFormed;
    }

    /**
     * Returns null, after logging, when the document has no project child; callers then pass that
     * null to PomDOMUtils.
     */
    private Node getProjectNode() {
        Node projectNode = null;
        projectNode = PomDOMUtils.getChild(pomDocument, "project");
        if (projectNode == null) {
            MavenPlugin.logError("pom.xml does not have a project element: " + getPomFile().getAbsolutePath());
        }
        return projectNode;
    }

    @Override
    public XmlEditingHelper edit(String xpathExpression) throws XPathExpressionException {
        Node result = find(xpathExpression);
        // Returns null when the expression matches nothing instead of wrapping an empty result.
        return result != null ? new XmlEditingHelper(result) : null;
    }

    @Override
    public Node find(String xpathExpression) throws XPathExpressionException {
        XPathExpression expression = compile(xpathExpression);
        // NODE yields the first match in document order, or null when none matches.
        Node result = (Node) expression.evaluate(pomDocument, XPathConstants.NODE);
        return result;
    }

    private XPathExpression compile(String xpathExpression) throws XPathExpressionException {
        XPath xpath = xPathfactory.newXPath();
        // A new XPath is built on each call, and it gets the namespace context so names such as
        // pom:project resolve.
        xpath.setNamespaceContext(getNamespaceContext());
        return xpath.compile(xpathExpression);
    }

    private static NamespaceContext getNamespaceContext() {
        // Lazily built once and then reused by all instances.
        if (namespaceContext == null) {
            namespaceContext = new NamespaceContext() {
                @Override
                public Iterator<String> getPrefixes(String namespaceURI) {
                    // Any URI under the Maven POM prefix, not just 4.0.0, maps back to the single
                    // prefix pom.
                    return namespaceURI.startsWith(XML_POM_NAMESPACE_PREFIX) ? Arrays.asList(XML_PREFIX_POM).iterator() : Collections
                            .<String> emptyList().iterator();
                }

                @Override
                public String getPrefix(String namespaceURI) {
                    return namespaceURI.startsWith(XML_POM_NAMESPACE_PREFIX) ? XML_PREFIX_POM : null;
                }

                @Override
                public String getNamespaceURI(String prefix) {
                    // Only pom resolves, to the 4.0.0 namespace; any other prefix gets the empty
                    // URI. For example pom:build matches a build element in that namespace.
                    return XML_PREFIX_POM.equals(prefix) ? XML_POM_NAMESPACE : "";
                }
            };
        }
        return namespaceContext;
    }

    @Override
    public XmlEditingHelper editExecutionConfigurationForPlugin(final String pluginGroupId, final String pluginArtifactId,
                                                                String executionId) {
        Node pluginElement = null;
        // The build element is looked up, not created, and its plugins child must already exist.
        Node buildNode = PomDOMUtils.getElement(pomDocument, "build");
        NodeList pluginsList = PomDOMUtils.getChild(buildNode, "plugins").getChildNodes();
        pluginElement = PomDOMUtils.findElementMatching(pluginsList, pluginGroupId, pluginArtifactId);
        Node executionsNode = PomDOMUtils.getChild(pluginElement, "executions");
        if (executionsNode == null) {
            // In MessageFormat a doubled quote prints one apostrophe; a single quote would start
            // quoted text and leave the placeholders unreplaced.
            throw new IllegalArgumentException(MessageFormat.format("Couldn''t find execution node with id: {0} for plugin: {1}:{2}. No executions tag declared.", executionId, pluginGroupId, pluginArtifactId));
        }
        Node executionNode = null;
        // With no id the first execution element is used, whatever its id.
        if (executionId == null) {
            executionNode = PomDOMUtils.getFirstChild(executionsNode, "execution");
        } else {
            executionNode = findExecutionWithId(executionId, executionsNode);
            if (executionNode == null) {
                throw new IllegalArgumentException(MessageFormat.format("Couldn''t find execution node with id: {0} for plugin: {1}:{2}", executionId, pluginGroupId, pluginArtifactId));
            }
        }
        // The configuration element is created under the execution if missing, so the returned
        // helper always has a node to edit.
        Node configurationNode = PomDOMUtils.getOrCreateChild(executionNode, "configuration");
        return new XmlEditingHelper(configurationNode);
    }

    private Node findExecutionWithId(String executionId, Node executionsNode) {
        Node executionNode = null;
        NodeList executions = executionsNode.getChildNodes();
        // Scans every child, whitespace text nodes included; without a break the last execution
        // with a matching id wins.
        for (int i = 0; i < executions.getLength(); i++) {
            Node childNode = executions.item(i);
            Node idNode = PomDOMUtils.getChild(childNode, "id");
            // Executions without an id compare as the empty string, so only an empty executionId
            // can match them.
            String _executionId = idNode != null ? idNode.getTextContent() : "";

            if (executionId.equals(_executionId)) {
                executionNode = childNode;
            }
        }
        return executionNode;
    }

    @Override
    public XmlEditingHelper editConfigurationForPlugin(final String pluginGroupId, final String pluginArtifactId) {
        Node pluginElement = null;
        Node buildNode = PomDOMUtils.getElement(pomDocument, "build");
        NodeList pluginsList = PomDOMUtils.getChild(buildNode, "plugins").getChildNodes();
        pluginElement = PomDOMUtils.findElementMatching(pluginsList, pluginGroupId, pluginArtifactId);

        Node executionsNode = PomDOMUtils.getChild(pluginElement, "executions");
        // The plugin-level configuration is preferred. When it is missing and executions exist,
        // the first execution's configuration is used, and created if absent.
        Node configurationNode = PomDOMUtils.getChild(pluginElement, "configuration");
        if (executionsNode != null && configurationNode == null) {
            Node executionNode = PomDOMUtils.getChild(executionsNode, "execution");
            configurationNode = PomDOMUtils.getOrCreateChild(executionNode, "configuration");
        }
        return new XmlEditingHelper(configurationNode);
    }

    @Override
    public XmlEditingHelper getOrCreatePlugin(final String pluginGroupId, final String pluginArtifactId, final String version) {
        Node pluginElement = null;
        Node buildNode = PomDOMUtils.getElement(pomDocument, "build");
        // plugins is created if absent, but build itself must already exist.
        Node pluginsNode = PomDOMUtils.getOrCreateChild(buildNode, "plugins");

        NodeList pluginsList = pluginsNode.getChildNodes();
        pluginElement = PomDOMUtils.findElementMatching(pluginsList, pluginGroupId, pluginArtifactId);

        // A new plugin gets groupId, artifactId and version children; an existing plugin is
        // returned unchanged, so its version is not updated.
        if (pluginElement == null) {
            return new XmlEditingHelper(pluginsNode).createElement("plugin")
                    .createElement("groupId").setValue(pluginGroupId)
                    .createElement("artifactId").setValue(pluginArtifactId)
                    .createElement("version").setValue(version);
        }
        return new XmlEditingHelper(pluginElement);
    }

    @Override
    public Map<String, String> getProperties() {
        // Read from the parsed model, so unsaved DOM edits to properties do not show until
        // writeChanges reloads.
        return getPomModel().getProperties();
    }

    @Override
    public Optional<String> getProperty(String key) {
        Map<String, String> properties = getProperties();
        // Absent when the key is missing or maps to null.
        return Optional.fromNullable(properties.get(key));
    }

    private void addResource(Resource resource, List<Resource> existingResources, final String tagName) {
        // Duplicates are judged against the parsed model by directory alone, so a resource added
        // to the DOM since the last load is not seen here.
        if (!CollectionUtils.exists(existingResources, new ResourcePredicate(resource))) {
            Node buildNode = PomDOMUtils.getOrCreateChild(getProjectNode(), "build");
            // The container name is the tag name plus s, giving testResources for testResource and
            // resources for resource.
            Node testResourcesNode = PomDOMUtils.getOrCreateChild(buildNode, tagName + "s");
            Node testResourceNode = PomDOMUtils.appendNewChild(testResourcesNode, tagName);
            PomDOMUtils.appendNewChild(testResourceNode, "directory").setTextContent(resource.getDirectory());
        }
    }

    /**
     * Matches model resources whose directory string equals the required one; any other object
     * type never matches.
     */
    private class ResourcePredicate implements Predicate {
        Resource requiredResource;

        public ResourcePredicate(Resource resource) {
            this.requiredResource = resource;
        }

        @Override
        public boolean evaluate(Object object) {
            if (object instanceof Resource) {
                return requiredResource.getDirectory().equals(((Resource) object).getDirectory());
            } else {
                return false;
            }
        }
    }

    @Override
    public void removePlugin(String pluginGroupId, String pluginArtifactId) {
        Node buildNode = PomDOMUtils.getElement(pomDocument, "build");
        Node pluginsNode = PomDOMUtils.getChild(buildNode, "plugins");
        NodeList pluginsList = pluginsNode.getChildNodes();
        Node pluginElement = PomDOMUtils.findElementMatching(pluginsList, pluginGroupId, pluginArtifactId);

        // Looks up build via getElement and uses the existing plugins child; nothing is created
        // here.
        pluginsNode.removeChild(pluginElement);
    }

    @Override
    public void removeProperty(final String name) {
        Node propertiesNode = PomDOMUtils.getElement(pomDocument, "properties");
        // The property element is found by its tag name, which is the property key.
        Node propertyNode = PomDOMUtils.getChild(propertiesNode, name);

        propertiesNode.removeChild(propertyNode);
    }

    @Override
    public void setVersion(String newVersion) {
        // setTextContent replaces all children of the element with one text node; the other
        // setters below follow the same create-then-set pattern.
        Node propertiesNode = PomDOMUtils.getOrCreateChild(getProjectNode(), "version");
        propertiesNode.setTextContent(newVersion);
    }

    @Override
    public void setName(String newName) {
        Node propertiesNode = PomDOMUtils.getOrCreateChild(getProjectNode(), "name");
        propertiesNode.setTextContent(newName);
    }

    @Override
    public void setArtifactId(String artifactId) {
        Node propertiesNode = PomDOMUtils.getOrCreateChild(getProjectNode(), "artifactId");
        propertiesNode.setTextContent(artifactId);
    }

    @Override
    public void setGroupId(String groupId) {
        Node propertiesNode = PomDOMUtils.getOrCreateChild(getProjectNode(), "groupId");
        propertiesNode.setTextContent(groupId);
    }

    @Override
    public void setDescription(String description) {
        Node propertiesNode = PomDOMUtils.getOrCreateChild(getProjectNode(), "description");
        propertiesNode.setTextContent(description);
    }

}
