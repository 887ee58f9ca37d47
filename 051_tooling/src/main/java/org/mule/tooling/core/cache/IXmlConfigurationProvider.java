package org.mule.tooling.core.cache;

import org.mule.tooling.core.dom.location.IElementLocation;

public interface IXmlConfigurationProvider {

  /**
   * The file-backed provider passes read failures straight through to the caller.
   */
  String getXml() throws Exception;

  /**
   * Go to a given element location (if the xml provider supports it)
   */
  void goToXml(IElementLocation elementLocation);

  void toggleComment(IElementLocation location, String name);
}
