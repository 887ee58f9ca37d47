/*
 * Moves a palette entity into a new flow and keeps metadata consistent across the split. One
 * action exists per ContainerDefinition. run opens a dialog for the flow name and target
 * configuration, then executes an ExtractEntityToNewFlowNodeCommand on the active page's
 * configuration. It then hands the command's flow reference and created container to the metadata
 * assistant, using advanced preferences or basic resolution depending on the dialog.
 * calculateEnabled builds a throwaway command with the same configuration as source and target,
 * only to ask canExecute.
 */
package org.mule.tooling.messageflow.action;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;
import org.mule.tooling.client.api.PropagationInfo;
import org.mule.tooling.core.analytics.AnalyticsRecordsFactory;
import org.mule.tooling.core.analytics.Events;
import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.command.ExtractEntityToNewFlowNodeCommand;
import org.mule.tooling.messageflow.dialog.ExtractEntityToNewFlowDialog;
import org.mule.tooling.messageflow.module.MessageFlowNodeAction;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.metadata.custom.metadata.assistant.CustomMetadataAssistantService;
import org.mule.tooling.metadata.custom.metadata.assistant.MetadataActualExpectedParametersContainer;
import org.mule.tooling.metadata.datasense.DataSenseJob;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.module.ContainerDefinition;

/**
 * Action to Extract an Entity to a Flow
 */
public class ExtractEntityToFlowAction extends MessageFlowNodeAction {

  /**
   * Prefills the dialog; it is overwritten from the dialog after every open, including a cancelled
   * one, so the next open shows the last name typed.
   */
  private String flowName;
  private ContainerDefinition nodeDefinition;
  /**
   * Comes from the project's components and is shared by the dialog and the metadata step after
   * extraction.
   */
  private CustomMetadataAssistantService customMetadataAssistantService;

  public ExtractEntityToFlowAction(IMuleProject project, IWorkbenchPart part, ContainerDefinition nodeDefinition) {
    // No node is bound, and part must be an IEditorPart or the cast throws.
    super(project, null, (IEditorPart) part);
    this.nodeDefinition = nodeDefinition;
    setText(nodeDefinition.getName());
    setId(nodeDefinition.getId());
    setImageDescriptor(nodeDefinition.getIcon());
    customMetadataAssistantService = project.getProjectComponent(CustomMetadataAssistantService.class);
  }

  @Override
  public void run() {
    MuleConfiguration muleConfiguration = MessageFlowUtils.getMuleConfigFromActivePage();
    ExtractEntityToNewFlowDialog extractEntityToNewFlowDialog =
        new ExtractEntityToNewFlowDialog(Display.getCurrent().getActiveShell(),
                                         flowName,
                                         customMetadataAssistantService);
    int id = extractEntityToNewFlowDialog.open();
    setFlowName(extractEntityToNewFlowDialog.getFlowName());
    if (id == Window.OK) {
      // Confirming with a null or empty name creates nothing.
      if (getFlowName() != null && !getFlowName().isEmpty()) {
        ExtractEntityToNewFlowNodeCommand extractCommand =
            new ExtractEntityToNewFlowNodeCommand(getMuleProject(), muleConfiguration,
                                                  extractEntityToNewFlowDialog.getSelectedMuleConfiguration(),
                                                  nodeDefinition);
        extractCommand.setFlowName(getFlowName());
        execute(extractCommand);
        // Flow reference and created container are read only after execute, once the command has
        // built them.
        IElementWrapper originFlowElement = extractCommand.getFlowRef().getElement();
        Container createdContainer = extractCommand.getCreatedContainer();
        // The advanced path waits for the first and last propagation jobs to finish and passes
        // their results with the user's parameter preferences.
        if (extractEntityToNewFlowDialog.getAdvancedOptionsUsed()) {
          MetadataActualExpectedParametersContainer preferencesContainer =
              extractEntityToNewFlowDialog.getPropagationPreferences();
          PropagationInfo firstElement = extractEntityToNewFlowDialog.getPropagationJobs().getFirst().joinAndGetPropagationInfo();
          PropagationInfo lastElement = extractEntityToNewFlowDialog.getPropagationJobs().getLast().joinAndGetPropagationInfo();

          customMetadataAssistantService
              .translatePersistAndAssignMetadata(firstElement, lastElement, originFlowElement, preferencesContainer,
                                                 createdContainer, false);

          AnalyticsRecordsFactory.single(Events.PROPAGATE_METADATA_EXTRACT_FLOW_ADVANCED, muleProject).track();
        } else {
          // The basic path passes the jobs themselves and leaves resolving their results to the
          // service.
          DataSenseJob firstElement = extractEntityToNewFlowDialog.getPropagationJobs().getFirst();
          DataSenseJob lastElement = extractEntityToNewFlowDialog.getPropagationJobs().getLast();

          customMetadataAssistantService
              .resolveTranslatePersistAndAssignMetadata(firstElement, lastElement, originFlowElement, createdContainer, false);
          AnalyticsRecordsFactory.single(Events.PROPAGATE_METADATA_EXTRACT_FLOW_BASIC, muleProject).track();
        }
      }
    }
  }

  public void setFlowName(String flowName) {
    this.flowName = flowName;
  }

  public String getFlowName() {
    return flowName;
  }

  /**
   * The probe command targets the current configuration for both source and destination and is
   * never executed.
   */
  @Override
  protected boolean calculateEnabled() {
    MuleConfiguration muleConfiguration = MessageFlowUtils.getMuleConfigFromActivePage();
    ExtractEntityToNewFlowNodeCommand extractCommand =
        new ExtractEntityToNewFlowNodeCommand(getMuleProject(), muleConfiguration, muleConfiguration, nodeDefinition);
    return extractCommand.canExecute();
  }
}
