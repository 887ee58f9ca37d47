/*
 * Specialises the global-config WSDL reload action for an operation's own property page. The WSDL
 * location comes from the global configuration named in the page's config-ref editor. The
 * config-ref and operation editors are reloaded and the page is revalidated. Metadata is then
 * fetched again through the strategy registered for the node's properties and type, with editors
 * looked up by name across all open attribute pages.
 */
package org.mule.tooling.webservice.consumer.editor;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.messageflow.editor.MultiPageMessageFlowEditor;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.IReadOnlyProperty;
import org.mule.tooling.model.messageflow.IReadOnlyPropertyCollection;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.modules.core.metadata.IMetadataStrategy;
import org.mule.tooling.ui.modules.core.metadata.MetadataHelpers;
import org.mule.tooling.ui.modules.core.widgets.AttributesPropertyPage;
import org.mule.tooling.ui.modules.core.widgets.editors.AbstractFieldEditor;
import org.mule.tooling.webservice.consumer.editor.global.ReloadWSDLCacheFromGlobalEditorAction;
import org.mule.tooling.webservice.consumer.utils.WSCEditorUtils;

public class ReloadWSDLFromEditorAction extends ReloadWSDLCacheFromGlobalEditorAction {

    @Override
    protected String getWsdlLocation(AttributesPropertyPage attributesPage) {

        AbstractFieldEditor globalRefEditor = getGlobalRefEditor(attributesPage);

        // Returns null when no config-ref editor is found or it holds no value, so no location is
        // resolved.
        if (globalRefEditor != null && globalRefEditor.getValue() != null) {
            return getWSDLLocationFromGlobalConf(attributesPage.getMuleProject(), globalRefEditor.getValue());
        } else {
            return null;
        }
    }

    @Override
    protected void reloadEditorsData(AttributesPropertyPage attributesPage) {

        // Validation runs after the reload so the page's messages reflect the reloaded editor
        // values.
        reloadEditorsData(getGlobalRefEditor(attributesPage), getOperationEditor(attributesPage));
        attributesPage.validate();
    }

    @Override
    protected void refreshMetadata(AttributesPropertyPage attributesPage) {

        MultiPageMessageFlowEditor multiPageMessageFlowEditor = MessageFlowUtils.getMultiPageMessageFlowEditor();
        // Without an open flow editor there is no configuration to pass, so no metadata is
        // fetched.
        if (multiPageMessageFlowEditor != null) {
            MuleConfiguration muleConfiguration = multiPageMessageFlowEditor.getMuleConfiguration();
            IMuleProject muleProject = attributesPage.getMuleProject();
            MessageFlowNode node = (MessageFlowNode) attributesPage.getMessageFlowNode();
            // The strategy is chosen from a copy of the node's properties and its type, and it is
            // used only when a configuration is present.
            IMetadataStrategy metadataStrategy = MetadataHelpers.getMetadataStrategy(new PropertyCollectionMap(node.getProperties()).asPropertyCollection(), node.getType());
            if (muleConfiguration != null) {
                // Calls the four-argument getMetadata; for SOAPMetadataStrategy that means
                // forceUpdate is true.
                metadataStrategy.getMetadata(new PropertyCollectionMap(node.getProperties()), node, muleProject, muleConfiguration);
            }
        }
    }

    private String getWSDLLocationFromGlobalConf(IMuleProject muleProject, String name) {

        IReadOnlyPropertyCollection globalConfigProperties = WSCEditorUtils.getGlobalConfigProperties(name, muleProject);
        if (globalConfigProperties != null) {

            IReadOnlyProperty property = globalConfigProperties.getProperty("wsdlLocation");
            // A missing wsdlLocation gives null; a present value is resolved against the project
            // without being trimmed first.
            if (property == null) {
                return null;
            }
            String wsdlLocation = CoreUtils.getPathFromResource(muleProject, property.getValue());
            return wsdlLocation;
        }

        return null;
    }

    private AbstractFieldEditor getGlobalRefEditor(AttributesPropertyPage page) {
        return getEditorByName(page, "config-ref");
    }

    private AbstractFieldEditor getOperationEditor(AttributesPropertyPage page) {
        return getEditorByName(page, "operation");
    }

    // The last open page holding an editor with this name wins
    private AbstractFieldEditor getEditorByName(AttributesPropertyPage page, String strEditorName) {

        AbstractFieldEditor editor = null;

        // Every open page is scanned without stopping early, and null is returned when no page has
        // an editor with that name.
        for (AttributesPropertyPage aPage : page.getAllOpenPages()) {
            if (aPage.getEditors().containsKey(strEditorName)) {
                editor = (AbstractFieldEditor) aPage.getEditors().get(strEditorName);
            }
        }

        return editor;
    }
}
