/*
 * Holds the parts of one input tab: the tab widget, its file, the metadata event selector and the
 * metadata type. All are set in the constructor and only read afterwards, since the class has no
 * setters.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script.input;

import org.eclipse.core.resources.IFile;
import org.eclipse.swt.custom.CTabItem;
import org.mule.metadata.api.model.MetadataType;
import org.mule.tooling.metadata.sample.IMetadataEventSelector;

public class InputTabContext {

  private CTabItem tab;
  private IFile file;
  private IMetadataEventSelector selector;
  private MetadataType type;

  public InputTabContext(CTabItem tab, IFile file, IMetadataEventSelector selector, MetadataType type) {
    this.tab = tab;
    this.file = file;
    this.selector = selector;
    this.type = type;
  }

  public CTabItem getTab() {
    return tab;
  }

  public IFile getFile() {
    return file;
  }

  public MetadataType getMetadataType() {
    return type;
  }

  public IMetadataEventSelector getMetadataSelector() {
    return selector;
  }

}
