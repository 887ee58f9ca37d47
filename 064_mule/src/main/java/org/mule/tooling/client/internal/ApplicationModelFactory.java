/*
 * Contract for building an ApplicationModel from an application descriptor, a set of extension
 * models and the artifact's class loader, where an empty Optional means no model.
 */
package org.mule.tooling.client.internal;

import java.util.Optional;
import java.util.Set;

import org.mule.runtime.api.meta.model.ExtensionModel;
import org.mule.runtime.config.internal.model.ApplicationModel;
import org.mule.runtime.deployment.model.api.application.ApplicationDescriptor;

public interface ApplicationModelFactory {

  Optional<ApplicationModel> createApplicationModel(ApplicationDescriptor descriptor, Set<ExtensionModel> extensionModels, ClassLoader artifactClassLoader);
}
