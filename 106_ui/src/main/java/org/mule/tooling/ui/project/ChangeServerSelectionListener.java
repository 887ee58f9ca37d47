/*
 * Asks the user to confirm a change of Mule runtime in a project's runtime section, then either
 * commits and saves the project or puts the section back to the project's stored runtime. The
 * dialog text depends on an AsyncAPI compatibility check of the project's declared dependencies.
 * When the old and new runtimes differ in their enterprise flag, a note is added that depends on
 * whether the project is an application or a domain. The client composite given at construction
 * only supplies the dialog's parent shell.
 */
package org.mule.tooling.ui.project;

import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.io.IMuleResources;
import org.mule.tooling.core.model.IMuleDomainProject;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.MuleProjectKind;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.ui.MuleUIPlugin;

final class ChangeServerSelectionListener implements ISelectionChangedListener {

  private static final String MESSAGE_CHANGE_RUNTIME = "You will change the project Mule runtime version. \n";
  private static final String MESSAGE_INCOMPATIBILITY =
      "You will change the project Mule runtime version. For AsyncAPI implementations, select Mule runtime 4.6 or later. Do you want to proceed? \n";
  private static final String TITLE_VERSION_CHANGE = "Mule Runtime Version Change";
  private final RuntimeConfigurationComponent runtimeSection;
  private final Composite client;
  private static final String[] LABELS = new String[] {"Proceed", "Cancel"};

  ChangeServerSelectionListener(RuntimeConfigurationComponent runtimeConfigurationComponent, Composite client) {
    this.runtimeSection = runtimeConfigurationComponent;
    this.client = client;
  }

  @Override
  @SuppressWarnings("synthetic-access")
  public void selectionChanged(SelectionChangedEvent event) {
    IMuleProject muleProject = runtimeSection.getMuleProject();
    IServerDefinition selectedServer = runtimeSection.getSelectedServer();
    IServerDefinition previousServer = muleProject.getServerDefinition();
    // Choosing the runtime the project already has opens no dialog.
    if (!previousServer.equals(selectedServer)) {
      MessageDialog dialog = createDialog(muleProject, previousServer, selectedServer);

      int acceptQuestion = dialog.open();

      // Index 0 is "Proceed" in LABELS; any other result, Cancel included, reverts the selection.
      if (acceptQuestion == 0) {
        try {
          runtimeSection.commit();
          muleProject.save();
          // Reloading after the save refreshes the section from the values just stored.
          runtimeSection.loadFromMuleProject(muleProject);
        } catch (CoreException e) {
          // A failed commit or save is shown to the user, and the section is not reloaded.
          MuleUIPlugin.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), e.getStatus());
        }
      } else {
        // Puts the section's selection back to the runtime stored in the project.
        runtimeSection.loadFromMuleProject(muleProject);
      }
    }
  }

  private MessageDialog createDialog(IMuleProject muleProject, IServerDefinition previous, IServerDefinition selected) {
    boolean isRuntimeCompatibleWithAsyncAPI =
        CoreUtils.isRuntimeCompatibleWithAsyncAPI(muleProject.getDeclaredDependencies(), selected);
    // The compatibility check looks at the newly selected runtime, not at the previous one.
    String message = isRuntimeCompatibleWithAsyncAPI ? MESSAGE_CHANGE_RUNTIME : MESSAGE_INCOMPATIBILITY;
    // The last argument makes "Proceed" the default button.
    return new MessageDialog(this.client.getShell(), TITLE_VERSION_CHANGE, null, getMessage(previous, selected, message),
                             MessageDialog.WARNING, LABELS, 0);
  }

  private String getMessage(IServerDefinition previous, IServerDefinition selected, String description) {
    StringBuilder messageBuilder = new StringBuilder();
    messageBuilder.append(description);
    // For example, switching from an enterprise runtime to a non-enterprise one adds the
    // project-specific note; two enterprise runtimes add nothing.
    if (previous.isEnterpriseRuntime() != selected.isEnterpriseRuntime()) {
      buildProjectDependentMessage(selected, messageBuilder);
    }
    messageBuilder.append("Do you want to proceed?");
    String message = messageBuilder.toString();
    return message;
  }

  /**
   * Applications get a flow namespace note and domains a note about their config file; a project
   * of neither kind gets nothing appended.
   */
  private void buildProjectDependentMessage(IServerDefinition selected, StringBuilder messageBuilder) {
    IMuleProject muleProject = this.runtimeSection.getMuleProject();
    boolean isMuleApplication = MuleProjectKind.APPLICATION.classifies(muleProject);
    boolean isDomainProject = MuleProjectKind.DOMAIN.classifies(muleProject);
    if (isMuleApplication) {
      messageBuilder.append(MessageFormat.format("This may require a namespace update of all flows in project ''{0}''", muleProject.getName()));
      messageBuilder.append(".\n");
    } else if (isDomainProject) {
      messageBuilder.append(MessageFormat.format("This requires manually changing or adding the enterprise domains namespace in the {0} file ",
                                                 IMuleResources.MULE_DOMAIN_CONFIG_FILE_NAME));
      // The extra clause is added only when the domain has child projects.
      if (domainProjectHasChildren()) {
        messageBuilder.append("and updating the runtime of all projects associated to this domain");
        messageBuilder.append(".\n");
      } else {
        messageBuilder.append(".\n");
      }
    }
  }

  /**
   * Returns false when adapting the project or listing its children throws, after logging the
   * error.
   */
  private boolean domainProjectHasChildren() {
    try {
      return !((IMuleDomainProject) MuleProjectKind.DOMAIN.adapt(this.runtimeSection.getMuleProject())).getChildProjects().isEmpty();
    } catch (CoreException e) {
      MuleCorePlugin.logError(e.getMessage(), e);
    }
    return false;
  }

}
