/*
 * Refreshes cached metadata types for the configuration that the page's node references. When the
 * reference name is not blank and that configuration uses metadata, click looks up the global
 * element, drops its cached types, and hands off to RefreshTypesJobHelper.dispatchKeyEviction.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

import org.apache.commons.lang.StringUtils;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.metadata.cache.MetadataTypesManager;
import org.mule.tooling.metadata.utils.MetadataUtils;
import org.mule.tooling.model.messageflow.GlobalElement;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.ui.modules.core.metadata.MetadataHelpers;
import org.mule.tooling.ui.modules.core.widgets.AttributesPropertyPage;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.meta.IDialogAction;
import org.mule.tooling.ui.modules.internal.meta.RefreshTypesJobHelper;

public class RefreshTypesAction implements IDialogAction {

    @Override
    public void click(IFieldEditor editor, AttributesPropertyPage page) {
        IMessageFlowNode currentGlobalElement = page.getMessageFlowNode();
        // The node on the page is read as last saved, not with pending edits from the page. A
        // blank name ends the action with no effect.
        String configReferenceName = MetadataUtils.getGlobalReference(currentGlobalElement);
        if(StringUtils.isNotBlank(configReferenceName)) {
            MuleConfiguration muleConfiguration = page.getContext().getMuleConfiguration();
            IMuleProject muleProject = MuleCorePlugin.getDesignContext().getMuleProject();

            if(MetadataHelpers.configUsesMetadata(muleConfiguration, muleProject, configReferenceName)) {
                GlobalElement configReferenceObject = CoreUtils.retrieveGlobalElement(muleConfiguration, muleProject, configReferenceName);
                ((MetadataTypesManager) muleProject.getProjectComponent(MetadataTypesManager.class)).getTypesManager().removeMetadataTypes(configReferenceName);
                RefreshTypesJobHelper.dispatchKeyEviction(page, configReferenceObject, muleConfiguration, muleProject, configReferenceName);
            }
        }
    }

}
