/*
 * Builds a FrameworkMuleContext over a fresh FrameworkRegistry filled in a fixed order: the
 * registry itself, a ConfigurationPropertiesDelegator, the services, the extension models and, if
 * one is given, the working directory. The context's lifecycle calls and type lookups follow that
 * order, so services start in list order and come before extension models.
 */
package org.mule.framework.internal.context;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.mule.framework.internal.service.ConfigurationPropertiesDelegator;
import org.mule.runtime.api.artifact.ArtifactType;
import org.mule.runtime.api.exception.MuleException;
import org.mule.runtime.api.meta.model.ExtensionModel;
import org.mule.runtime.api.service.Service;
import org.mule.runtime.module.artifact.api.classloader.RegionClassLoader;

/**
 * Creates the context of a framework, with the container's services, the extension models, the
 * configuration properties and the registry itself registered in it.
 */
public class MuleFrameworkContextFactory {

  public FrameworkMuleContext createMuleContext(ArtifactType artifactType, List<Service> services,
                                                Optional<Path> workingDirectory, Set<ExtensionModel> extensionModels,
                                                RegionClassLoader executionClassLoader, boolean executable)
      throws MuleException {
    FrameworkRegistry registry = new FrameworkRegistry();
    registry.register("_registry", registry);
    registry.register("_configurationProperties", new ConfigurationPropertiesDelegator());
    for (Service service : services) {
      // Services that share a name replace each other, so only the last of them is kept, and only
      // it is started.
      registry.register(service.getName(), service);
    }
    for (ExtensionModel extensionModel : extensionModels) {
      // Keys are prefixed, so a model named http is stored as _extensionModel.http, and a model
      // and a service of the same name both stay registered.
      registry.register("_extensionModel." + extensionModel.getName(), extensionModel);
    }
    workingDirectory.ifPresent(directory -> registry.register("_workingDirectory", directory));
    return new FrameworkMuleContext(registry, executionClassLoader);
  }
}
