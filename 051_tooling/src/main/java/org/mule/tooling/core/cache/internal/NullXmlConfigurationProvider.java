/*
 * XML provider with no backing content: getXml returns the empty string on every call, and
 * navigation and comment toggling do nothing.
 */
package org.mule.tooling.core.cache.internal;

import org.mule.tooling.core.cache.IXmlConfigurationProvider;
import org.mule.tooling.core.dom.location.IElementLocation;

final class NullXmlConfigurationProvider implements IXmlConfigurationProvider {

  @Override
  public String getXml() throws Exception {
    return "";
  }

  @Override
  public void goToXml(IElementLocation elementLocation) {
    // Nothing to do
  }

  @Override
  public void toggleComment(IElementLocation location, String name) {
    //nothing to do
  }
}
