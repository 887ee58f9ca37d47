/*
 * Static helpers that drive the two metadata trees of the mapping editor through a TwoWayHandler:
 * input on the left viewer and expected output on the right. While propagation runs,
 * onPropagationStarted swaps both viewers to placeholder roots whose only child is a loading
 * notice. refreshMetadataTrees then rebuilds the input root, rebuilds the output root for the
 * current target, and validates the target's script to choose between redrawing the graphical view
 * and showing the invalid indicator. reloadPropagationAndEditorMarkers runs a propagation reload
 * before that rebuild, then clears the selection and reformats. propertyName resolves which
 * property a metadata edit applies to.
 */
package org.mule.tooling.ui.dfl.contribution.editor.datasense;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.viewers.TreeViewer;
import org.mule.metadata.api.model.MetadataType;
import org.mule.tooling.client.ToolingPropagationInfo;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.dfl.ui.datasense.IDataSenseProvider;
import org.mule.tooling.dfl.ui.input.IMetaDataProvider;
import org.mule.tooling.dfl.ui.ls.DataWeaveLanguageService;
import org.mule.tooling.dfl.ui.utils.WeaveGraphicalTreeNode;
import org.mule.tooling.ui.dfl.contribution.editor.graphical.TwoWayHandler;
import org.mule.tooling.ui.dfl.contribution.editor.script.input.OutputTreeLiveDataProvider;
import org.mule.tooling.ui.dfl.contribution.editor.script.model.ITransformationTarget;
import org.mule.tooling.ui.dfl.contribution.editor.script.model.ITransformationTargetSource;
import org.mule.tooling.ui.modules.core.metadata.IPropagationInfoProvider;
import org.mule.tooling.ui.modules.core.metadata.definition.MessageRowType;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNode;
import org.mule.tooling.ui.widgets.tree.model.IGraphicalChildrenProvider;
import org.mule.weave.v2.editor.ValidationMessages;

public class MetadataOperations {

  //Tree contents shown while metadata is loading
  private static final IGraphicalChildrenProvider<String> DISABLED_CHILDREN_PROVIDER = new DisabledChildrenProvider();
  /**
   * Shared static placeholders that carry no data and differ only in label; every editor instance
   * reuses them.
   */
  private static final GraphicalTreeNode<String> INPUT_DISABLED_NODE = new GraphicalTreeNode("root", "Input Data", null, DISABLED_CHILDREN_PROVIDER);
  private static final GraphicalTreeNode<String> OUTPUT_DISABLED_NODE = new GraphicalTreeNode("Output", "Expected Output", null, DISABLED_CHILDREN_PROVIDER);

  public static void reloadPropagation(TwoWayHandler twoWayHandler) {
    twoWayHandler.getPropagationProvider().reloadPropagation();
  }

  public static void refreshMetadataTrees(TwoWayHandler twoWayHandler) {
    refreshInputTree(twoWayHandler);
    refreshOutputTree(twoWayHandler);
    // Runs last, after both viewers already hold their new roots.
    refreshTwoWayHandler(twoWayHandler);
  }

  public static void onPropagationStarted(TwoWayHandler twoWayHandler) {
    TreeViewer inputTreeViewer = twoWayHandler.getMappingPainter().getLeftViewer();
    TreeViewer outputTreeViewer = twoWayHandler.getMappingPainter().getRightViewer();
    inputTreeViewer.setInput(INPUT_DISABLED_NODE);
    outputTreeViewer.setInput(OUTPUT_DISABLED_NODE);
    twoWayHandler.showInvalidIndicator();
  }

  public static Optional<String> propertyName(TwoWayHandler twoWayHandler, MessageRowType rowType, GraphicalTreeNode<?> graphicalTreeNode) {
    // Defaults to the node's id, which is empty when the node has none.
    Optional<String> propertyName = Optional.ofNullable(graphicalTreeNode.getId());
    // For output variables the node id is ignored: with a current target variable named "total",
    // the result is Optional.of("total") whatever node was passed.
    if (MessageRowType.OUTPUT_VARIABLES.equals(rowType)) {
      propertyName = Optional.of(twoWayHandler.getCurrentTarget().getVariableName());
    }
    return propertyName;
  }

  public static void reloadPropagationAndEditorMarkers(TwoWayHandler twoWayHandler) {
    // Propagation is reloaded before the trees are rebuilt from the handler's metadata providers.
    reloadPropagation(twoWayHandler);
    refreshMetadataTrees(twoWayHandler);
    twoWayHandler.deselect();
    twoWayHandler.applyFormatter();
  }

  private static void refreshInputTree(TwoWayHandler twoWayHandler) {
    IMetaDataProvider inputMetadataProvider = twoWayHandler.getInputMetadataProvider();
    DFLRootInputDirectiveChildrenProvider inputChildrenProvider =
      new DFLRootInputDirectiveChildrenProvider(twoWayHandler.getEditorContext().getInputLiveDataProvider());
    GraphicalTreeNode<IMetaDataProvider> inputRootNode = new WeaveGraphicalTreeNode("root", "Input Data", inputMetadataProvider, inputChildrenProvider);
    final TreeViewer leftViewer = twoWayHandler.getMappingPainter().getLeftViewer();
    try {
      // Redraw is suspended across the refresh, the input swap and the expansion; the finally
      // turns it back on even if one of these steps throws.
      leftViewer.getControl().setRedraw(false);
      leftViewer.refresh(true);
      leftViewer.setInput(inputRootNode);
      // Opens three levels below the root: the root's children, their children, and the level
      // under those.
      leftViewer.expandToLevel(3);
    } finally {
      leftViewer.getControl().setRedraw(true);
    }
  }

  private static void refreshOutputTree(TwoWayHandler twoWayHandler) {
    ITransformationTarget currentTarget = twoWayHandler.getCurrentTarget();
    MetadataType metadataType;
    GraphicalTreeNode<?> outputRootNode;
    // A new live data provider is built on every rebuild, bound to the editor's event bus.
    OutputTreeLiveDataProvider outputTreeLiveDataProviderManager = new OutputTreeLiveDataProvider(twoWayHandler.getEditorContext().getEventBus());
    IGraphicalChildrenProvider<?> outputChildrenProvider;
    // Here we do some special processing when we have the payload, the attributes or a variable
    if (currentTarget.isPayload()) {
      metadataType = twoWayHandler.getOutputMetadataProvider(MessageRowType.OUTPUT_PAYLOAD).getMetadata().getPayload();
      outputChildrenProvider = new DFLRootOutputChildrenProvider(metadataType, outputTreeLiveDataProviderManager);
    } else if (currentTarget.isAttributes()) {
      metadataType = twoWayHandler.getOutputMetadataProvider(MessageRowType.OUTPUT_ATTRIBUTES).getMetadata().getAttributes();
      outputChildrenProvider = new DFLRootOutputChildrenProvider(metadataType, outputTreeLiveDataProviderManager);
    } else {
      // Here we have a case of a variable
      metadataType = twoWayHandler.getOutputMetadataProvider(MessageRowType.OUTPUT_VARIABLES).getMetadata().getVariables();
      outputChildrenProvider = new DFLMetadataPropertyGraphicalChildrenProvider(currentTarget.getVariableName(), outputTreeLiveDataProviderManager);
    }
    outputRootNode = new WeaveGraphicalTreeNode("Output", "Expected Output", metadataType, outputChildrenProvider);
    final TreeViewer outputTreeViewer = twoWayHandler.getMappingPainter().getRightViewer();
    try {
      outputTreeViewer.getControl().setRedraw(false);
      outputTreeViewer.refresh(true);
      outputTreeViewer.setInput(outputRootNode);
      outputTreeViewer.expandToLevel(3);
    } finally {
      outputTreeViewer.getControl().setRedraw(true);
    }
  }

  private static void refreshTwoWayHandler(TwoWayHandler twoWayHandler) {
    twoWayHandler.checkMetadata();
    ITransformationTargetSource source = twoWayHandler.getCurrentTarget().getSource();
    String content = source.getSourceContent();
    IMuleProject project = twoWayHandler.getProject();
    ValidationMessages validationMessages =
      DataWeaveLanguageService.getInstance(project).validateScript(new Document(content),
          IDataSenseProvider.create(ToolingPropagationInfo.PropagationInfoBuilder.DEFAULT), true);
    // Validation runs on a new document built from the target source's text, using default
    // propagation info; a single error message skips the redraw and shows the invalid indicator
    // instead.
    if (validationMessages.errorMessage().length == 0) {
      twoWayHandler.refreshGraphicalView();
    } else {
      twoWayHandler.showInvalidIndicator();
    }
  }

  private static final class DisabledChildrenProvider implements IGraphicalChildrenProvider<String> {
    @Override
    public List<GraphicalTreeNode<?>> getChildren(GraphicalTreeNode<String> parent) {
      // The single loading child has no children provider and carries the id from
      // getUnresolvedMetadataNodeId.
      return Arrays.<GraphicalTreeNode<?>> asList(new GraphicalTreeNode("Loading metadata...", "Metadata for this editor is loading, please wait until the propagation finishes. Script editor is available.", "Loading metadata", null).id(IPropagationInfoProvider.getUnresolvedMetadataNodeId()));
    }
  }
}
