/*
 * Maps one source tree node to one target tree node by editing the script in an Xtext resource,
 * and returns whether the mapping was applied. Both nodes are wrapped as mapping nodes, map
 * operations and the output type are prepared, and then the candidate targets in the script are
 * found. If the mapping would replace the current script, the user is asked to confirm first. When
 * there are several targets, the user picks which ones to apply. When there is a single target,
 * the actions built for it are run, and the user chooses one if there are several.
 */
package org.mule.tooling.dfl.ui.graphical.view2code;

import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.xtext.resource.XtextResource;
import org.eclipse.xtext.util.concurrent.IUnitOfWork;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.dfl.ui.graphical.util.MappingNode;
import org.mule.tooling.dfl.ui.graphical.view2code.actions.ActionManager;
import org.mule.tooling.dfl.ui.graphical.view2code.actions.ITargetAction;
import org.mule.tooling.dfl.ui.input.IMetaDataProvider;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNode;
import org.mule.tooling.utils.eventbus.EventBus;

/**
 * This unit of work gets two {@link GraphicalTreeNode}s from the view and tries to resolve a mapping between them.
 */
public class ViewToCodeUnitOfWork implements IUnitOfWork<Boolean, XtextResource> {

    /**
     * The two nodes the user connected in the view; each call to exec wraps them in new mapping
     * nodes.
     */
    private GraphicalTreeNode<?> sourceNode;
    private GraphicalTreeNode<?> targetNode;
    private IMetaDataProvider inputMetadataProvider;
    private IMetaDataProvider outputMetadataProvider;
    private EventBus eventBus;
    /**
     * Set for automatic mapping; it skips the root-override check and is passed on to action
     * building.
     */
    private boolean isAutomap;
    private IMuleProject project;
    /**
     * Stored but not read by exec.
     */
    private boolean updateOutputHeader;

    /**
     * Interactive mapping: neither automap nor output-header update.
     */
    public ViewToCodeUnitOfWork(GraphicalTreeNode<?> sourceNode, GraphicalTreeNode<?> targetNode, IMetaDataProvider inputMetadataProvider,
                                IMetaDataProvider outputMetadataProvider, EventBus eventBus, IMuleProject project) {
        this(sourceNode, targetNode, inputMetadataProvider, outputMetadataProvider, eventBus, project, false, false);
    }

    public ViewToCodeUnitOfWork(GraphicalTreeNode<?> sourceNode, GraphicalTreeNode<?> targetNode, IMetaDataProvider inputMetadataProvider,
                                IMetaDataProvider outputMetadataProvider, EventBus eventBus, IMuleProject project, boolean isAutomap,
                                boolean updateOutputHeader) {
        this.sourceNode = sourceNode;
        this.targetNode = targetNode;
        this.inputMetadataProvider = inputMetadataProvider;
        this.outputMetadataProvider = outputMetadataProvider;
        this.eventBus = eventBus;
        this.project = project;
        this.isAutomap = isAutomap;
        this.updateOutputHeader = updateOutputHeader;
    }

    @Override
    public Boolean exec(XtextResource state) throws Exception {
        // Stays false when there are no targets, when the user cancels a chooser, or when an
        // action fails.
        boolean result =false;
        final MappingNode sourceMappingNode = new MappingNode(sourceNode);
        final MappingNode targetMappingNode = new MappingNode(targetNode);

        // Both preparation steps change the state before the finder searches it, so the targets
        // found reflect their edits.
        MappingUtils.autogenerateMapOperationsIfNecessary(state, sourceMappingNode, targetMappingNode, this.inputMetadataProvider,
                outputMetadataProvider);
        MappingUtils.configureOutputType(targetMappingNode, state, project);

        MappingTargetFinder mappingTargetFinder = new MappingTargetFinder(sourceMappingNode, targetMappingNode);
        List<TargetInformation> targets = mappingTargetFinder.find(state);
        // The script is changed silently only when the root is not overridden (or this is automap)
        // and the finder does not report an overwrite. For example, with isAutomap true and
        // isWillOverwrite false no dialog opens, while isAutomap false with checkOverridingRoot
        // true always opens it. isWillOverwrite is read only after find has run on this state.
        if ((isAutomap ||!MappingUtils.checkOverridingRoot(targetMappingNode, state)) && !mappingTargetFinder.isWillOverwrite()) {

        }else{
            // The warning is shown on the default display's active shell before anything else is
            // edited.
            MessageBox alert = new MessageBox(Display.getDefault().getActiveShell(), SWT.ICON_WARNING | SWT.CANCEL | SWT.CANCEL | SWT.OK);
            alert.setText("Warning");
            alert.setMessage("This mapping will override the current script. Continue anyway?");
            int open = alert.open();

            // Any answer other than OK, including closing the box, leaves the resource as it was
            // after the preparation calls and returns false.
            if (open != SWT.OK) {
                return false;
            }
        }

        // With no targets, no edit is attempted and false is returned.
        if (!targets.isEmpty()) {

            if (targets.size() > 1) {
                TargetChooser dialog = new TargetChooser(Display.getCurrent().getActiveShell(), targets);
                int open = dialog.open();
                if (open == Dialog.OK) {
                    // Result starts true so that the &= below gives true only if every selected
                    // target applies, and it stays true if the selection is empty.
                    result = true;
                    // The user's selection replaces the full candidate list.
                    targets = dialog.getSelectedTargets();

                    for (TargetInformation targetInformation : targets) {
                        // A fresh applier is created for each selected target, all on the same
                        // source and target nodes.
                        MappingApplier mappingApplier =
                                new MappingApplier(sourceMappingNode, targetMappingNode, inputMetadataProvider, outputMetadataProvider);
                        result &= mappingApplier.apply(state, targetInformation);
                    }
                }
            } else {
                // There is exactly one target here, so no target chooser is needed.
                final TargetInformation targetInformation = targets.get(0);
                List<ITargetAction> actions =
                        ActionManager.buildActions(sourceMappingNode, targetMappingNode, inputMetadataProvider, outputMetadataProvider,
                                                   targetInformation,
                                                   eventBus, isAutomap);
                // With zero actions nothing runs and result stays false.
                if (actions.size() == 1) {
                    result = actions.get(0).execute(state);
                } else if (actions.size() > 1) {
                    ActionChooser dialog = new ActionChooser(Display.getCurrent().getActiveShell(), actions);
                    int open = dialog.open();
                    if (open == Dialog.OK) {
                        // Only the action the user picked runs; cancelling leaves result false.
                        result = dialog.getSelectedAction().execute(state);
                    }
                }
            }

        }
        return result;
    }

}
