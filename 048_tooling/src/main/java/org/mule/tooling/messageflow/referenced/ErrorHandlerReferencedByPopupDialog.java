/*
 * Popup dialog that lists, across all configurations of the current Mule project, where a given
 * error handler is referenced, and opens the flow editor for a chosen entry. getTreeViewerInput
 * builds one reference tree per configuration with ErrorHandlerReferencedByMuleTreeBuilderVisitor
 * and keeps the non-empty ones. getAndOpenFlowEditorForElement maps a selected tree node back to
 * the editor of its configuration.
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

public class ErrorHandlerReferencedByPopupDialog extends AbstractOutlinePopupDialog {

  /**
   * Name searched for; handed to a new visitor for each configuration.
   */
  private String errorHandlerName;

  public ErrorHandlerReferencedByPopupDialog(String errorHandlerName, Shell parent) {
    super(parent, SWT.RESIZE, true, true, false, true, true, null, null);
    this.errorHandlerName = errorHandlerName;
  }


  @Override
  protected Optional<MessageFlowEditor> getAndOpenFlowEditorForElement(IMessageProcessorNode<?> element) {
    // The tree root holds the MuleConfiguration, so a selected node at any depth resolves to the
    // editor of the configuration it came from.
    Optional<MultiPageMessageFlowEditor> optionalMultiPageEditor = MessageFlowUtils.getOrOpenMultiPageEditorFor((MuleConfiguration) element.getRoot().getValue(), MuleCorePlugin.getDesignContext().getMuleProject());
    optionalMultiPageEditor.ifPresent(multiPageEditor -> {
      try {
        // A PartInitException is rethrown unchecked, so a failed open reaches the caller instead
        // of producing an empty result.
        multiPageEditor.openEditor();
      } catch (PartInitException e) {
        throw new RuntimeException("Couldn't open the multi page message flow editor", e);
      }
    });
    // Empty when no multi-page editor could be found or opened.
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
      // A new visitor per configuration, because the visitor keeps root and current as state for a
      // single traversal.
      TreeMuleConfiguration muleConfigTree = treeGenerator.generateTreeConfiguration(config, new ErrorHandlerReferencedByMuleTreeBuilderVisitor(this.errorHandlerName));
      // A configuration with nothing under its root holds no reference and is left out; when none
      // qualify the returned list is empty.
      if(!muleConfigTree.getRoot().getChildren().isEmpty()) {
        treeViewerInput.add(muleConfigTree);
      }
    }
    return treeViewerInput;
  }
}
