/*
 * Menu action that lets the user define a new variable's type in a metadata wizard and stores it
 * as custom metadata on the edited component. On OK, it first makes sure the editor node has a
 * component id. For every message row type, it loads the existing definition configurations from
 * the component's enricher and adds the new configuration to the row type of the clicked tree
 * node. These configurations are fed into fresh input and output enrichers. The types manager is
 * then enriched and persisted, and propagation and editor markers are reloaded through
 * twoWayHandler.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script.input;

import java.util.List;
import java.util.Optional;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.mule.tooling.client.metadata.ITypesManager;
import org.mule.tooling.client.metadata.enricher.MetadataEnricher;
import org.mule.tooling.client.metadata.enricher.MetadataEventEnricher;
import org.mule.tooling.client.metadata.enricher.MetadataOperationEnricher;
import org.mule.tooling.dfl.ui.datasense.MetadataHelper;
import org.mule.tooling.model.messageflow.ComponentId;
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

public class NewVariableAction extends Action {

    private EditorContext context;
    private TwoWayHandler twoWayHandler;
    /**
     * The node the action was invoked on. Its message row type decides where the new definition is
     * added.
     */
    private GraphicalTreeNode<?> treeNode;

    public NewVariableAction(GraphicalTreeNode<?> treeNode, EditorContext context, TwoWayHandler twoWayHandler) {
        super("New Variable");
        this.context = context;
        this.treeNode = treeNode;
        this.twoWayHandler = twoWayHandler;
    }


    @Override
    public void run() {
        final VariableMetadataDefinitionWizard wizard =
                new VariableMetadataDefinitionWizard(context.getProject(), "Variable");
        // Display.getCurrent returns null off the UI thread, so run must be called on the SWT UI
        // thread.
        final Shell activeShell = Display.getCurrent().getActiveShell();
        final WizardDialog dialog = new MetadataDefinitionWizardDialog(activeShell, wizard);
        final int open = dialog.open();
        if (open == Window.OK) {
            String propertyName = wizard.getVariableName();
            MetadataResult result = wizard.getResult();

            ComponentId componentId = ComponentId.from(context.getNode());
            // A node without an id gets one defined in its properties, so the enricher can be
            // keyed by it.
            if (componentId.isUndefined()) {
                PropertyCollectionMap props = context.getNode().getProperties().toPropertyCollectionMap();
                componentId = MetadataHelpers.defineComponentIdProperty(context.getNode(), props, componentId);
            }

            ITypesManager typesManager = MetadataHelper.getTypesManager(context.getProject());

            Optional<MetadataEnricher> maybeEnricher = typesManager.getEnricher(componentId);

            MetadataEventEnricher inputEnricher = new MetadataEventEnricher();
            MetadataEventEnricher outputEnricher = new MetadataEventEnricher();
            // The clicked node must belong to a message row type, or Optional.get throws.
            MessageRowType currentRowType = (MessageRowType) MetadataHelper.getCurrentMessageRowType(this.treeNode).get();

            // Every row type is reloaded, not just the current one, so the fresh enrichers carry
            // all existing definitions alongside the new variable.
            for (MessageRowType rowType : MessageRowType.values()) {

                List<MetadataDefinitionConfiguration> configurations = rowType.loadConfigFrom(maybeEnricher);
                if (rowType.equals(currentRowType)) {
                    MetadataDefinitionConfiguration newMetadataDefinitionConfiguration =
                            MetadataHelper.createConfig(result, Optional.of(propertyName));
                    configurations.add(newMetadataDefinitionConfiguration);
                }
                // Row types with no definitions do not touch the enrichers.
                if (!configurations.isEmpty()) {
                    rowType.processMetadataDefinitionConfig(configurations, inputEnricher, outputEnricher);
                }
            }
            // The enricher is applied, then persisted, and only then are markers reloaded, so the
            // editor picks up the stored type.
            typesManager.enrich(new MetadataEnricher(componentId, inputEnricher, outputEnricher, new MetadataOperationEnricher()));
            typesManager.persistCustomTypes();
            MetadataOperations.reloadPropagationAndEditorMarkers(twoWayHandler);
        }
    }

    /**
     * Enabled regardless of selection or context.
     */
    @Override
    public boolean isEnabled() {
        return true;
    }
}
