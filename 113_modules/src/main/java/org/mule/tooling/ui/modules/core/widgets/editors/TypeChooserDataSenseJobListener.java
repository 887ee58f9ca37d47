/*
 * Keeps an enum field editor's warning indicator in step with DataSense jobs for nodes on that
 * editor's property page. A successful job clears the warning and refreshes the editor with its
 * current value, but only when cached metadata types exist for the editor. A failed job turns the
 * warning on.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

import java.util.List;

import org.mule.tooling.core.event.IDataSenseJobListenerAdapter;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.ui.modules.core.metadata.MetadataHelpers;
import org.mule.tooling.ui.modules.core.widgets.meta.EnumOption;

public final class TypeChooserDataSenseJobListener extends IDataSenseJobListenerAdapter {
    private EnumFieldEditor enumFieldEditor;

    public TypeChooserDataSenseJobListener(EnumFieldEditor enumFieldEditor) {
        this.enumFieldEditor = enumFieldEditor;
    }

    @Override
    public void onDataSenseJobSuccessfulCompletion(IMuleProject muleProject, IMessageFlowNode node) {
        // Jobs for nodes outside this editor's property page are ignored by both handlers.
        if (MetadataHelpers.belongsToPropertyPage(muleProject, node, enumFieldEditor.getParentPage())) {
            List<EnumOption> cachedMetadataTypes = MetadataHelpers.getCachedMetadataTypes(enumFieldEditor);
            // Only clear the warning and refresh when metadata types are available.
            if (cachedMetadataTypes != null && !cachedMetadataTypes.isEmpty()) {
                enumFieldEditor.toogleWarningIndicator(false);
                enumFieldEditor.refreshEditor(enumFieldEditor.getValue(), false);
            }
        }
    }

    @Override
    public void onDataSenseJobError(IMuleProject muleProject, IMessageFlowNode messageFlowNode) {
        if (MetadataHelpers.belongsToPropertyPage(muleProject, messageFlowNode, enumFieldEditor.getParentPage())) {
            enumFieldEditor.toogleWarningIndicator(true);
        }
    }
}
