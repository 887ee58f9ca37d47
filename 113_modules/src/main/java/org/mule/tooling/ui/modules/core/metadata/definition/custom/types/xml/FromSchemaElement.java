/*
 * Builds an XML metadata type from a selected XSD file. getMetadata requires a selection, turns
 * the selected resources into file URLs resolved against the project, and registers them with a
 * SchemaCollector. It then loads the type of the selected root and wraps it with format, origin,
 * path and element annotations. getSchemas returns the raw text of every selected schema, and
 * getResourcesToCopy returns the schema together with its dependency files. The root, project,
 * resource path and selection are expected to be set through the setters before getMetadata is
 * called.
 */
package org.mule.tooling.ui.modules.core.metadata.definition.custom.types.xml;

import com.google.common.base.Preconditions;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import javax.xml.namespace.QName;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.mule.metadata.api.annotation.TypeAnnotation;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.xml.api.SchemaCollector;
import org.mule.metadata.xml.api.XmlTypeLoader;
import org.mule.tooling.client.metadata.MetadataTypeFormat;
import org.mule.tooling.client.metadata.MetadataTypeOrigin;
import org.mule.tooling.client.metadata.MetadataTypeProxy;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.metadata.annotations.ElementAnnotation;
import org.mule.tooling.metadata.annotations.FormatAnnotation;
import org.mule.tooling.metadata.annotations.OriginAnnotation;
import org.mule.tooling.metadata.annotations.PathAnnotation;
import org.mule.tooling.mule.xml.schemas.XmlSchemaUtils;
import org.mule.tooling.ui.modules.core.metadata.definition.custom.types.BaseMetadataDefinitionEditor;
import org.mule.tooling.ui.modules.core.metadata.definition.custom.types.Resource;

public class FromSchemaElement implements XMLModeElement {

  private QName rootName;
  private String resourcePath;
  private IMuleProject muleProject;

  /**
   * Empty by default, so the precondition in getMetadata reports a missing selection instead of
   * failing later.
   */
  private List<Resource> resources = Collections.emptyList();

  @Override
  public String getLabel() {
    return "Schema";
  }

  @Override
  public String getMessage() {
    return "Select your XML schema file";
  }

  @Override
  public String getFolder() {
    return "schemas";
  }

  @Override
  public void setResourcePath(String resourcePath) {
    this.resourcePath = resourcePath;
  }

  @Override
  public MetadataType getMetadata() throws Exception {
    Preconditions.checkArgument(!resources.isEmpty(), "A XML schema file path should be selected");
    return getMetadataFromSchemaURLs(getSchemaURLs(resources));
  }

  private MetadataType getMetadataFromSchemaURLs(List<URL> schemaUrls) throws MalformedURLException {

    Map<Class<? extends TypeAnnotation>, TypeAnnotation> annotations = new HashMap<>();
    QName rootName = getSelectedRoot();
    // A null root fails here, before any schema is collected.
    Objects.requireNonNull(rootName);

    SchemaCollector collector = SchemaCollector.getInstance();
    // URLs are added in selection order, and resources with blank paths were already dropped by
    // getSchemaURLs.
    schemaUrls.forEach(urls -> collector.addSchema(urls));

    XmlTypeLoader loader = new XmlTypeLoader(collector);
    // An empty result becomes an IllegalArgumentException just below.
    Optional<MetadataType> maybeMetadataType = loader.load(rootName, null);
    MetadataType metadataType =
        maybeMetadataType.orElseThrow(() -> new IllegalArgumentException("The provided XML could not be parsed as XML Schema"));
    annotations.put(FormatAnnotation.class, new FormatAnnotation(MetadataTypeFormat.APPLICATION_XML));
    // The annotations match those of example mode except the origin, which lets consumers tell the
    // two modes apart.
    annotations.put(OriginAnnotation.class, new OriginAnnotation(MetadataTypeOrigin.SCHEMA));
    annotations.put(PathAnnotation.class, new PathAnnotation(resourcePath));
    annotations.put(ElementAnnotation.class, new ElementAnnotation(rootName.toString()));
    return MetadataTypeProxy.proxying(metadataType, annotations);
  }

  @Override
  public List<String> getSchemas(List<Resource> selectedResources) {
    List<String> schemas = new ArrayList<>();
    for (Resource selectedResource : selectedResources) {
      File f = BaseMetadataDefinitionEditor.resolvePath(getMuleProject(), selectedResource);
      // A missing file or a directory aborts the whole call, so no partial list is ever returned.
      if (!f.exists() || f.isDirectory()) {
        throw new IllegalArgumentException(MessageFormat.format("''{0}'' does not exist or is not a valid file", selectedResource.getPath()));
      }

      // The text is read as-is, without the byte-order-mark skipping that example mode applies.
      try (InputStream is = new FileInputStream(f)) {
        schemas.add(IOUtils.toString(is));
      } catch (IOException e) {
        throw new IllegalArgumentException("Cannot read schema file " + selectedResource.getPath());
      }
    }
    return schemas;
  }

  @Override
  public String[] getValidExtensions() {
    return new String[] {"*.xsd", "*.*"};
  }

  @Override
  public String[] getValidExtensionsFilterNames() {
    return new String[] {"Schema", "All Files (*.*)"};
  }

  @Override
  public boolean isAllowsMultiple() {
    return false;
  }

  @Override
  public List<URL> getSchemaURLs(List<Resource> selectedResources) throws Exception {
    // A null list gives an empty list. Blank paths are skipped, so ["a.xsd", " "] yields one URL.
    if (selectedResources != null) {
      List<URL> urls = new ArrayList<URL>(selectedResources.size());
      for (Resource resource : selectedResources) {
        if (StringUtils.isNotBlank(resource.getPath()))
          urls.add(BaseMetadataDefinitionEditor.resolvePath(getMuleProject(), resource).toURI().toURL());
      }
      return urls;
    }
    return Collections.emptyList();
  }

  @Override
  public void setSelectedResources(List<Resource> resources) {
    this.resources = resources;
  }

  @Override
  public void setSelectedRoot(QName rootName) {
    this.rootName = rootName;
  }

  private QName getSelectedRoot() {
    return rootName;
  }

  @Override
  public void setMuleProject(IMuleProject muleProject) {
    this.muleProject = muleProject;
  }

  public IMuleProject getMuleProject() {
    return muleProject;
  }

  @Override
  public Set<File> getResourcesToCopy(File file) {
    Set<File> dependencies = XmlSchemaUtils.getDependencies(file);
    // The schema itself is added to its dependency set, so that callers copy everything from one
    // set.
    dependencies.add(file);
    return dependencies;
  }
}
