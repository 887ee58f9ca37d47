/*
 * "Edit Sample Data" action for an input tree node. It maps the node to an event selector and
 * checks the InputViewer for a sample-data tab with that selector's id. If one exists, it brings
 * that tab forward; otherwise it asks the viewer to create a sample from the node's metadata type.
 * Repeated runs on the same node therefore reuse one tab instead of opening another.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script.input;

import org.mule.tooling.dfl.ui.input.IMetaDataProvider;
import org.mule.tooling.dfl.ui.utils.ImagesHelper;
import org.mule.tooling.metadata.sample.AttributesEventSelector;
import org.mule.tooling.metadata.sample.IMetadataEventSelector;
import org.mule.tooling.metadata.sample.PayloadEventSelector;
import org.mule.tooling.metadata.sample.VariableEventSelector;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNode;

public class SpecifySampleDataAction extends AbstractMetaDataTreeAction {

  public static final String PAYLOAD_SAMPLE_DATA_ID = "payload";
  public static final String ATTRIBUTES_SAMPLE_DATA_ID = "attributes";

  private final InputViewer inputViewer;

  public SpecifySampleDataAction(GraphicalTreeNode<?> treeNode, IMetaDataProvider metaDataProvider, InputViewer inputViewer) {
    super("Edit Sample Data", ImagesHelper.getImageDescriptor("icons/edit_input.png"), treeNode, metaDataProvider);
    this.inputViewer = inputViewer;
  }

  protected InputViewer getInputViewer() {
    return inputViewer;
  }

  @Override
  public void run() {
    IMetadataEventSelector selector = createId();
    if (inputViewer.containsSampleDataTab(selector.getId())) {
      inputViewer.showSampleDataTab(selector.getId());
    } else {
      createSample(selector);
    }
  }

  private IMetadataEventSelector createId() {
    // Nodes with id payload or attributes get their own selectors, and a child of the vars node
    // becomes a variable selector keyed by its own id. Any other node gets null.
    if (treeNode.getId().equals(PAYLOAD_SAMPLE_DATA_ID)) {
      return new PayloadEventSelector();
    } else if (treeNode.getId().equals(ATTRIBUTES_SAMPLE_DATA_ID)) {
      return new AttributesEventSelector();
    } else if (treeNode.getParent().getId().equals("vars")) {
      return new VariableEventSelector(treeNode.getId());
    }
    return null;//FIXME: this should not happen
  }


  protected void createSample(IMetadataEventSelector id) {
    inputViewer.createSample(getMetadataType(), id );
  }
}
