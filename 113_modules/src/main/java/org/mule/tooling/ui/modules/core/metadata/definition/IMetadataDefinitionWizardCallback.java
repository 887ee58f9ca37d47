/*
 * A single no-argument hook that a definition page stores and exposes.
 */
package org.mule.tooling.ui.modules.core.metadata.definition;

public interface IMetadataDefinitionWizardCallback {
  void callback();
}
