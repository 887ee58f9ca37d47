/*
 * Supplies the choices for a dropdown field by asking MetadataRetrievalManager for metadata keys
 * of the node being edited, with no configuration element involved. init reads the field's XML
 * element once and fills keyComponents from its comma-separated keyParts attribute. options later
 * passes that list on, together with several other inputs: the node, a copy of it carrying the
 * values typed into every open editor page, a cache key, the component's path in the
 * configuration, and the editor's id. If any step fails, options logs the error and returns an
 * empty list.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

import java.util.ArrayList;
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
import org.mule.tooling.ui.modules.core.metadata.MetadataHelpers;
import org.mule.tooling.ui.modules.core.metadata.MetadataRetrievalManager;
import org.mule.tooling.ui.modules.core.widgets.AttributesPropertyPage;
import org.mule.tooling.ui.modules.core.widgets.meta.EnumOption;
import org.w3c.dom.Element;

public class ConfiglessMetadataTypesCalculator implements IOptionsCalculator, IElementBasedInitializable {

    /**
     * Filled by init and read by options, so init must run first. The list stays empty if init
     * never runs or the attribute is blank.
     */
    private List<String> keyComponents = new ArrayList<>();

    @SuppressWarnings("unchecked")
    @Override
    public List<EnumOption> options(AbstractFieldEditor editor, IMessageFlowNode currentNode) {
        // When there is no node, no active flow editor or no parent page, control falls through to
        // the empty list at the end.
        try {
            if (currentNode != null) {
                final MessageFlowEditor flowEditorFromActivePage = MessageFlowUtils.getFlowEditorFromActivePage();
                if (flowEditorFromActivePage != null) {
                    AttributesPropertyPage attributesPropertyPage = editor.getParentPage();
                    if (attributesPropertyPage != null) {
                        List<MessageFlowNodeComposite> pages = EditorHelper.getAllCurrentEditorPages(editor);
                        // Merges in values from all current editor pages, so the options reflect
                        // edits that have not been saved yet.
                        IMessageFlowNode updatedCurrentNode = MessageFlowUtils.getMessageFlowNodeWithUpdatedProperties(currentNode, pages);
                        String key = MetadataHelpers.getMetadataCacheKey(currentNode);
                        IMuleProject muleProject = flowEditorFromActivePage.getMuleProject();
                        MuleConfiguration muleConfiguration = flowEditorFromActivePage.getMuleConfiguration();
                        String componentPath = muleConfiguration.getPathsCache().getPath(currentNode,muleProject).toPath();
                        // Passes both the node as given and its updated copy. The cache key above
                        // is derived from the node as given.
                        return MetadataRetrievalManager.getConfiglessEnumOptionsMetadataKeys(muleProject, muleConfiguration, currentNode, updatedCurrentNode,
                                key, true, keyComponents, componentPath,editor.getHelper().getId());

                            }
                }
            }
        } catch (Exception e) {
            // Catching Exception means the field shows no options instead of the error reaching
            // the UI.
            MuleCorePlugin.logError("Error getting DataSense types...", e);
        }

        return Collections.emptyList();

    }

    @Override
    public void init(Element element) {
      // Under the DOM API a missing attribute comes back as an empty string, so isNotEmpty also
      // skips elements that lack keyParts.
      String keyParts = element.getAttribute("keyParts");
      if (StringUtils.isNotEmpty(keyParts)) {
        // For example, "a,b" adds "a" and "b". Pieces are not trimmed, so "a, b" adds " b".
        // Calling init again appends to the existing entries.
        String[] parts = keyParts.split(",");
        for (String part : parts)
          keyComponents.add(part);
      }
    }

}
