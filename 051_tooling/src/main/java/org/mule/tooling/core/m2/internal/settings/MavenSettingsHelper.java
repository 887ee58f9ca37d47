/*
 * Reads a Maven settings file twice, once as the Maven Settings model and once as a DOM document,
 * then answers lookups from the model, applies edits to the DOM and serializes the DOM back out.
 * The model field is set only in the constructor, so hasServer, getServer, getServers, hasProxy
 * and getProxy reflect the file as loaded. They do not see servers or proxies added, edited or
 * removed through this helper. Callers query first, then edit, then call write to persist the
 * result.
 */
package org.mule.tooling.core.m2.internal.settings;

import static java.lang.String.format;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathExpressionException;

import org.apache.maven.settings.Proxy;
import org.apache.maven.settings.Server;
import org.apache.maven.settings.Settings;
import org.mule.tooling.core.m2.XmlEditingHelper;
import org.mule.tooling.core.m2.internal.MavenCore;
import org.mule.tooling.core.utils.StudioFileUtils;
import org.mule.tooling.core.xml.XmlFactoryUtils;
import org.mule.tooling.core.xml.format.XmlFormatter;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

import lombok.SneakyThrows;

public class MavenSettingsHelper {
    /**
     * Each pattern is filled with a server id through String.format, and the id is placed inside
     * single quotes as given; the last pattern climbs from the matching id element to its
     * enclosing server element.
     */
    private static final String SERVER_BY_ID_XPATH = "settings/servers/server/id[text()='%s']";
    private static final String SERVER_USERNAME = "settings/servers/server/id[text()='%s']/following-sibling::username";
    private static final String SERVER_PASSWORD = "settings/servers/server/id[text()='%s']/following-sibling::password";
    private static final String ID_PARENT = "settings/servers/server/id[text()='%s']/parent::server";

    private Settings settings;
    private Document document;
    private File srcFile;

    public static MavenSettingsHelper create(File srcFile) throws SAXException, IOException {
        return new MavenSettingsHelper(srcFile);
    }

    public MavenSettingsHelper(File srcFile) throws SAXException, IOException {
        this.settings = MavenCore.getSettings(srcFile);
        this.srcFile = srcFile;
        // The model and the DOM are both loaded from the same file, so a failure in either parse
        // propagates out of the constructor.
        readDocument(srcFile);
    }

    public boolean hasServer(String serverId) {
        // Assumes every server in the model has a non-null id, since equals is called on it.
        return settings.getServers().stream().anyMatch(server -> server.getId().equals(serverId));
    }

    public List<Server> getServers() {
        return settings.getServers();
    }

    /**
     * Returns the first server with the id; when none matches it throws IllegalArgumentException
     * rather than returning null.
     */
    public Server getServer(String serverId) {
        return settings.getServers().stream().filter(server -> server.getId().equals(serverId)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("invalid server id " + serverId));
    }

    /**
     * Appends a server element holding id, username and password, creating settings and servers if
     * they are absent; no check is made for an existing entry with the same id.
     */
    public void addServer(String id, String username, String password) {
        new XmlEditingHelper(document)
                .getOrCreateElement("settings")
                .getOrCreateElement("servers")
                .createElement("server")
                .createElement("id").setValue(id)
                .createElement("username").setValue(username)
                .createElement("password").setValue(password);
    }

    public void editServer(String id, Server server) {
        try {
            XmlEditingHelper xmlEditingHelper = new XmlEditingHelper(document);
            // Username and password are located through the old id, so the id itself is rewritten
            // last; renaming it first would leave the other two XPaths matching nothing.
            setXmlNodeTextValue(xmlEditingHelper, format(SERVER_USERNAME, id), server.getUsername());
            setXmlNodeTextValue(xmlEditingHelper, format(SERVER_PASSWORD, id), server.getPassword());
            setXmlNodeTextValue(xmlEditingHelper, format(SERVER_BY_ID_XPATH, id), server.getId());
        } catch (XPathExpressionException e) {
            throw new IllegalStateException(e);
        }
    }

    private void setXmlNodeTextValue(XmlEditingHelper xmlEditingHelper, String xPath, String value)
            throws XPathExpressionException {
        // A missing node is skipped silently, so fields absent from the file are not created.
        XmlEditingHelper xmlNode = xmlEditingHelper.findChild(xPath);
        if (xmlNode != null) {
            xmlNode.setValue(value);
        }
    }

    public void removeServer(String id) {
        try {
            // Removes the server element whose id matches; an unknown id leaves the document
            // unchanged.
            XmlEditingHelper serverNode = new XmlEditingHelper(document).findChild(format(ID_PARENT, id));
            if (serverNode != null) {
                serverNode.remove();
            }
        } catch (XPathExpressionException e) {
            throw new IllegalStateException(e);
        }
    }

    private void readDocument(File file) throws SAXException, IOException {
        DocumentBuilder dBuilder = XmlFactoryUtils.createSecureDocumentBuilder();
        document = dBuilder.parse(file);
    }

    @SneakyThrows
    public void write(File outputFile) throws IOException {
        XmlFormatter.removeWhitespaceNodes(document);
        DOMSource source = new DOMSource(document);
        try (FileOutputStream pomOutputStream = new FileOutputStream(outputFile)) {
            OutputStreamWriter outputWriter = new OutputStreamWriter(pomOutputStream, StandardCharsets.UTF_8);
            StreamResult result = new StreamResult(outputWriter);

            TransformerFactory transformerFactory = XmlFactoryUtils.createSecureTransformerFactory();
            Transformer transformer = transformerFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, "");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty(OutputKeys.METHOD, "xml");
            // Indent width follows XmlFormatter, set through the Apache xslt extension key that
            // the JDK's built-in transformer understands.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount",
                    Integer.toString(XmlFormatter.getIndentationSize()));

            transformer.transform(source, result);
            XmlFormatter.postProcess(outputFile);
        } catch (TransformerConfigurationException e) {
            throw new IllegalStateException(e);
        } catch (TransformerException e) {
            e.printStackTrace();
        }
    }

    public void addProxy(MavenSettingsProxy proxy) {
        XmlEditingHelper proxyHelper = new XmlEditingHelper(document).getOrCreateElement("settings")
                .getOrCreateElement("proxies").createElement("proxy");
        // active is always written as true, and id, protocol, host and port are always written.
        // nonProxyHosts, username and password are added only when non-empty, so those three
        // getters must return non-null strings because isEmpty is called on them.
        proxyHelper.createElement("active").setValue("true")
                .createElement("id").setValue(proxy.getProxyId())
                .createElement("protocol").setValue(proxy.getProtocol())
                .createElement("host").setValue(proxy.getHost())
                .createElement("port").setValue(proxy.getPort());
        if (!proxy.getNonProxyHosts().isEmpty()) {
            proxyHelper.createElement("nonProxyHosts").setValue(proxy.getNonProxyHosts());
        }
        if (!proxy.getUsername().isEmpty()) {
            proxyHelper.createElement("username").setValue(proxy.getUsername());
        }
        if (!proxy.getPassword().isEmpty()) {
            proxyHelper.createElement("password").setValue(proxy.getPassword());
        }
    }

    /**
     * proxyId must be non-null; proxies without an id never match.
     */
    public boolean hasProxy(String proxyId) {
        final var proxies = settings.getProxies();
        boolean found = false;
        for (final var proxy : proxies) {
            if (proxyId.equals(proxy.getId())) {
                found = true;
                break;
            }
        }
        return found;
    }

    public MavenSettingsProxy getProxy(String proxyId) {
        final var proxies = settings.getProxies();
        var targetProxy = (Proxy)null;
        for (final var proxy : proxies) {
            if (proxyId.equals(proxy.getId())) {
                targetProxy = proxy;
                break;
            }
        }
        // If no proxy has the id, null is passed to fromProxy.
        return MavenSettingsProxy.fromProxy(targetProxy);
    }

    public File getSourceFile() {
        return srcFile;
    }

    public static File createTempFile() {
        // Each call yields a fresh random file name ending in .xml under a settings-temp-directory
        // location.
        return StudioFileUtils.getTempFileAt("settings-temp-directory", UUID.randomUUID().toString() + ".xml");
    }

    public boolean hasSameSettings(MavenSettingsHelper otherHelper) {
        if (otherHelper != null) {
            // Compares the two DOM trees with isEqualNode, so only identical content, text nodes
            // included, counts as equal; a null helper gives false.
            return this.document.isEqualNode(otherHelper.document);
        }
        return false;
    }
}
