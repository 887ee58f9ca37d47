/*
 * Provides one lazily created Mule XML validator for the Eclipse layer. At construction it is
 * given the URI resolver from the WST resolver plugin, and the error customizations are read from
 * the plugin registry.
 */
package org.mule.tooling.core.xml.validation.eclipse;

import org.eclipse.wst.common.uriresolver.internal.provisional.URIResolverPlugin;
import org.eclipse.wst.xml.core.internal.validation.eclipse.ErrorCustomizationPluginRegistryReader;

public class MuleXMLValidator extends org.mule.tooling.core.xml.validation.MuleXMLValidator {

  private static MuleXMLValidator instance = null;

  public static MuleXMLValidator getInstance() {
    if (instance == null) {
      instance = new MuleXMLValidator();
    }
    return instance;
  }

  /**
   * Protected, so callers go through getInstance while subclasses can still construct an instance.
   */
  protected MuleXMLValidator() {
    super();

    setURIResolver(URIResolverPlugin.createResolver());
    new ErrorCustomizationPluginRegistryReader().readRegistry();
  }
}
