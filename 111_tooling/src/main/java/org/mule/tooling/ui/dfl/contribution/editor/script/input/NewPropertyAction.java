/*
 * Lets the user define a new named property or variable, with its metadata, on a message tree
 * node, and stores it in the project's custom metadata cache. run opens a
 * PropertyMetadataDefinitionWizard. On OK it makes sure the context node has a metadata id and
 * reloads the existing configurations for every message row type. It appends the new definition to
 * the row type of the selected tree node and rebuilds input and output contents from all of them.
 * It then saves them as a new cache entry, updates the two-way handler's MIME type and refreshes
 * it.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script.input;

import com.google.common.base.Optional;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.mule.tooling.dfl.ui.datasense.MetadataHelper;
import org.mule.tooling.metadata.cache.IMessageProcessorCustomMetadataCache;
import org.mule.tooling.metadata.cache.IMessageProcessorMetadata;
import org.mule.tooling.metadata.cache.MessageMetadataContents;
import org.mule.tooling.metadata.cache.MessageProcessorMetadataEntry;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.dfl.contribution.editor.datasense.MetadataOperations;
import org.mule.tooling.ui.dfl.contribution.editor.graphical.TwoWayHandler;
import org.mule.tooling.ui.dfl.contribution.editor.script.EditorContext;
import org.mule.tooling.ui.modules.core.metadata.MetadataHelpers;
import org.mule.tooling.ui.modules.core.metadata.definition.MessageRowType;
import org.mule.tooling.ui.modules.core.metadata.definition.MetadataDefinitionConfiguration;
import org.mule.tooling.ui.modules.core.metadata.definition.MetadataDefinitionWizardDialog;
import org.mule.tooling.ui.modules.core.metadata.definition.MetadataResult;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNode;

public class NewPropertyAction extends Action {

    private EditorContext context;
    private TwoWayHandler twoWayHandler;
    private GraphicalTreeNode<?> treeNode;

    public NewPropertyAction(GraphicalTreeNode<?> treeNode, EditorContext context, TwoWayHandler twoWayHandler) {
        // getName must be static because it runs before the fields are set; nodes with id flowVars
        // or sessionVars get the label "New Variable", any other node "New Property".
        super(new StringBuilder().append("New ").append(getName(treeNode)).toString());
        this.context = context;
        this.treeNode = treeNode;
        this.twoWayHandler = twoWayHandler;
    }

    @Override
    public void run() {
        final PropertyMetadataDefinitionWizard wizard = new PropertyMetadataDefinitionWizard(context.getProject(), getName(treeNode));
        final Shell activeShell = Display.getCurrent().getActiveShell();
        final WizardDialog dialog = new MetadataDefinitionWizardDialog(activeShell, wizard);
        // A cancelled dialog leaves the cache and handler untouched.
        if (dialog.open() == Dialog.OK) {
            final String propertyName = wizard.getPropertyName();
            final MetadataResult result = wizard.getResult();
            String metadataId = MetadataHelper.getMetadataId(context.getNode());
            // When the node has no metadata id yet, setMetadataIdProperty is given the node's
            // property map and its result becomes the id used both for lookup and for the new
            // cache entry.
            if (metadataId == null) {
                PropertyCollectionMap props = context.getNode().getProperties().toPropertyCollectionMap();
                metadataId = MetadataHelpers.setMetadataIdProperty(props, context.getNode(), metadataId);
            }
            final IMessageProcessorCustomMetadataCache messageProcessorCustomMetadataCacheFor = MetadataHelper.getMetadataCache(context
                    .getProject());
            IMessageProcessorMetadata messageProcessorCustomMetadata = messageProcessorCustomMetadataCacheFor.getMetadata(metadataId);
            MessageMetadataContents input = new MessageMetadataContents();
            MessageMetadataContents output = new MessageMetadataContents();
            // Guava's Optional.get throws if absent, so the tree node must resolve to a message
            // row type.
            MessageRowType currentRowType = MetadataHelper.getCurrentMessageRowType(treeNode).get();
            // Every row type is reloaded, not just the current one, so that the rebuilt input and
            // output keep the definitions already stored for other row types; row types with no
            // configurations are skipped.
            for (MessageRowType rowType : MessageRowType.values()) {
                List<MetadataDefinitionConfiguration> configs = rowType.loadConfigFrom(messageProcessorCustomMetadata);
                if (rowType.equals(currentRowType)) {
                    // Only the selected node's row type receives the new definition, named by the
                    // text entered in the wizard.
                    MetadataDefinitionConfiguration newConfig = MetadataHelper.createConfig(result, Optional.of(propertyName));
                    configs.add(newConfig);
                }
                if (!configs.isEmpty()) {
                    rowType.processMetadataDefinitionConfig(configs, input, output);
                }
            }
            final IMessageProcessorCustomMetadataCache metadataCache = MetadataHelper.getMetadataCache(context.getProject());
            metadataCache.addMetadata(metadataId, new MessageProcessorMetadataEntry(metadataId, input, output));
            // The handler and view are updated only after the cache entry has been written, so the
            // refresh sees the new definition.
            twoWayHandler.updateMimeType(currentRowType, Optional.fromNullable(propertyName), result.getModel());
            MetadataOperations.refresh(twoWayHandler);
        }
    }

    /**
     * The action is offered for every node it is created for, with no condition.
     */
    public boolean isEnabled() {
        return true;
    }

    /**
     * Returns the word used in both the action label and the wizard's name label.
     */
    private static String getName(GraphicalTreeNode<?> treeNode) {
        return "flowVars".equals(treeNode.getId()) || "sessionVars".equals(treeNode.getId()) ? "Variable" : "Property";
    }
}
