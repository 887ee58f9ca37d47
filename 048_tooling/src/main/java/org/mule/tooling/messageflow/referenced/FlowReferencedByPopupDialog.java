/*
 * Popup dialog that lists, across all configurations of the current Mule project, the flow
 * references that call a given flow, and opens the flow editor for a chosen entry.
 * getTreeViewerInput runs FlowReferencedByMuleTreeBuilderVisitor over each configuration and keeps
 * the non-empty trees. getAndOpenFlowEditorForElement resolves a selected node to its
 * configuration's editor.
 */
package org.mule.tooling.messageflow.referenced;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PartInitException;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.messageflow.editor.MessageFlowEditor;
import org.mule.tooling.messageflow.editor.MultiPageMessageFlowEditor;
import org.mule.tooling.messageflow.outline.AbstractOutlinePopupDialog;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.util.IMessageProcessorNode;
import org.mule.tooling.model.messageflow.util.TreeMuleConfiguration;
import org.mule.tooling.model.messageflow.util.TreeMuleConfigurationGenerator;

public class FlowReferencedByPopupDialog extends AbstractOutlinePopupDialog {

  /**
   * Flow name searched for; handed to a new visitor for each configuration.
   */
  private String nodeName;

  public FlowReferencedByPopupDialog(String nodeName, Shell parent) {
    super(parent, SWT.RESIZE, true, true, false, true, true, null, null);
    this.nodeName = nodeName;
  }


  @Override
  protected Optional<MessageFlowEditor> getAndOpenFlowEditorForElement(IMessageProcessorNode<?> element) {
    // The root of the element's tree holds its MuleConfiguration, which selects the editor to get
    // or open.
    Optional<MultiPageMessageFlowEditor> optionalMultiPageEditor = MessageFlowUtils.getOrOpenMultiPageEditorFor((MuleConfiguration) element.getRoot().getValue(), MuleCorePlugin.getDesignContext().getMuleProject());
    optionalMultiPageEditor.ifPresent(multiPageEditor -> {
      try {
        // A PartInitException becomes an unchecked exception instead of an empty result.
        multiPageEditor.openEditor();
      } catch (PartInitException e) {
        throw new RuntimeException("Couldn't open the multi page message flow editor", e);
      }
    });
    // Empty when no multi-page editor was found or opened.
    return optionalMultiPageEditor.map(multiPageEditor -> {
      return multiPageEditor.getFlowEditor();
    });

  }

  @Override
  protected Object getTreeViewerInput() {
    TreeMuleConfigurationGenerator treeGenerator = new TreeMuleConfigurationGenerator();
    List<TreeMuleConfiguration> treeViewerInput = new ArrayList<>();

    List<MuleConfiguration> configs = MuleCorePlugin.getDesignContext().getMuleProject().getConfigurationsCache().getConfigurations();
    for (MuleConfiguration config : configs) {
      // A fresh visitor per configuration, since it keeps root and current for one traversal only.
      TreeMuleConfiguration muleConfigTree = treeGenerator.generateTreeConfiguration(config, new FlowReferencedByMuleTreeBuilderVisitor(this.nodeName));
      // Configurations whose root has no children contain no reference and are omitted.
      if(!muleConfigTree.getRoot().getChildren().isEmpty()) {
        treeViewerInput.add(muleConfigTree);
      }

    }
    return treeViewerInput;
  }
}
