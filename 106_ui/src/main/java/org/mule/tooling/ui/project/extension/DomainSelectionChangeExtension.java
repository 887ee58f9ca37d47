/*
 * Binds the extension point "org.mule.tooling.ui.domainselection" to a list of contributions, each
 * carrying a DomainSelectionChangeListener taken from its "class" attribute.
 */
package org.mule.tooling.ui.project.extension;

import java.util.List;

import org.mule.tooling.utils.extensionpoint.ExtensionAttribute;
import org.mule.tooling.utils.extensionpoint.ExtensionPoint;
import org.mule.tooling.utils.extensionpoint.IExtensionPointReader;

@ExtensionPoint(extensionPointId = "org.mule.tooling.ui.domainselection")
public class DomainSelectionChangeExtension {

  /**
   * Holder idiom: the contributions are read once, lazily, on the first getExtensions call, and
   * that same list is returned afterwards.
   */
  private static class Singleton {

    private static final List<DomainSelectionChangeExtension> extensions =
        IExtensionPointReader.create(DomainSelectionChangeExtension.class).readAll();

  }

  public static List<DomainSelectionChangeExtension> getExtensions() {
    return Singleton.extensions;
  }

  /**
   * The qualified name of the {@link DomainSelectionChangeListener} implementation to use.
   */
  @ExtensionAttribute(attributeName = "class")
  private DomainSelectionChangeListener listener;

  public DomainSelectionChangeListener getListener() {
    return listener;
  }

  public void setListener(DomainSelectionChangeListener listener) {
    this.listener = listener;
  }

}
