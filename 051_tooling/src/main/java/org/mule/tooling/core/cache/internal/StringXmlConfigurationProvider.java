/*
 * XML provider over a fixed string given at construction; getXml returns it unchanged, and
 * navigation and comment toggling do nothing.
 */
package org.mule.tooling.core.cache.internal;

import org.mule.tooling.core.cache.IXmlConfigurationProvider;
import org.mule.tooling.core.dom.location.IElementLocation;

public class StringXmlConfigurationProvider implements IXmlConfigurationProvider {

  /**
   * Never reassigned after construction, so every getXml call returns the same text.
   */
  private String xmlContent;

  public StringXmlConfigurationProvider(String xmlContent) {
    this.xmlContent = xmlContent;
  }

  @Override
  public String getXml() throws Exception {
    return xmlContent;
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
