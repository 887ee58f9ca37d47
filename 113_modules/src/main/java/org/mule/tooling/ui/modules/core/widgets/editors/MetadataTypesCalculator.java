/*
 * Fills an option list with metadata keys for the node being edited, looked up through
 * MetadataRetrievalManager without a config. options first checks for a node, an active flow
 * editor and a parent property page. It then merges the pending edits of all open editor pages
 * into a copy of the node and goes on only when that copy refers to a global element. Next it
 * builds a cache key and hands everything to calculateOptions, which subclasses override to change
 * the lookup. Any failure or unmet condition yields an empty list.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.editor.MessageFlowEditor;
import org.mule.tooling.messageflow.module.MessageFlowNodeComposite;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.ui.modules.core.metadata.MetadataRetrievalManager;
import org.mule.tooling.ui.modules.core.widgets.AttributesPropertyPage;
import org.mule.tooling.ui.modules.core.widgets.meta.EnumOption;

public class MetadataTypesCalculator implements IOptionsCalculator {

  @Override
  public List<EnumOption> options(AbstractFieldEditor editor, IMessageFlowNode currentNode) {
    try {
      if (currentNode != null) {
        MessageFlowEditor flowEditor = MessageFlowUtils.getFlowEditorFromActivePage();
        if (flowEditor != null) {
          AttributesPropertyPage attributesPropertyPage = editor.getParentPage();
          if (attributesPropertyPage != null) {
  
            // Unsaved values from every page of the editor are folded into updatedCurrentNode, so
            // the global element check sees what the user has typed and not only what is stored.
            List<MessageFlowNodeComposite> pages = EditorHelper.getAllCurrentEditorPages(editor);
            IMessageFlowNode updatedCurrentNode = MessageFlowUtils.getMessageFlowNodeWithUpdatedProperties(
                currentNode,
                pages);
  
            String globalRefElementName = attributesPropertyPage.getGlobalElementName(updatedCurrentNode);
            if (StringUtils.isNotBlank(globalRefElementName)) {
              IMuleProject muleProject = flowEditor.getMuleProject();
              MuleConfiguration muleConfiguration = flowEditor.getMuleConfiguration();
  
              String componentPath = muleConfiguration.getPathsCache().getPath(currentNode, muleProject).toPath();
              // The key joins the node's path in the configuration with its name: a path P and a
              // name N give "P:N". The path is taken from the original node, not from the updated
              // copy.
              String metadataCacheKey = componentPath + ":" + currentNode.getName();
  
              return calculateOptions(currentNode, updatedCurrentNode, metadataCacheKey, muleProject, muleConfiguration, componentPath, editor.getHelper().getId());
            }
          }
        }
      }
    } catch (Exception e) {
      // Exceptions are logged and swallowed, so the field editor still receives an empty list
      // instead of an error.
      MuleCorePlugin.logError("Error getting DataSense types...", e);
    }
    return Collections.emptyList();
  }

  /**
   * The base lookup passes true and an empty list of key components.
   * MultiLevelMetadataTypesCalculator overrides this method to pass its configured parts.
   */
  protected List<EnumOption> calculateOptions(IMessageFlowNode currentNode, IMessageFlowNode updatedCurrentNode, String metadataCacheKey, IMuleProject muleProject, MuleConfiguration muleConfiguration, String componentPath, String editorId) {
    return MetadataRetrievalManager.getConfiglessEnumOptionsMetadataKeys(muleProject, muleConfiguration, currentNode, updatedCurrentNode, metadataCacheKey, true, Collections.emptyList(), componentPath, editorId);
  }
}
