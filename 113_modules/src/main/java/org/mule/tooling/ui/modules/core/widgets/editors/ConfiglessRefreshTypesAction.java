/*
 * Handles the refresh button for configless metadata. A click first removes the project's cached
 * metadata types for the page's node. It then hands key eviction for that node and its
 * configuration to RefreshTypesJobHelper.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.metadata.cache.MetadataTypesManager;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.ui.modules.core.metadata.MetadataHelpers;
import org.mule.tooling.ui.modules.core.widgets.AttributesPropertyPage;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.meta.IDialogAction;
import org.mule.tooling.ui.modules.internal.meta.RefreshTypesJobHelper;

public class ConfiglessRefreshTypesAction implements IDialogAction {

    @Override
    public void click(IFieldEditor editor, AttributesPropertyPage page) {
        IMessageFlowNode currentNodeElement = page.getMessageFlowNode();
        // The project comes from the global design context, not from the page.
        IMuleProject muleProject = MuleCorePlugin.getDesignContext().getMuleProject();
        // Same key derivation that ConfiglessMetadataTypesCalculator uses for its lookup.
        String metadataCacheKey = MetadataHelpers.getMetadataCacheKey(currentNodeElement);
        muleProject.getProjectComponent(MetadataTypesManager.class).getTypesManager().removeMetadataTypes(metadataCacheKey);
        RefreshTypesJobHelper.dispatchKeyEviction(page, currentNodeElement, page.getContext().getMuleConfiguration(),
                muleProject);
    }

}
