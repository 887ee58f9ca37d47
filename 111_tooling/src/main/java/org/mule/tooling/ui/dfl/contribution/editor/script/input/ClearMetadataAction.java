/*
 * Context-menu action that removes custom metadata from an input node. The constructor works out
 * once which message row the node belongs to. run passes that row, the node and the mapping model
 * to RemoveMetadataOperation. isEnabled allows this only when the node is resolved and the
 * transformer's component already has metadata definitions stored for that row.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script.input;

import java.util.List;
import java.util.Optional;

import org.mule.tooling.client.metadata.ITypesManager;
import org.mule.tooling.client.metadata.enricher.MetadataEnricher;
import org.mule.tooling.dfl.ui.datasense.MetadataHelper;
import org.mule.tooling.dfl.ui.input.IMetaDataProvider;
import org.mule.tooling.dfl.ui.utils.GraphicalTreeNodeUtils;
import org.mule.tooling.model.messageflow.ComponentId;
import org.mule.tooling.ui.dfl.contribution.editor.datasense.RemoveMetadataOperation;
import org.mule.tooling.ui.dfl.contribution.editor.graphical.TwoWayHandler;
import org.mule.tooling.ui.dfl.contribution.editor.script.model.IMappingModel;
import org.mule.tooling.ui.modules.core.metadata.definition.MessageRowType;
import org.mule.tooling.ui.modules.core.metadata.definition.MetadataDefinitionConfiguration;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNode;

public class ClearMetadataAction extends AbstractMetaDataTreeAction {

  private final TwoWayHandler twoWayHandler;
  /**
   * Empty only for unresolved-metadata nodes. It is fixed at construction, so isEnabled and run
   * both use the row decided when the menu was built.
   */
  private final Optional<MessageRowType> maybeCurrentRowType;
  private final IMappingModel messageTransformer;

  public ClearMetadataAction(TwoWayHandler twoWayHandler, IMetaDataProvider metaDataProvider, GraphicalTreeNode<?> treeNode, IMappingModel messageTransformer) {
    super("Clear Metadata", treeNode, metaDataProvider);
    this.twoWayHandler = twoWayHandler;
    this.messageTransformer = messageTransformer;

    if(GraphicalTreeNodeUtils.isUnresolvedMetadataNodeId(treeNode)) {
      this.maybeCurrentRowType = Optional.empty();
    }
    else {
      // Payload and attributes nodes map straight to their row types. Any other node takes the row
      // type that MetadataHelper derives from its parent node, unwrapped with get() and cast.
      this.maybeCurrentRowType = Optional
          .ofNullable(metaDataProvider.isPayload(treeNode.getId())
              ? MessageRowType.INPUT_PAYLOAD
              : ( metaDataProvider.isAttributes(treeNode.getId())
                  ? MessageRowType.INPUT_ATTRIBUTES
                  : (MessageRowType) MetadataHelper.getCurrentMessageRowType(treeNode.getParent()).get())
          );
    }
  }

  @Override
  public void run() {
    // Does nothing when no row type was found, so calling run on a disabled instance for an
    // unresolved node has no effect.
    this.maybeCurrentRowType.ifPresent(
        currentRowType -> {
          RemoveMetadataOperation updateOperation = new RemoveMetadataOperation(twoWayHandler, currentRowType, treeNode, messageTransformer);
          updateOperation.remove();
        }
    );
  }

  @Override
  public boolean isEnabled() {
    if(!super.isEnabled()) return false;
    if(!this.maybeCurrentRowType.isPresent()) return false;
    if(this.isCustomMetadata()) return true;
    return false;
  }

  /**
   * True only when the transformer's node has a defined component id and the row type loads a
   * non-null, non-empty list of definitions from the types manager's enricher. The enricher
   * Optional is passed on to loadConfigFrom as it is, even when empty.
   */
  private boolean isCustomMetadata() {
    return this.maybeCurrentRowType.map(
        currentRowType -> {
          ComponentId componentId = ComponentId.from(this.messageTransformer.getNode());
          if(componentId.isDefined()) {
            ITypesManager typesManager = MetadataHelper.getTypesManager(messageTransformer.getMuleProject());
            Optional<MetadataEnricher> enricher = typesManager.getEnricher(componentId);
            List<MetadataDefinitionConfiguration> configurations = currentRowType.loadConfigFrom(enricher);
            if(configurations != null && !configurations.isEmpty()) {
              return true;
            }
          }
          return false;
        }
    ).orElse(false);
  }
}
