/*
 * Lists the metadata keys offered as options for a field, as enum options. A test copy of the node
 * is built with the page's host, the page supplies the global element name it refers to, and when
 * that name is not blank MetadataRetrievalManager is asked for the keys using the active flow
 * editor's project and configuration plus the helper's id. The result is an empty list when the
 * node is null, no flow editor is active, the page is missing or the name is blank; any exception
 * in the lookup is logged and also yields an empty list.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.editor.MessageFlowEditor;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.ui.modules.core.metadata.MetadataRetrievalManager;
import org.mule.tooling.ui.modules.core.widgets.AttributesPropertyPage;
import org.mule.tooling.ui.modules.core.widgets.meta.EnumOption;

public class SObjectTypeCalculator implements IOptionsCalculator {

    @Override
    public List<EnumOption> options(AbstractFieldEditor editor, IMessageFlowNode currentNode) {

        List<EnumOption> retrieveMetadataKeys = new ArrayList<>();
        if (currentNode != null) {

            // Built before the try block, so a failure here is not caught by the handler below.
            MessageFlowNode updatedCurrentNode = MessageFlowUtils.generateNodeToTest(currentNode, editor.getParentPage().getHost());

            MessageFlowEditor flowEditorFromActivePage = MessageFlowUtils.getFlowEditorFromActivePage();
            if (flowEditorFromActivePage != null) {
                try {
                    AttributesPropertyPage attributesPropertyPage = editor.getParentPage();
                    if (attributesPropertyPage != null) {
                        String globalRefElementName = attributesPropertyPage.getGlobalElementName(updatedCurrentNode);

                        if (StringUtils.isNotBlank(globalRefElementName)) {
                            IMuleProject muleProject = flowEditorFromActivePage.getMuleProject();
                            MuleConfiguration muleConfiguration = flowEditorFromActivePage.getMuleConfiguration();

                            retrieveMetadataKeys = MetadataRetrievalManager.getEnumOptionsMetadataKeys(muleProject, muleConfiguration, currentNode, updatedCurrentNode, globalRefElementName, true,
                                    editor.getHelper().getId());
                        }
                    }
                } catch (Exception e) {
                    MuleCorePlugin.logError("Error getting DataSense types...", e);
                }
            }
        }

        return retrieveMetadataKeys;
    }

}
