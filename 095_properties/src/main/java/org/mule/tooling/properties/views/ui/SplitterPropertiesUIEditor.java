/*
 * Supplies the property page tabs for splitter nodes: each page from the template is created
 * straight into the tab content container, without a scrolling wrapper or direction filter. A page
 * that fails to create is logged as an error and skipped, and the remaining pages are still built.
 */
package org.mule.tooling.properties.views.ui;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.dialog.IHost;
import org.mule.tooling.messageflow.dialog.IHostAware;
import org.mule.tooling.messageflow.dialog.PageHost;
import org.mule.tooling.messageflow.editor.MultiPageMessageFlowEditor;
import org.mule.tooling.messageflow.module.MessageFlowNodeComposite;
import org.mule.tooling.model.messageflow.SplitterNode;
import org.mule.tooling.model.module.PropertyPageDefinition;
import org.mule.tooling.properties.Activator;
import org.mule.tooling.properties.editor.IPropertiesTitle;
import org.mule.tooling.ui.widgets.IItem;

public class SplitterPropertiesUIEditor extends AbstractPropertiesUIEditor<SplitterNode> {

    public SplitterPropertiesUIEditor(IMuleProject project, MultiPageMessageFlowEditor multiPageMessageFlowEditor, SplitterNode node, IPropertiesTitle titleHandler) {
        super(project, multiPageMessageFlowEditor, node, titleHandler);
    }

    @Override
    public IHost createPropertiesEditorTabs() {
        PageHost result = new PageHost(this, getNode(), getTabs(), getContributedPages());
        // Uses getTemplate directly, the same source getPropertyPages reads in the parent class.
        for (PropertyPageDefinition page : getTemplate().getPropertyPages(getProject())) {
            try {

                // Splitter pages are created with a null direction.
                MessageFlowNodeComposite contributed = (MessageFlowNodeComposite) page.create(null, getProject(), getTabs().getContentContainer());
                if (contributed instanceof IHostAware) {
                    IHostAware hostAware = (IHostAware) contributed;
                    // Host-aware pages are linked to the host being built.
                    hostAware.setHost(result);
                }
                IItem item = getTabs().createNewItem(0);
                item.setText(page.getName());
                item.setToolTipText(page.getDescription());
                item.setControl(contributed);
                getContributedPages().add(contributed);
            } catch (Exception e) {
                // The error is logged under the properties plug-in id and the loop moves on to the
                // next page.
                Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "org.mule.tooling.properties", "Unable to create property page.", e));
            }
        }
        return result;
    }

}
