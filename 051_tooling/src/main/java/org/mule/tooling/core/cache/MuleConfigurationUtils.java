/*
 * Builds Mule configuration models from XML text and workspace files. getDomModel turns a string
 * into a DOM model, within a byte limit taken from preferences, and
 * createTemporaryNewMuleConfiguration passes that model through MuleToFlowTransformer, using the
 * project's schema location lookup and server version. The other static helpers derive a
 * configuration name from a file name, build an empty configuration, and copy editing scope and
 * visibility onto a configuration. No state is kept between calls.
 */
package org.mule.tooling.core.cache;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.eclipse.wst.sse.core.StructuredModelManager;
import org.eclipse.wst.sse.core.internal.encoding.util.BufferedLimitedStream;
import org.eclipse.wst.sse.core.internal.provisional.IModelManager;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.builder.messageflow.IMuleToFlowTransformer;
import org.mule.tooling.core.builder.messageflow.MuleToFlowTransformer;
import org.mule.tooling.core.dom.DOMFactory;
import org.mule.tooling.core.io.EditingScope;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.ProjectStructureContributionManager;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.w3c.dom.Document;

public class MuleConfigurationUtils {

  /**
   * Preference key, read from the "org.mule.tooling.ui" instance-scope store, holding the largest
   * content size in bytes that getDomModel will parse once content exceeds 8192 bytes.
   */
  public static final String MAX_CONFIG_FILESIZE = "max_config_filesize";

  public static MuleConfiguration createTemporaryNewMuleConfiguration(IMuleProject muleProject, String xmlContents,
                                                                      String configurationName, Charset charset) throws Exception {
    // Whitespace-only content is rejected as well as null or empty, before any parsing is
    // attempted.
    if (StringUtils.isBlank(xmlContents)) {
      throw new IllegalArgumentException("Mule configuration [" + configurationName + ".xml] cannot be empty");
    }
    // getDomModel returns null both when the size limit is exceeded and when reading fails, so
    // either case ends in the exception below rather than a null result.
    IDOMModel structuredModel = getDomModel(xmlContents, configurationName, charset);
    if (structuredModel != null) {
      return MuleConfigurationUtils.createTemporaryNewMuleConfiguration(muleProject, configurationName, structuredModel);
    } else {
      throw new IllegalArgumentException("Could not retrieve DOM model for configuration name: " + configurationName);
    }
  }

  public static MuleConfiguration createTemporaryNewMuleConfiguration(IMuleProject muleProject, String configurationName,
                                                                      IDOMModel structuredModel) throws CoreException {
    Document document = structuredModel.getDocument();
    IMuleToFlowTransformer xform = new MuleToFlowTransformer();
    MuleConfiguration flow = xform.transform(DOMFactory.from(document, muleProject.getSchemaLocationLookup()),
                                             muleProject.getServerDefinition().getVersionWithEESign());
    // The name is overwritten so the model always carries the caller's configuration name,
    // whatever the transformer set.
    flow.setName(configurationName);
    return flow;
  }

  public static IDOMModel getDomModel(String xmlContents, String configurationName, Charset charset) {
    IPreferenceStore preferenceStore = new ScopedPreferenceStore(InstanceScope.INSTANCE, "org.mule.tooling.ui");
    // If no value and no default exist for the key, JFace returns 0, and any content over 8192
    // bytes is then rejected.
    int maxConfigFileSize = preferenceStore.getInt(MAX_CONFIG_FILESIZE);

    IDOMModel structuredModel = null;
    try {
      String filename = configurationName + ".xml";
      // A random 32-character hex prefix keeps two calls for the same configuration name from
      // using the same model id in the model manager.
      String randomId = UUID.randomUUID().toString().replace("-", "") + filename;

      // The size checks below count bytes in the given charset, not characters.
      byte[] contentInBytes = xmlContents.getBytes(charset);
      InputStream inputStream = new ByteArrayInputStream(contentInBytes);

      // Content of at most 8192 bytes skips the limit entirely. With a limit of 100000, content of
      // 50000 bytes is wrapped in a limited stream, and 200000 bytes is logged and yields null.
      if (contentInBytes.length > 8192) {
        if (contentInBytes.length > maxConfigFileSize) {
          MuleCorePlugin.logError("Max file size exceeded when trying to obtain the model for " + configurationName
              + ". The value can be changed in the AnypointStudio preferences.",
                                  new IOException("The max supported file size is " + String.valueOf(maxConfigFileSize)));
          // Returns null without throwing; the error is only logged.
          return structuredModel;
        } else {
          inputStream = new BufferedLimitedStream(inputStream, maxConfigFileSize);
        }
      }

      structuredModel = buildUnmanagedModel(inputStream, randomId);
    } catch (IOException e) {
      // On a read failure the error is logged and null is returned, as in the oversize case.
      MuleCorePlugin.logError("There was a problem getting the DOM model for configuration name: " + configurationName, e);
    }
    return structuredModel;
  }

  /**
   * Takes a read reference from the shared model manager, copies it into a new model instance
   * attached to the same structured document, and releases the read reference in finally, even
   * when the cast or copy fails.
   */
  private static IDOMModel buildUnmanagedModel(InputStream modelContents, String modelId) throws IOException {
    IModelManager modelManager = StructuredModelManager.getModelManager();
    IStructuredModel baseModel = modelManager.getModelForRead(modelId, modelContents, null);
    try {
      IDOMModel newModel = (IDOMModel) baseModel.newInstance();
      newModel.setStructuredDocument(baseModel.getStructuredDocument());
      return newModel;
    } finally {
      baseModel.releaseFromRead();
    }
  }

  public static String getConfigurationNameFromFile(IFile configFile) {
    // Keeps everything before the last dot: "flow.xml" gives "flow" and "a.b.xml" gives "a.b". A
    // name with no dot makes lastIndexOf return -1, and substring then throws
    // StringIndexOutOfBoundsException.
    return configFile.getName().substring(0, configFile.getName().lastIndexOf('.'));
  }

  public static MuleConfiguration createEmptyMuleConfiguration(IMuleProject project, IFile configFile) {
    MuleConfiguration result =
        new MuleConfiguration(DOMFactory.newW3CDocumentWrapper(project.getSchemaLocationLookup()));
    result.setName(getConfigurationNameFromFile(configFile));
    return result;
  }

  public static void setScopeAndVisibility(IFile file, MuleConfiguration config) {
    // The scope comes from the project structure contribution manager; both its name and its
    // visibility are copied onto the configuration.
    EditingScope editingScope = ProjectStructureContributionManager.getDefault().getScope(file);
    config.setScope(editingScope.getName());
    config.setVisibility(editingScope.getVisibility());
  }
}
