/*
 * Holds one contributed mapping from a file-name regex to default expressions for groupId,
 * artifactId, version and classifier. Every contribution for the extension point is read once into
 * a cached list. getDefaultsFor picks the first contribution, in list order, whose regex matches
 * the whole file name. It wraps that contribution in a DefaultFileCoordinatesProvider, which
 * evaluates the expressions against that file name. The optional expressions default to an empty
 * string, and the provider reports that as having no default.
 */
package org.mule.tooling.ui.m2.dependency;

import java.util.List;
import java.util.Optional;

import org.mule.tooling.utils.extensionpoint.ExtensionAttribute;
import org.mule.tooling.utils.extensionpoint.ExtensionPoint;
import org.mule.tooling.utils.extensionpoint.IExtensionPointReader;

@ExtensionPoint(extensionPointId = "org.mule.tooling.ui.m2.dependency.defaultcoordinates")
public class DefaultFileCoordinatesExtension {
    @ExtensionAttribute
    private String fileNameRegex;

    /**
     * The nested holder class defers readAll until getExtensions is first called. Class
     * initialisation makes it run only once, so every later caller shares the same list.
     */
    private static class Singleton {
        private static final List<DefaultFileCoordinatesExtension> extensions = IExtensionPointReader.create(DefaultFileCoordinatesExtension.class).readAll();
    }

    public static List<DefaultFileCoordinatesExtension> getExtensions() {

        return Singleton.extensions;
    }

    /**
     * Each extension is tested in list order, so earlier contributions take precedence when
     * several regexes match. The result is an empty Optional when none matches.
     */
    public static Optional<DefaultFileCoordinatesProvider> getDefaultsFor(String fileName) {
        return getExtensions().stream().filter(ext -> ext.matches(fileName))
                .map(ext -> ext.createDefaultsProvider(fileName))
                .findFirst();
    }

    /**
     * An unset optional expression stays "", and the provider treats a blank expression as no
     * default.
     */
    @ExtensionAttribute(optional = true)
    private String groupIdExpression = "";

    @ExtensionAttribute(optional = true)
    private String artifactIdExpression = "";

    @ExtensionAttribute(optional = true)
    private String versionExpression = "";

    @ExtensionAttribute(optional = true)
    private String classifierExpression = "";

    /**
     * String.matches needs the entire name to match, not a substring. For example,
     * "lib-(.*)\\.jar" matches "lib-x.jar" but not "old-lib-x.jar".
     */
    public boolean matches(String fileName) {
        return fileName.matches(fileNameRegex);
    }

    public DefaultFileCoordinatesProvider createDefaultsProvider(String fileName) {
        return new DefaultFileCoordinatesProvider(this, fileName);
    }

    public void setFileNameRegex(String fileNameRegex) {
        this.fileNameRegex = fileNameRegex;
    }

    public void setGroupIdExpression(String groupId) {
        this.groupIdExpression = groupId;
    }

    public void setArtifactIdExpression(String artifactIdExpression) {
        this.artifactIdExpression = artifactIdExpression;
    }

    public void setVersionExpression(String versionExpression) {
        this.versionExpression = versionExpression;
    }

    public void setClassifierExpression(String classifierExpression) {
        this.classifierExpression = classifierExpression;
    }

    public String getFileNameRegex() {
        return fileNameRegex;
    }

    public String getGroupIdExpression() {
        return groupIdExpression;
    }

    public String getArtifactIdExpression() {
        return artifactIdExpression;
    }

    public String getVersionExpression() {
        return versionExpression;
    }

    public String getClassifierExpression() {
        return classifierExpression;
    }
}
