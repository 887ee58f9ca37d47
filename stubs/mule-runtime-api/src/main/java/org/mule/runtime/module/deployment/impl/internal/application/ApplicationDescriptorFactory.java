// Stand-in for outside code: org.mule.runtime.module.deployment.impl.internal.application.ApplicationDescriptorFactory, with the members its callers use.
package org.mule.runtime.module.deployment.impl.internal.application;

import java.io.File;
import java.util.List;
import java.util.Optional;
import java.util.Properties;

import org.mule.runtime.api.deployment.meta.MuleApplicationModel;
import org.mule.runtime.module.artifact.api.descriptor.ApplicationDescriptor;
import org.mule.runtime.module.artifact.api.descriptor.BundleDescriptor;
import org.mule.runtime.module.deployment.impl.internal.artifact.AbstractDeployableDescriptorFactory;

/** Makes an application's descriptor from its folder; the domain it declares is its pom's dependency classified mule-domain. */
public class ApplicationDescriptorFactory extends AbstractDeployableDescriptorFactory<MuleApplicationModel, ApplicationDescriptor> {

  public ApplicationDescriptorFactory() {
    super(MuleApplicationModel.class);
  }

  /**
   * This stub ignores deploymentProperties, while the runtime's factory keeps them in the
   * descriptor.
   */
  @Override
  public ApplicationDescriptor createArtifact(File artifactFolder, Optional<Properties> deploymentProperties,
                                              MuleApplicationModel model) {
    List<BundleDescriptor> domains = dependenciesOf(artifactFolder, MULE_DOMAIN_CLASSIFIER);
    return new ApplicationDescriptor(nameOf(artifactFolder, model), artifactFolder, pluginsOf(artifactFolder),
                                     classPathOf(artifactFolder), bundleDescriptorOf(artifactFolder, "mule-application"),
                                     configsOf(model, "mule-config.xml"), domains.isEmpty() ? null : domains.get(0),
                                     minMuleVersionOf(model));
  }
}
