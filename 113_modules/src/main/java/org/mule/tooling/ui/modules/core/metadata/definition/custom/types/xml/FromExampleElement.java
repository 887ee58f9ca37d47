/*
 * Builds an XML metadata type from one example XML file chosen by the user. The setters store the
 * selected resources, root element, project and resource path. getSchemas resolves the first
 * resource against the project, then generates XSD text for it once and caches it per file.
 * getMetadata needs that cache entry: it reads the example, loads the selected root through an
 * XmlTypeLoader built from the example, and wraps the type with format, origin, path and element
 * annotations. If getSchemas has not run for the current file, getMetadata returns an undefined
 * type instead.
 */
package org.mule.tooling.ui.modules.core.metadata.definition.custom.types.xml;

import com.google.common.base.Preconditions;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.xml.namespace.QName;

import org.apache.commons.io.IOUtils;
import org.mule.metadata.api.annotation.TypeAnnotation;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.xml.api.ModelFactory;
import org.mule.metadata.xml.api.XmlTypeLoader;
import org.mule.tooling.client.metadata.MetadataFactory;
import org.mule.tooling.client.metadata.MetadataTypeFormat;
import org.mule.tooling.client.metadata.MetadataTypeOrigin;
import org.mule.tooling.client.metadata.MetadataTypeProxy;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.io.MuleResourceUtils;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.metadata.annotations.ElementAnnotation;
import org.mule.tooling.metadata.annotations.FormatAnnotation;
import org.mule.tooling.metadata.annotations.OriginAnnotation;
import org.mule.tooling.metadata.annotations.PathAnnotation;
import org.mule.tooling.mule.xml.schemas.XSDGeneratorUtils;
import org.mule.tooling.ui.modules.core.metadata.definition.custom.types.BaseMetadataDefinitionEditor;
import org.mule.tooling.ui.modules.core.metadata.definition.custom.types.Resource;

public class FromExampleElement implements XMLModeElement {

  private QName rootName;
  private String resourcePath;
  private IMuleProject muleProject;

  /**
   * Caches the generated schema texts, keyed by the resolved example file, so that repeated
   * getSchemas calls for the same file skip regeneration. Nothing in this class removes entries.
   */
  private Map<File, List<String>> exampleToschemas = new HashMap<>();
  /**
   * Starts empty, so getMetadata fails its precondition with a readable message until
   * setSelectedResources is called.
   */
  private List<Resource> resources = Collections.emptyList();

  @Override
  public String getLabel() {
    return "Example";
  }

  @Override
  public String getMessage() {
    return "Select your XML example file";
  }

  @Override
  public String getFolder() {
    return "examples";
  }

  @Override
  public void setResourcePath(String resourcePath) {
    this.resourcePath = resourcePath;
  }

  @Override
  public MetadataType getMetadata() throws Exception {
    Map<Class<? extends TypeAnnotation>, TypeAnnotation> annotations = new HashMap<>();
    Preconditions.checkArgument(!resources.isEmpty(), "A XML example file path should be selected");
    File exampleFile = getSelectedXmlExample();
    String exampleContent = getSelectedFileContent(exampleFile);
    // An unreadable file or a read error also yields "" from getSelectedFileContent, so this check
    // rejects those cases as well as truly empty files.
    Preconditions.checkArgument(!exampleContent.isEmpty(), "Example should not be empty");
    // The type is built only after getSchemas has cached schemas for this exact file. Otherwise
    // control falls through to the undefined type.
    if (exampleFile != null && exampleToschemas.containsKey(exampleFile)) {
      Optional<MetadataType> maybeMetadataType = getMetadataTypeFromExample(exampleContent);
      MetadataType metadataType =
          maybeMetadataType.orElseThrow(() -> new IllegalArgumentException("The provided XML could not be parsed as XML Example"));
      annotations.put(FormatAnnotation.class, new FormatAnnotation(MetadataTypeFormat.APPLICATION_XML));
      annotations.put(OriginAnnotation.class, new OriginAnnotation(MetadataTypeOrigin.EXAMPLE));
      annotations.put(PathAnnotation.class, new PathAnnotation(resourcePath));
      // The root is recorded in QName string form, so a root with namespace "urn:shop" and local
      // name "order" is stored as "{urn:shop}order".
      annotations.put(ElementAnnotation.class, new ElementAnnotation(rootName.toString()));
      return MetadataTypeProxy.proxying(metadataType, annotations);
    }
    return MetadataFactory.undefined();
  }

  private Optional<MetadataType> getMetadataTypeFromExample(String exampleContent) throws Exception {
    ModelFactory modelFactory = ModelFactory.fromExample(exampleContent);
    XmlTypeLoader xmlTypeLoader = new XmlTypeLoader(modelFactory);
    // The root name must already have been set through setSelectedRoot. getMetadata turns an empty
    // result into an IllegalArgumentException.
    return xmlTypeLoader.load(rootName, null);
  }

  private File getSelectedXmlExample() {
    // Only the first selected resource counts, which matches isAllowsMultiple returning false.
    // With no selection this returns null.
    return !resources.isEmpty() ? BaseMetadataDefinitionEditor.resolvePath(getMuleProject(), resources.get(0)) : null;
  }

  public List<String> generateSchema(File selectedFile) throws Exception {
    // Rejects null, missing or unreadable files with a message that names the absolute path, or
    // "--null--" when no file was given.
    if (selectedFile == null || !(selectedFile.exists() && selectedFile.canRead()))
      throw new IllegalArgumentException("Selected file " + (selectedFile != null ? selectedFile.getAbsolutePath() : "--null--")
          + " doesn't exist or is not readable.");
    return XSDGeneratorUtils.generateXSD(selectedFile);
  }

  @Override
  public List<String> getSchemas(List<Resource> selectedResources) throws Exception {
    File selectedXmlExample = getSelectedXmlExample();
    // Uses the stored selection and ignores the parameter. A missing file or a directory yields
    // null rather than an exception.
    if (selectedXmlExample != null && selectedXmlExample.exists() && !selectedXmlExample.isDirectory()) {
      if (!exampleToschemas.containsKey(selectedXmlExample))
        exampleToschemas.put(selectedXmlExample, generateSchema(selectedXmlExample));
      return exampleToschemas.get(selectedXmlExample);
    }

    return null;
  }

  /**
   * Returns "" when the file is missing or unreadable, or when reading fails; in the last case the
   * error is logged instead of thrown.
   */
  private String getSelectedFileContent(File selectedFile) {
    if (selectedFile.exists() && selectedFile.canRead()) {
      String result = "";
      try (InputStream content = new FileInputStream(selectedFile)) {
        result = IOUtils.toString(MuleResourceUtils.skipBOM(content));
      } catch (IOException e) {
        MuleCorePlugin.logError("Error generating JSON sample data", e);
      }
      return result;
    } else {
      return "";
    }
  }

  @Override
  public String[] getValidExtensions() {
    // Entries pair by index with getValidExtensionsFilterNames, so both arrays must keep the same
    // order.
    return new String[] {"*.xml", "*.*"};
  }

  @Override
  public String[] getValidExtensionsFilterNames() {
    return new String[] {"XML", "All Files (*.*)"};
  }

  @Override
  public boolean isAllowsMultiple() {
    return false;
  }

  @Override
  public List<URL> getSchemaURLs(List<Resource> selectedResources) throws Exception {
    // Example mode supplies no schema URLs, and callers receive null rather than an empty list.
    return null;
  }

  @Override
  public void setSelectedResources(List<Resource> resources) {
    this.resources = resources;
  }

  @Override
  public void setSelectedRoot(QName rootName) {
    this.rootName = rootName;
  }

  public QName getSelectedRoot() {
    return rootName;
  }

  @Override
  public void setMuleProject(IMuleProject muleProject) {
    this.muleProject = muleProject;
  }

  public IMuleProject getMuleProject() {
    return muleProject;
  }

  /**
   * Absolute files are returned unchanged. A relative file is handed to CoreUtils as its absolute
   * path, which Java forms against the current working directory.
   */
  public File resolvePath(File file, IMuleProject muleProject) {
    File resolvedFile;

    if (file.isAbsolute())
      resolvedFile = file;
    else {
      // resolve the relative path through the project, falling back to the file itself
      Optional<String> fullPath = CoreUtils.getFileFullPathFromSelectedResource(file.getAbsolutePath(), muleProject);
      resolvedFile = fullPath.map(s -> new File(s)).orElse(file);
    }
    return resolvedFile;
  }

  @Override
  public Set<File> getResourcesToCopy(File file) {
    // An example is copied alone, whereas schema mode also copies the files the schema depends on.
    return Collections.singleton(file);
  }
}
