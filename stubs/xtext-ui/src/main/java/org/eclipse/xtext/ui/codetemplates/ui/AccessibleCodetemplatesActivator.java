// Stand-in for Xtext UI's org.eclipse.xtext.ui.codetemplates.ui.AccessibleCodetemplatesActivator: the code templates
// plug-in's shared registry and configuration, handed to the languages' injectors.
package org.eclipse.xtext.ui.codetemplates.ui;

import org.eclipse.xtext.ui.codetemplates.ui.preferences.TemplatesLanguageConfiguration;
import org.eclipse.xtext.ui.codetemplates.ui.registry.LanguageRegistry;

import com.google.inject.Provider;

public final class AccessibleCodetemplatesActivator {

  private static final LanguageRegistry REGISTRY = new LanguageRegistry();
  private static final TemplatesLanguageConfiguration CONFIGURATION = new TemplatesLanguageConfiguration();

  private AccessibleCodetemplatesActivator() {}

  public static Provider<LanguageRegistry> getLanguageRegistry() {
    return () -> REGISTRY;
  }

  public static Provider<TemplatesLanguageConfiguration> getTemplatesLanguageConfigurationProvider() {
    return () -> CONFIGURATION;
  }
}
