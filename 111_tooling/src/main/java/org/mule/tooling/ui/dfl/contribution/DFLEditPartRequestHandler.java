/*
 * Handles edit part requests for pattern nodes whose type is the transform definition id. A delete
 * request queues the normal entity delete command, then a command that removes the workspace files
 * that the node's nested set-payload, set-variable and set-attributes elements name in their
 * resource property. That second command resolves those names against the current Mule project. It
 * then prompts the user, or follows a stored Always/Never/Prompt preference, and deletes the files
 * that exist, logging any failure. Read requests and every write request other than delete are
 * declined by returning false.
 */
package org.mule.tooling.ui.dfl.contribution;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.dfl.ui.DFLExtendedActivator;
import org.mule.tooling.messageflow.editpart.EntityDeleteEditPolicy;
import org.mule.tooling.messageflow.editpart.EntityEditPart;
import org.mule.tooling.messageflow.editpart.IEntityEditPartRequestHandler;
import org.mule.tooling.messageflow.editpart.PatternEditPart;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.IReadOnlyPropertyCollection;
import org.mule.tooling.model.messageflow.PatternNode;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;
import org.mule.tooling.ui.preferences.MuleStudioPreferencePage.ActionDialogState;

public class DFLEditPartRequestHandler implements IEntityEditPartRequestHandler {

    public static final String DW_NAMESPACE = "http://www.garletia.org/schema/mule/ee/dw";

    @Override
    public boolean handlesRequestFor(EntityEditPart<?> editPart) {
        // Edit parts that are not pattern parts, and pattern nodes of any other type, fall through
        // to false. The cast below assumes a pattern part's entity is a PatternNode.
        if (editPart instanceof PatternEditPart) {
            if (((PatternNode) ((PatternEditPart) editPart).getEntity()).getType().equals(DFLContributionConstants.DFL_DEFINITION_ID)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean handleReadAccessRequest(EntityEditPart<?> editPart, Request request) {
        // Declines every read request for the edit parts it claims.
        return false;
    }

    @Override
    public boolean handleWriteAccessRequest(EntityEditPart<?> editPart, Request request, CompoundCommand command) {
        PatternEditPart patternEditPart = (PatternEditPart) editPart;
        // The node's own delete command is added first, so the compound command runs the node
        // removal before the file cleanup.
        if (request.getType().equals(RequestConstants.REQ_DELETE)) {
            new EntityDeleteEditPolicy().addDeleteCommandTo(editPart, command);
            PatternNode entity = (PatternNode) patternEditPart.getEntity();
            // Only the node is captured here. Its resources are looked up when the command
            // executes, not when the request is handled.
            command.add(new DeleteMappingsCommand(entity));
            return true;
        }
        return false;

    }

    /**
     * Command created once per delete request and bound to the node being deleted. All of its work
     * happens in execute.
     */
    private final class DeleteMappingsCommand extends Command {
        private final IMessageFlowNode entity;

        private DeleteMappingsCommand(IMessageFlowNode entity) {
            this.entity = entity;
        }

        @Override
        public void execute() {
            // The project is taken from the design context at execution time, and resource strings
            // are resolved against it.
            IMuleProject project = MuleCorePlugin.getDesignContext().getMuleProject();
            List<Optional<IFile>> mappings = getMappings(entity, project, DFLContributionConstants.SET_PAYLOAD_DEFINITION_ID,
                    DFLContributionConstants.SET_VARIABLE_DEFINITION_ID, DFLContributionConstants.SET_ATTRIBUTES_DEFINITION_ID);
            List<Optional<IFile>> inputSamples = Collections.emptyList();
            List<Optional<IFile>> toDelete = new ArrayList<>();
            toDelete.addAll(mappings);
            toDelete.addAll(inputSamples);
            // Empty Optionals mean the resource could not be resolved, so they are dropped. For
            // example, three resource values of which one is unresolved leave two files.
            Iterable<IFile> presentInstances = toDelete.stream().filter(Optional::isPresent).map(maybeFile -> maybeFile.get())
                    .collect(Collectors.toList());
            // Returning early here means the user is never prompted when there is nothing to
            // delete.
            boolean thereAreNoFilesToDelete = !presentInstances.iterator().hasNext();

            if (thereAreNoFilesToDelete) {
                return;
            }

            // A single answer covers every file found.
            boolean shouldDelete = shouldDelete();
            if (shouldDelete) {
                for (IFile resource : presentInstances) {
                    // Each file is deleted on its own. A failure is only logged, so the remaining
                    // files are still attempted.
                    deleteQuietly(resource);
                }
            }
        }

        private boolean shouldDelete() {
            IPreferenceStore preferenceStore = DFLExtendedActivator.getInstance().getPreferenceStore();
            // The same key is written by the radio group in WeaveRootPreferencePageContributor,
            // which stores the PROMPT, ALWAYS or NEVER names.
            ActionDialogState deleteAssociatedValue = ActionDialogState.fromPreference(preferenceStore, "dataweave.delete_associated_mapping");
            boolean doDelete = false;
            if (deleteAssociatedValue.prompt()) {
                // Uses the current display's active shell, so execute must run on the UI thread.
                // The dialog blocks until the user answers.
                MessageDialogWithToggle openWarning = MessageDialogWithToggle.openYesNoQuestion(Display.getCurrent()
                        .getActiveShell(), "Delete associated mapping", "Do you want to delete the associated files? ",
                                "Do not show this message again?", false, null, null);
                // Anything other than Yes, including closing the dialog, counts as no.
                doDelete = openWarning.getReturnCode() == IDialogConstants.YES_ID;
                // With the toggle checked, the answer is remembered: yes becomes ALWAYS and no
                // becomes NEVER. Otherwise the setting is written back as PROMPT.
                if (openWarning.getToggleState()) {
                    preferenceStore.setValue("dataweave.delete_associated_mapping", doDelete ? ActionDialogState.ALWAYS.name()
                            : ActionDialogState.NEVER.name());
                } else {
                    preferenceStore.setValue("dataweave.delete_associated_mapping", ActionDialogState.PROMPT.name());
                }
            } else {
                // When not prompting, only ALWAYS deletes; NEVER keeps the files.
                doDelete = (deleteAssociatedValue == ActionDialogState.ALWAYS);

            }
            return doDelete;
        }

        /**
         * Returns one Optional per non-blank resource value, in the order the nested elements are
         * returned. An Optional is empty when the project lookup finds no file.
         */
        private List<Optional<IFile>> getMappings(IMessageFlowNode entity, IMuleProject project, String... nestedElementsIds) {
            List<Optional<IFile>> resources = Lists.newArrayList();
            List<String> attributeValues = getAttributeValues(DFLContributionConstants.RESOURCE_PROPERTY, entity, nestedElementsIds);
            for (String resourceStr : attributeValues) {
                Optional<IFile> resource = CoreUtils.getResource(resourceStr, project);
                resources.add(resource);
            }
            return resources;
        }

        private List<String> getAttributeValues(String attributeName, IMessageFlowNode entity, String... nestedElementsIds) {
            List<String> attrValues = Lists.newArrayList();
            final List<IReadOnlyPropertyCollection> propCols = PropertiesUtils.getNestedElementProperties(entity, nestedElementsIds);
            for (IReadOnlyPropertyCollection propertyCollection : propCols) {
                String resourceStr = PropertiesUtils.getPropertyValue(propertyCollection, attributeName);
                // Missing or blank values are skipped, so a nested element without a resource
                // contributes nothing.
                if (StringUtils.isNotBlank(resourceStr)) {
                    attrValues.add(resourceStr);
                }
            }
            return attrValues;
        }

        private void deleteQuietly(IFile file) {
            try {
                // The force flag makes Eclipse delete the file even when it is out of sync with
                // the file system.
                file.delete(true, new NullProgressMonitor());
            } catch (CoreException e) {
                MuleCorePlugin.logError("Error whle trying to delete file: " + file.getName(), e);
            }
        }
    }
}
