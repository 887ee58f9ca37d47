/*
 * Builds a lookup table of documentation descriptors when the bundle starts and exposes it through
 * static accessors. start() resets the shared static map, then lists the entries under
 * "/resources" in this bundle. Each ".json" entry is parsed with
 * DocumentationDescriptorDeserializer, and every descriptor it returns is stored under its id. The
 * static getters read that same map, so they must only be called after start() has run.
 */
package org.mule.tooling.contextual.documentation;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.Platform;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.ui.modules.core.contextualhelp.DocumentationDescriptor;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Activator for the <code>org.mule.tooling.contextual.documentation</code>
 * bundle.
 */
public class Activator implements BundleActivator {

  private static final String JSON = ".json";
  private static final String BUNDLE_ID = "org.mule.tooling.contextual.documentation";
  /**
   * Shared by the instance that fills it and the static getters; when two files use the same id,
   * the descriptor read last replaces the earlier one.
   */
  private static Map<String, DocumentationDescriptor> definitionIdsToDocumentationDescriptors;

  public void start(BundleContext context) throws Exception {
    // A new map on each start, so descriptors from an earlier start are discarded.
    definitionIdsToDocumentationDescriptors = new HashMap<>();
    retrieveDocumentationDescriptors();
  }

  public void stop(BundleContext context) throws Exception {
  }

  private void retrieveDocumentationDescriptors() {
    final Bundle bundle = Platform.getBundle(BUNDLE_ID);
    // Returns null when the path has no entries, which the loop condition handles.
    final Enumeration<String> filePaths = bundle.getEntryPaths("/resources");
    while (filePaths != null && filePaths.hasMoreElements())
      readFileAndGenerateLinks(filePaths.nextElement());
  }

  private void readFileAndGenerateLinks(String filePath) {
    // The suffix check ignores case, so "Http.JSON" is read too; all other entries are skipped.
    if (filePath.toLowerCase().endsWith(JSON)) {
      try (final InputStream inputStream = getClass().getClassLoader().getResourceAsStream(filePath)) {
        if (inputStream != null) {
          new DocumentationDescriptorDeserializer().deserialize(inputStream)
              .forEach(descriptor -> definitionIdsToDocumentationDescriptors.put(descriptor.getId(), descriptor));
        }
      } catch (IOException e) {
        // Only this file is skipped; the remaining entries are still processed.
        MuleCorePlugin.logWarning(e.getMessage() + " " + filePath);
      }
    }

  }

  /**
   * Returns null for an id that no file defined.
   */
  public static DocumentationDescriptor getDocumentationDescriptor(String nodeDefinitionId) {
    return definitionIdsToDocumentationDescriptors.get(nodeDefinitionId);
  }

  public static Collection<DocumentationDescriptor> getDocumentationDescriptors() {
    return definitionIdsToDocumentationDescriptors.values();
  }
}
