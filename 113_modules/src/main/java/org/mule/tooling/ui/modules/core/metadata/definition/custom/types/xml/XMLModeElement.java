/*
 * Contract for an XML source mode, such as an example or a schema, in the metadata definition
 * editor. Callers configure it through the setters and then request schema texts, schema URLs,
 * file-chooser filters and the files to copy.
 */
package org.mule.tooling.ui.modules.core.metadata.definition.custom.types.xml;

import java.io.File;
import java.net.URL;
import java.util.List;
import java.util.Set;

import javax.xml.namespace.QName;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.ui.modules.core.metadata.definition.custom.types.ModeElement;
import org.mule.tooling.ui.modules.core.metadata.definition.custom.types.Resource;

public interface XMLModeElement extends ModeElement {

  List<String> getSchemas(List<Resource> selectedResources) throws Exception;

  List<URL> getSchemaURLs(List<Resource> selectedResources) throws Exception;

  /**
   * The returned patterns pair by index with getValidExtensionsFilterNames.
   */
  String[] getValidExtensions();

  String[] getValidExtensionsFilterNames();

  boolean isAllowsMultiple();

  void setSelectedResources(List<Resource> resources);

  void setSelectedRoot(QName rootName);

  void setMuleProject(IMuleProject muleProject);

  void setResourcePath(String resourcePath);

  /**
   * Returns the given file plus any files that must be copied along with it.
   */
  Set<File> getResourcesToCopy(File file);
}
