/*
 * Loads one Maven settings file in two forms: a Maven Settings model used for server lookups, and
 * a DOM used for editing and writing back out. hasServer and getServer read only the model built
 * in the constructor, while addServer changes only the DOM, so a server added here is not found by
 * those lookups until the written file is loaded again. The static methods find the user settings
 * file next to the local repository, whose path comes from the M2_REPO classpath variable, then
 * the M2_REPO environment variable, then ~/.m2/repository.
 */
package org.mule.tooling.maven.utils;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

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

import org.apache.maven.settings.Server;
import org.apache.maven.settings.Settings;
import org.apache.maven.settings.building.DefaultSettingsBuilderFactory;
import org.apache.maven.settings.building.DefaultSettingsBuildingRequest;
import org.apache.maven.settings.building.SettingsBuildingException;
import org.apache.maven.settings.building.SettingsBuildingRequest;
import org.apache.maven.settings.building.SettingsBuildingResult;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.JavaCore;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.maven.core.M2RepoNotFoundException;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class MavenSettingsHelper
{

    /**
     * Null when the file is missing or Maven could not build effective settings from it; see
     * getUserSettings(File).
     */
    private Settings settings;
    private Node document;
    private DocumentBuilderFactory dbFactory;

    public static final String SETTINGS_XML = "settings.xml";

    public static final String M2_REPO = "M2_REPO";

    public static MavenSettingsHelper create(File srcFile) throws SAXException, IOException {
        return new MavenSettingsHelper(srcFile);
    }

    /**
     * Reads srcFile twice, once through the Maven settings builder and once into a DOM; dbFactory
     * must be assigned before readDocument, which sets features on it.
     */
    public MavenSettingsHelper(File srcFile) throws SAXException, IOException {
        settings = getUserSettings(srcFile);
        this.dbFactory = DocumentBuilderFactory.newInstance();
        readDocument(srcFile);
    }

    public boolean hasServer(final String serverId) {
        return Iterables.tryFind(settings.getServers(), new Predicate<Server>() {

            @Override
            public boolean apply(Server server) {
                return server.getId().equals(serverId);
            }
        }).isPresent();
    }

    /**
     * Returns the first server whose id equals serverId exactly, case sensitive; an unknown id
     * raises IllegalArgumentException instead of returning null.
     */
    public Server getServer(final String serverId) {
        Optional<Server> possibleServer = Iterables.tryFind(settings.getServers(), new Predicate<Server>() {

            @Override
            public boolean apply(Server server) {
                return server.getId().equals(serverId);
            }
        });
        if (possibleServer.isPresent()) {
            return possibleServer.get();
        }
        else {
            throw new IllegalArgumentException("invalid server id " + serverId);
        }
    }

    /**
     * Edits the DOM only, through XmlEditingHelper; nothing here checks hasServer first, so a
     * repeated id is not rejected, and the change reaches disk only when write is called.
     */
    public void addServer(String id, String username, String password) {
        new XmlEditingHelper(document).getOrCreateElement("settings").getOrCreateElement("servers").createElement("server").createElement("id")
                .setValue(id).createElement("username").setValue(username).createElement("password").setValue(password);
    }

    private void readDocument(File file) throws SAXException, IOException {
        try {
            // Do not resolve external entities or DTDs while parsing the settings file
            this.dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            this.dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            this.dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            this.dbFactory.setExpandEntityReferences(false);
            DocumentBuilder dBuilder = this.dbFactory.newDocumentBuilder();
            this.document = dBuilder.parse(file);

        } catch (ParserConfigurationException e) {
            // Raised when the parser cannot honour one of the features set above.
            throw new RuntimeException("Unable initialize settings DOM document", e);
        }

    }

    /**
     * Serializes the DOM as indented UTF-8 XML; the FileOutputStream is opened before any
     * transformer setup, so outputFile is created or truncated even if a later step fails, and
     * FileNotFoundException comes from that open.
     */
    public void write(File outputFile) throws FileNotFoundException {
        DOMSource source = new DOMSource(document);

        try {
            FileOutputStream pomOutputStream = new FileOutputStream(outputFile);
            OutputStreamWriter outputWriter = new OutputStreamWriter(pomOutputStream, "utf-8");
            StreamResult result = new StreamResult(outputWriter);

            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            transformerFactory.setAttribute("indent-number", 1);
            Transformer transformer = transformerFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty(OutputKeys.METHOD, "xml");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
            transformer.transform(source, result);
        } catch (UnsupportedEncodingException | TransformerConfigurationException e) {
            throw new RuntimeException(e);
        } catch (TransformerException e) {
            // A failure during transform is only printed, so write returns normally; encoding and
            // configuration failures above are rethrown unchecked.
            e.printStackTrace();
        }
    }

    /**
     * Returns null rather than empty settings when the file does not exist, when building throws,
     * or when no effective settings come back; the last two cases log a warning through
     * MuleCorePlugin carrying the builder's problems.
     */
    public static Settings getUserSettings(File userSettings) {
        Settings settings = null;
        DefaultSettingsBuilderFactory settingsFactory = new DefaultSettingsBuilderFactory();
        SettingsBuildingRequest settingsRequest = new DefaultSettingsBuildingRequest();
        if (userSettings.exists()) {
            try {
                settingsRequest.setUserSettingsFile(userSettings);
                SettingsBuildingResult result = settingsFactory.newInstance().build(settingsRequest);
                if (result.getEffectiveSettings() != null) {
                    settings = result.getEffectiveSettings();
                } else {
                    MuleCorePlugin.logWarning("There was a problem loading the user settings.xml file", new SettingsBuildingException(result.getProblems()));
                }
            } catch (SettingsBuildingException e) {
                MuleCorePlugin.logWarning("There was a problem loading the user settings.xml file", e);
            }
        }
        return settings;
    }

    @SuppressWarnings("deprecation")
    public static File getUserSettingsFile() {
        String m2RepoPath = getM2repoPath();
        IPath path = Path.fromOSString(m2RepoPath);
        // The settings file sits beside the repository folder: for /home/u/.m2/repository the last
        // segment is dropped and settings.xml appended, giving /home/u/.m2/settings.xml.
        IPath settingsPath = path.removeLastSegments(1).append(SETTINGS_XML);
        return settingsPath.toFile();
    }

    public static File getUserSettings() {
        File userSettingsFile = getUserSettingsFile();
        // Falls back to MavenUtils.getEmptySettingsFile when the user has no settings file, so
        // callers get a File to pass to the constructor.
        if (!userSettingsFile.exists()) {
            userSettingsFile = MavenUtils.getEmptySettingsFile();
        }
        return userSettingsFile;
    }

    public static String getM2repoPath() {
        String m2RepoEnvVar = System.getenv(M2_REPO);
        File m2Repo = null;
        IPath m2RepoClasspathVariable = JavaCore.getClasspathVariable(M2_REPO);
        // The Eclipse classpath variable wins over the environment variable; an unset or empty one
        // falls through.
        if (m2RepoClasspathVariable != null && !m2RepoClasspathVariable.isEmpty()) {
            return m2RepoClasspathVariable.toOSString();
        } else {
            if (m2RepoEnvVar != null) {
                // The environment value is used as given, without checking that the folder exists.
                m2Repo = new File(m2RepoEnvVar);
            } else {
                String userHome = System.getProperty("user.home");
                if (userHome == null) {
                    throw new M2RepoNotFoundException("'user.home' property is not set. " + M2_REPO + " variable won't be set");
                }
                // Last resort and the only candidate that is checked: it must exist and be a
                // directory, or M2RepoNotFoundException is thrown, as it is when user.home is
                // unset.
                File possibleM2Repo = new File(userHome, ".m2" + File.separator + "repository");
                if (!possibleM2Repo.exists() || !possibleM2Repo.isDirectory()) {
                    throw new M2RepoNotFoundException(possibleM2Repo.getPath() + " does not exist or contain a maven repository");
                }
                m2Repo = possibleM2Repo;
            }
        }

        return m2Repo.getPath();
    }

}
