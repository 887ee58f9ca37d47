// Stand-in for outside code: finds the extension models of an artifact's plug-ins.
package org.mule.runtime.module.artifact.activation.api.extension.discovery;

import java.util.LinkedHashSet;
import java.util.Set;

import org.mule.runtime.api.meta.model.ExtensionModel;
import org.mule.runtime.api.meta.model.XmlDslModel;
import org.mule.runtime.core.api.config.MuleManifest;
import org.mule.runtime.module.artifact.api.classloader.MuleDeployableArtifactClassLoader;
import org.mule.runtime.module.artifact.api.descriptor.ArtifactPluginDescriptor;

/**
 * The stand-in models each plug-in of the request by its coordinates: name, version and vendor
 * (the group id).
 */
public class ExtensionModelDiscoverer {

  private final ExtensionModelLoaderRepository loaderRepository;

  private ExtensionModelDiscoverer(ExtensionModelLoaderRepository loaderRepository) {
    this.loaderRepository = loaderRepository;
  }

  public static ExtensionModelDiscoverer defaultExtensionModelDiscoverer(MuleDeployableArtifactClassLoader classLoader,
                                                                         ExtensionModelLoaderRepository loaderRepository) {
    return new ExtensionModelDiscoverer(loaderRepository);
  }

  public Set<ExtensionModel> discoverPluginsExtensionModels(ExtensionDiscoveryRequest request) {
    if (!loaderRepository.isStarted()) {
      throw new IllegalStateException("The extension model loader repository is not started");
    }
    Set<ExtensionModel> models = new LinkedHashSet<>();
    for (ArtifactPluginDescriptor plugin : request.getArtifactPlugins()) {
      models.add(new ExtensionModel() {

        @Override
        public String getName() {
          return plugin.getName();
        }

        @Override
        public String getVersion() {
          return plugin.getVersion();
        }

        @Override
        public String getVendor() {
          return plugin.getGroupId();
        }
      });
    }
    return models;
  }

  /**
   * The extension models the runtime itself declares: the stand-in runtime declares its core (prefix mule, the core
   * namespace), which holds flows and the other core components of a configuration, in the runtime's version.
   */
  public static Set<ExtensionModel> discoverRuntimeExtensionModels() {
    Set<ExtensionModel> models = new LinkedHashSet<>();
    models.add(new ExtensionModel() {

      @Override
      public String getName() {
        return "mule";
      }

      @Override
      public String getVersion() {
        return MuleManifest.getProductVersion();
      }

      @Override
      public String getVendor() {
        return "runtime";
      }

      @Override
      public XmlDslModel getXmlDslModel() {
        return XmlDslModel.builder().setPrefix("mule").setNamespace(CORE_NAMESPACE).setXsdFileName("mule.xsd")
            .setSchemaLocation(CORE_NAMESPACE + "/current/mule.xsd").setSchemaVersion(MuleManifest.getProductVersion()).build();
      }
    });
    return models;
  }

  private static final String CORE_NAMESPACE = "http://www.garletia.org/schema/mule/core";
}
