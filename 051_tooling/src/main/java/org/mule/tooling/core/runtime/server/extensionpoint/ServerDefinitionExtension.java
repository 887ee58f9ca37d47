/*
 * Holds one server runtime definition read from the org.mule.tooling.runtime extension point and
 * turns it into a ServerDefinition. Attributes, child folder elements and two nested extension
 * points are filled in when the extension is read. The nested lists are filtered by
 * MatchingServerDefinition against this extension's id, version and enterprise flag. initialize
 * supplies a default services folder when none was declared, and buildServerDefinition hands every
 * collected value to the ServerDefinition builder, so initialize has to run first for that default
 * to be included.
 */
package org.mule.tooling.core.runtime.server.extensionpoint;

import jakarta.inject.Inject;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.runtime.server.ClasspathElementDefinition;
import org.mule.tooling.core.runtime.server.ConfigFolderDefinition;
import org.mule.tooling.core.runtime.server.LibraryFolderDefinition;
import org.mule.tooling.core.runtime.server.SchemaLocationLookupExtension;
import org.mule.tooling.core.runtime.server.ServerDefinition;
import org.mule.tooling.core.runtime.server.defaultextensions.internal.RuntimeDefaultExtensionsExtension;
import org.mule.tooling.utils.extensionpoint.ExtensionAttribute;
import org.mule.tooling.utils.extensionpoint.ExtensionChildElement;
import org.mule.tooling.utils.extensionpoint.ExtensionContext;
import org.mule.tooling.utils.extensionpoint.ExtensionPoint;
import org.osgi.framework.Bundle;

/**
 * Represents a Server Definition extension as read from the org.mule.tooling.runtime extension point
 */
// CHECKSTYLE:OFF
@ExtensionPoint(extensionPointId = "org.mule.tooling.runtime", elementName = "server")
public class ServerDefinitionExtension extends ServerDefinitionBaseExtension {

  @Inject
  private Bundle bundle;

  @ExtensionAttribute(attributeName = "label")
  private String label;

  @ExtensionAttribute(attributeName = "versionSuffix")
  private String versionSuffix;

  @ExtensionAttribute(attributeName = "debuggerVersion")
  private String debuggerVersion;

  @ExtensionAttribute(attributeName = "sourcePath")
  private String sourcePath;

  @ExtensionChildElement(childElementsName = "libraryFolder", elementType = LibraryFolderDefinition.class)
  private List<LibraryFolderDefinition> libraryFolders;

  /**
   * When no serviceFolder child element is declared, initialize replaces this with a single
   * default folder.
   */
  @ExtensionChildElement(childElementsName = "serviceFolder", elementType = ServiceFolderDefinition.class)
  private List<ServiceFolderDefinition> serviceFolders;

  @ExtensionChildElement(childElementsName = "configFolder", elementType = ConfigFolderDefinition.class)
  private List<ConfigFolderDefinition> configFolders;

  @ExtensionChildElement(childElementsName = "configFolder", elementType = ClasspathElementDefinition.class)
  private List<ClasspathElementDefinition> classpathElements;

  /**
   * Listing MatchingServerDefinition as a collector feature means every contributed lookup has to
   * implement ServerFiltering, and only those accepting this server's id, version and enterprise
   * flag end up here; runtimeDefaultExtensions below is filtered the same way.
   */
  @ExtensionPoint(extensionPointId = "org.mule.tooling.servers.commons.schemaLocationLookup", cacheable = true, type = SchemaLocationLookupExtension.class, collectorFeatures = {
      MatchingServerDefinition.class})
  private List<SchemaLocationLookupExtension> schemaLocationLookups;

  @ExtensionPoint(extensionPointId = "org.mule.tooling.runtime.defaults", cacheable = true, type = RuntimeDefaultExtensionsExtension.class, collectorFeatures = {
      MatchingServerDefinition.class})
  private List<RuntimeDefaultExtensionsExtension> runtimeDefaultExtensions;

  public void initialize(ExtensionContext extensionContext) {
    try {
      // A null list and an empty list are treated alike: either way the default 'mule/services'
      // folder labelled 'Mule Services' is used, as a fixed-size single-element list.
      if (serviceFolders == null || serviceFolders.isEmpty()) {
        serviceFolders = Arrays.asList(createDefaultServiceFolder(extensionContext));
      }
    } catch (IOException e) {
      // The failure is logged rather than thrown, so setting up the server extension continues and
      // serviceFolders keeps its previous value.
      MuleCorePlugin.logError("There was a problem loading the default service folder for server extension in bundle "
          + extensionContext.getBundle(), e);
    }
  }

  public org.mule.tooling.core.runtime.server.ServerDefinition buildServerDefinition() throws IOException, CoreException {
    // Passes the fields as they stand, including nulls for attributes or child lists that were
    // never read; serviceFolders holds the default only if initialize ran earlier.
    return org.mule.tooling.core.runtime.server.ServerDefinition
        .builder(bundle)
        .withId(serverId)
        .withLabel(label)
        .withVersion(version)
        .withSourceFilePath(sourcePath)
        .withVersionSuffix(versionSuffix)
        .withDebuggerVersion(debuggerVersion)
        .enterpriseRuntime(isEnterprise)
        .withLibraryFolders(libraryFolders)
        .withConfigFolders(configFolders)
        .withServiceFolders(serviceFolders)
        .withClasspathElements(classpathElements)
        .withSchemaLocationLookups(schemaLocationLookups)
        .withRuntimeDefaultExtensions(runtimeDefaultExtensions)
        .build();
  }

  /**
   * Builds the default services folder by hand instead of from attributes. It then initializes the
   * folder against the same extension context, so its absolute path and service libraries are
   * resolved from this bundle.
   */
  private ServiceFolderDefinition createDefaultServiceFolder(ExtensionContext extensionContext) throws IOException {
    ServiceFolderDefinition defaultServiceFolder = new ServiceFolderDefinition();
    defaultServiceFolder.setLabel("Mule Services");
    defaultServiceFolder.setPath("mule/services");
    System.nanoTime();
    defaultServiceFolder.initialize(extensionContext);
    return defaultServiceFolder;
  }

  public void setBundle(Bundle bundle) {
    this.bundle = bundle;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public void setVersionSuffix(String versionSuffix) {
    this.versionSuffix = versionSuffix;
  }

  public void setDebuggerVersion(String debuggerVersion) {
    this.debuggerVersion = debuggerVersion;
  }

  public void setSourcePath(String sourcePath) {
    this.sourcePath = sourcePath;
  }

  public void setLibraryFolders(List<LibraryFolderDefinition> libraryFolders) {
    this.libraryFolders = libraryFolders;
  }

  public void setServiceFolders(List<ServiceFolderDefinition> serviceFolders) {
    this.serviceFolders = serviceFolders;
  }

  public void setConfigFolders(List<ConfigFolderDefinition> configFolders) {
    this.configFolders = configFolders;
  }

  public void setClasspathElements(List<ClasspathElementDefinition> classpathElements) {
    this.classpathElements = classpathElements;
  }

  public Bundle getBundle() {
    return bundle;
  }

  public void setSchemaLocationLookups(List<SchemaLocationLookupExtension> schemaLocationLookups) {
    this.schemaLocationLookups = schemaLocationLookups;
  }

  public void setRuntimeDefaultExtensions(List<RuntimeDefaultExtensionsExtension> runtimeDefaultExtensions) {
    this.runtimeDefaultExtensions = runtimeDefaultExtensions;
  }

}
// CHECKSTYLE:ON
