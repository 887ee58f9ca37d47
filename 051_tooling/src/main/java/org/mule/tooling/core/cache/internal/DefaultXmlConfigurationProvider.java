/*
 * Supplies the XML of a configuration by reading the text of its workspace file on each call;
 * navigation to an element and comment toggling do nothing.
 */
package org.mule.tooling.core.cache.internal;

import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.eclipse.core.resources.IFile;
import org.mule.tooling.core.cache.IXmlConfigurationProvider;
import org.mule.tooling.core.dom.location.IElementLocation;

public class DefaultXmlConfigurationProvider implements IXmlConfigurationProvider {

  private IFile xmlConfigFile;

  public DefaultXmlConfigurationProvider(IFile xmlConfigFile) {
    this.xmlConfigFile = xmlConfigFile;
  }

  @Override
  public String getXml() throws Exception {

    InputStream contents = null;
    try {
      contents = xmlConfigFile.getContents();
      // IOUtils.toCharArray(InputStream) decodes with the platform default charset, not the file's
      // declared charset.
      char[] contentsAsByteArray = IOUtils.toCharArray(contents);
      return String.copyValueOf(contentsAsByteArray);
    } finally {
      // Runs even when getContents throws, in which case contents is still null.
      IOUtils.closeQuietly(contents);
    }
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
