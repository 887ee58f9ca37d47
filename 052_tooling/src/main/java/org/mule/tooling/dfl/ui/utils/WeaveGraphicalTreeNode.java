/*
 * Extends the graphical tree node with a live-data provider whose string becomes the node's suffix
 * and whose styler formats it. Without an explicit provider, a SimpleLiveDataProvider with no data
 * is used, so the suffix is empty.
 */
package org.mule.tooling.dfl.ui.utils;

import org.eclipse.jface.viewers.StyledString;
import org.mule.metadata.api.model.MetadataType;
import org.mule.tooling.client.metadata.MetadataTypeProxy;
import org.mule.tooling.dfl.ui.graphical.livedata.ILiveDataProvider;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNode;
import org.mule.tooling.ui.widgets.tree.model.IGraphicalChildrenProvider;

public class WeaveGraphicalTreeNode<T> extends GraphicalTreeNode<T> {

  private ILiveDataProvider provider = new SimpleLiveDataProvider();

  public WeaveGraphicalTreeNode(String label, String description, T model, IGraphicalChildrenProvider<T> factory) {
    super(label, description, model, factory);
  }

  public WeaveGraphicalTreeNode(String label, String description, T model, IGraphicalChildrenProvider<T> factory,
                                ILiveDataProvider provider) {
    super(label, description, model, factory);
    this.provider = provider;
  }

  /**
   * The raw cast lets a parent of any model type be passed to the superclass constructor.
   */
  public WeaveGraphicalTreeNode(GraphicalTreeNode<?> parent, String label, String description, T model,
                                IGraphicalChildrenProvider<T> factory) {
    super((GraphicalTreeNode) parent, label, description, model, factory);
  }

  public WeaveGraphicalTreeNode(GraphicalTreeNode<?> parent, String label, String description, T model,
                                IGraphicalChildrenProvider<T> factory, ILiveDataProvider provider) {
    super((GraphicalTreeNode) parent, label, description, model, factory);
    this.provider = provider;
  }

  public ILiveDataProvider getLiveDataProvider() {
    return this.provider;
  }

  public String getSuffix() {
    // A null provider passed to a constructor makes this method and getLiveDataSytle throw
    // NullPointerException.
    return this.getLiveDataProvider().getLiveData().orElse("");
  }

  @Override
  public int hashCode() {
    // Combines the label, level, model identity and the parent's hash with the usual multiplier of
    // 31. The parent term recurses up to the root, so nodes with equal labels at the same level
    // under different parents usually differ.
    int result = 1;
    result = 31 * result + (this.getLabel() == null ? 0 : this.getLabel().hashCode());
    result = 31 * result + this.getLevel();
    result = 31 * result + (this.getModel() == null ? 0 : this.modelHashCode());
    result = 31 * result + (this.getParent() == null ? 0 : this.getParent().hashCode());

    return result;
  }

  private int modelHashCode() {
    Object model = this.getModel();
    // A MetadataType model goes through MetadataTypeProxy.unwrapIfProxy before identity hashing;
    // other models hash by their own identity, ignoring any hashCode override.
    if (model instanceof MetadataType) {
      model = MetadataTypeProxy.unwrapIfProxy((MetadataType) model);
    }
    return System.identityHashCode(model);
  }

  public StyledString.Styler getLiveDataSytle() {
    return this.getLiveDataProvider().getStyle();
  }
}
