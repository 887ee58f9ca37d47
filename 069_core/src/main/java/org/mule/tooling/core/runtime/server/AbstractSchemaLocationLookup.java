/*
 * Resolves a schema location URI to a local file URL inside the "schemas" folder of an OSGi
 * bundle. The constructor loads two property indexes from that folder: spring.schemas, which maps
 * location URIs to relative paths, and targetNamespace.index, which maps relative paths to
 * namespaces and is also inverted into a namespace to path map. getSchemaUrl tries the spring
 * index first, then the namespace map, and last scans the folder for a file with the location's
 * file name. I/O failures are logged and give null instead of being thrown.
 */
package org.mule.tooling.core.runtime.server;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.dom4j.Namespace;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.mule.tooling.servers.commons.ServersCommonsPlugin;
import org.osgi.framework.Bundle;

public abstract class AbstractSchemaLocationLookup extends BaseAbstractSchemaLocationLookup {

  private Properties springSchemas;
  private Properties relativePathToTargetNamespaceIndex;
  private Properties targetNamespaceToRelativePathIndex;
  /**
   * Set in the constructor to the same map object as the inherited schemaLocations field, not to a
   * copy.
   */
  protected Map<Namespace, String> SCHEMA_LOCATIONS;
  private Bundle bundle;

  /**
   * The bundle has to be stored before the two loads, because getURL finds the index files through
   * getOsgiBundle.
   */
  public AbstractSchemaLocationLookup(Bundle bundle) {
    super();
    this.bundle = bundle;
    loadSpringSchemas();
    loadTargetNamespaceIndexes();
    SCHEMA_LOCATIONS = this.schemaLocations;

  }

  protected Properties getRelativePathToTargetNamespaceIndex() {
    return relativePathToTargetNamespaceIndex;
  }

  protected Properties getTargetNamespaceToRelativePathIndex() {
    return targetNamespaceToRelativePathIndex;
  }

  protected Properties getSpringSchemas() {
    return springSchemas;
  }

  /**
   * If targetNamespace.index is not in the bundle, both maps stay empty and no error is logged.
   */
  protected void loadTargetNamespaceIndexes() {
    InputStream targetNamespacesStream = null;
    relativePathToTargetNamespaceIndex = new Properties();
    targetNamespaceToRelativePathIndex = new Properties();
    try {
      URL targetNamespaceIndexUrl = getURL("schemas", "targetNamespace.index");
      if (targetNamespaceIndexUrl != null) {
        targetNamespacesStream = targetNamespaceIndexUrl.openStream();
        relativePathToTargetNamespaceIndex.load(targetNamespacesStream);
      }
      // The inverted map keeps one path per namespace, so when two paths share a namespace,
      // whichever key Properties iterates last wins.
      for (Object key : relativePathToTargetNamespaceIndex.keySet()) {
        targetNamespaceToRelativePathIndex.put(relativePathToTargetNamespaceIndex.get(key), key);
      }
    } catch (IOException e) {
      // On a read failure the maps keep whatever was loaded before the error.
      ServersCommonsPlugin.getLog().log(new Status(IStatus.ERROR, "org.mule.tooling.servers.commons", e.getMessage()));

    } finally {
      IOUtils.closeQuietly(targetNamespacesStream);
    }
  }

  protected void loadSpringSchemas() {
    InputStream springSchemasStream = null;
    springSchemas = new Properties();
    try {
      URL springSchemasUrl = getURL("schemas", "spring.schemas");
      if (springSchemasUrl != null) {
        springSchemasStream = springSchemasUrl.openStream();
        springSchemas.load(springSchemasStream);
      }
    } catch (IOException e) {
      ServersCommonsPlugin.getLog().log(new Status(IStatus.ERROR, "org.mule.tooling.servers.commons", e.getMessage()));

    } finally {
      IOUtils.closeQuietly(springSchemasStream);
    }
  }

  /**
   * A null schemaLocationUri returns null with no lookup; otherwise the spring index is tried
   * first and the namespace indexes only when it has no entry.
   */
  @Override
  public String getSchemaUrl(String muleConfigUri, String schema, String schemaLocationUri) {
    String url = null;
    if (schemaLocationUri != null) {
      try {
        url = searchInSpringSchemasIndex(schemaLocationUri);
        if (url == null) {
          url = searchInTargetNamespaceIndexes(schema, schemaLocationUri);
        }
      } catch (IOException e) {
        ServersCommonsPlugin.getLog().log(new Status(IStatus.ERROR, "org.mule.tooling.servers.commons", e.getMessage()));
      }
    }
    return url;
  }

  private String searchInSpringSchemasIndex(String schemaLocationUri) throws IOException {
    String url = null;
    Properties springSchemas = getSpringSchemas();
    String schemaRelativePath = springSchemas.getProperty(schemaLocationUri);
    if (schemaRelativePath != null) {
      url = getURLString("schemas", schemaRelativePath);
    }
    return url;
  }

  private String searchInTargetNamespaceIndexes(String schema, String schemaLocationUri) throws IOException {
    String url = null;
    Properties targetNamespaceToRelativePathIndex = getTargetNamespaceToRelativePathIndex();
    if (schema != null && targetNamespaceToRelativePathIndex.containsKey(schema)) {
      String localFilePath = targetNamespaceToRelativePathIndex.getProperty(schema);
      url = getURLString("schemas", localFilePath);
    } else {
      // This is reached when schema is null or its namespace is not indexed.
      url = searchForFilesValidatingTargetNamespace(schemaLocationUri);
    }
    return url;
  }

  private String searchForFilesValidatingTargetNamespace(String schemaLocationUri) throws IOException {
    String url = null;
    Properties relativePathToTargetNamespaceIndex = getRelativePathToTargetNamespaceIndex();
    String fileName = schemaLocationUri.substring(schemaLocationUri.lastIndexOf('/') + 1);
    // The folder is converted to a local file URL so it can be walked with java.io.File.
    URL schemasUrl = FileLocator.find(getOsgiBundle(), new Path("schemas"), null);
    if (schemasUrl != null) {
      File schemasDirectory = toFile(schemasUrl);
      for (File localSchemaFile : getFileOccurrencesInDirectory(schemasDirectory, fileName)) {
        String pathRelativeToSchemas = getPathRelativeToSchemas(localSchemaFile, schemasDirectory);
        String namespace = relativePathToTargetNamespaceIndex.getProperty(pathRelativeToSchemas);
        // A file counts only if its indexed namespace is a prefix of the location URI. The loop
        // does not stop early, so the last match in traversal order is the one returned.
        if (namespace != null && schemaLocationUri.startsWith(namespace)) {
          url = getURLString("schemas", pathRelativeToSchemas);
        }
      }
    }
    return url;
  }

  private String getPathRelativeToSchemas(File file, File schemasFolder) {
    String schemasPath = schemasFolder.getAbsolutePath();
    String filePath = file.getAbsolutePath();
    if (filePath.startsWith(schemasPath)) {
      // The +1 skips the separator after the folder path, so "/p/schemas" and "/p/schemas/a/b.xsd"
      // give "a/b.xsd".
      return filePath.substring(schemasPath.length() + 1);
    }
    return null;
  }

  private List<File> getFileOccurrencesInDirectory(File directory, String fileName) {
    List<File> foundFiles = new ArrayList<File>();
    collectFileOccurrences(directory, fileName, foundFiles);
    return foundFiles;
  }

  /**
   * Walks the tree depth-first. A missing path is skipped, a folder is recursed into, and a plain
   * file is added when its name equals fileName exactly.
   */
  private void collectFileOccurrences(File directory, String fileName, List<File> foundFiles) {
    if (directory == null || !directory.exists()) {
      return;
    }
    if (directory.isDirectory()) {
      for (File file : directory.listFiles()) {
        collectFileOccurrences(file, fileName, foundFiles);
      }
      return;
    }
    File file = directory;
    if (file.getName().equals(fileName)) {
      foundFiles.add(file);
    }
  }

  private File toFile(URL url) throws IOException {
    File f;
    try {
      // If the file URL cannot be turned into a URI, the URL's path string is used as it is.
      f = new File(FileLocator.toFileURL(url).toURI());
    } catch (URISyntaxException e) {
      f = new File(url.getPath());
    }
    return f;
  }

  protected String getURLString(String prefix, String schemaFileName) throws IOException {
    URL pluginURL = getURL(prefix, schemaFileName);
    if (pluginURL != null) {
      return pluginURL.toExternalForm();
    }
    return null;
  }

  /**
   * Builds the bundle entry path from the prefix and the name, for example
   * "schemas/spring.schemas". It returns null when there is no such entry, and an IOException from
   * toFileURL goes to the caller.
   */
  protected URL getURL(String prefix, String schemaFileName) throws IOException {
    URL pluginURL = FileLocator.find(getOsgiBundle(), new Path(prefix + "/" + schemaFileName), null);
    if (pluginURL != null) {
      return FileLocator.toFileURL(pluginURL);
    }
    return null;

  }

  protected Bundle getOsgiBundle() {
    return bundle;
  }

}
