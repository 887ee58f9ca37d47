/*
 * Drives a two-page wizard that publishes a Mule Maven project to Exchange. On finish it asks for
 * confirmation and lets both pages write their edits into the shared project decorator. It then
 * records a start metric, refuses a version already in Exchange, and runs the deployer in the
 * container with a callback that reports success or failure on the UI thread. Afterwards the
 * project's fields are restored from the backup unless the user chose to save to the POM. The Mule
 * plugin classifier is removed in every case.
 */
package org.mule.tooling.maven.ui.wizards;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.mule.tooling.core.auth.PlatformUrls;
import org.mule.tooling.core.m2.ProjectType;
import org.mule.tooling.maven.MavenMuleProjectDecorator;
import org.mule.tooling.maven.ui.PublishToExchangeWizardPageOne;
import org.mule.tooling.maven.ui.PublishToExchangeWizardPageTwo;
import org.mule.tooling.maven.ui.actions.ExchangeMavenDeployer;
import org.mule.tooling.maven.ui.actions.ResultCallback;
import org.mule.tooling.maven.ui.model.ExchangeProjectAttributes;
import org.mule.tooling.ui.widgets.util.LinkMessageDialog;

public class PublishToExchangeWizard extends Wizard {

  private PublishToExchangeWizardPageOne pageOne;
  private PublishToExchangeWizardPageTwo pageTwo;

  private MavenMuleProjectDecorator muleMavenProject;
  /**
   * Snapshot of the project attributes taken before editing; revertChangesIfNeeded copies it back.
   */
  private ExchangeProjectAttributes backupProject;
  private ExchangeMetrics exchangeMetrics;


  public PublishToExchangeWizard(MavenMuleProjectDecorator muleMavenProject, ExchangeProjectAttributes backupProject) {
    this.pageOne = new PublishToExchangeWizardPageOne(muleMavenProject);
    this.pageTwo = new PublishToExchangeWizardPageTwo(muleMavenProject);
    this.muleMavenProject = muleMavenProject;
    this.backupProject = backupProject;
    exchangeMetrics = new ExchangeMetrics();

    setWindowTitle("Publish to Exchange");

  }

  public boolean performFinish() {

    ResultCallback resultCallback = new ResultCallback() {

      @Override
      public void onSuccess() {
        // The deployer calls back off the UI thread, so the metric, the page getters and the
        // dialog all run through syncExec on the wizard shell's display.
        getShell().getDisplay().syncExec(() -> {
          exchangeMetrics.trackPublishToExchangeCompleted(muleMavenProject.getProjectType(), pageOne.getCurrentOrganization(),
                                                          pageTwo.getAmountTags(),
                                                          pageTwo.getAmountCategories());

          // For example, group "com.acme" and artifact "demo" give the active Exchange URL
          // followed by "com.acme/demo".
          String url = PlatformUrls.getActiveExchangeUrl() + pageOne.getGroupId() + "/" + pageOne.getArtifactId();
          String linkText = "Link to your project: <a>" + url + "</a>";
          String titleText = "Publishment complete";
          String messageText = "Your project has been successfully published";

          MessageDialog dialog = new LinkMessageDialog(getShell(), titleText, messageText,
                                                       MessageDialog.INFORMATION, 0, new String[] {"OK"}, linkText, url);

          dialog.open();
        });
      }

      @Override
      public void onFailure() {
        // Uses the default display and its active shell rather than the wizard's shell.
        Display
            .getDefault()
            .syncExec(() -> MessageDialog
                .openError(Display.getCurrent().getActiveShell(), "Publishment failed",
                           "The project failed to be published, check console for more information"));
      }
    };

    try {
      int start = MessageDialog.open(MessageDialog.WARNING, Display.getCurrent().getActiveShell(),
                                     "Publish to Exchange", getWarningMessage(), SWT.NONE,
                                     new String[] {IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL});
      // The buttons are Yes then No, so only index 0 goes on. Any other result returns false, but
      // the finally block still reverts the edits and records the save-to-POM metric.
      if (start != 0) {
        return false;
      }

      // Saving happens before the version check, so a rejected version still leaves edits behind.
      // The finally block reverts them unless saving to the POM was chosen.
      pageOne.saveChanges();
      pageTwo.saveChanges();

      exchangeMetrics.trackPublishToExchangeStart(muleMavenProject.getProjectType(), pageOne.getCurrentOrganization(),
                                                  pageTwo.getAmountTags(),
                                                  pageTwo.getAmountCategories());

      if (pageOne.getMavenInfoComponent().existInExchange()) {
        MessageDialog.openError(Display.getCurrent().getActiveShell(), "Publishment failed",
                                "An asset with that version number has been created previously. Enter a higher version number and try again.");
        return false;
      }

      ExchangeMavenDeployer runnable =
          new ExchangeMavenDeployer(muleMavenProject, pageOne.getCurrentOrganization(), pageOne.getDeployablePom(), resultCallback);


      // Runs forked and cannot be cancelled, as the warning states. The call blocks until the
      // deployer finishes.
      getContainer().run(true, false, runnable);
    } catch (InvocationTargetException e) {
      e.printStackTrace();
      return false;
    } catch (InterruptedException e) {
      // Restores the interrupt flag and still returns true, which closes the wizard.
      Thread.currentThread().interrupt();
      return true;
    } finally {
      // Runs on every exit path, including the early false returns.
      revertChangesIfNeeded();
      exchangeMetrics.trackPublishToExchangeSaveToPom(pageTwo.isSaveChangesToPomSelected());
    }

    return true;
  }

  private String getWarningMessage() {
    StringBuilder messageBuilder = new StringBuilder();
    messageBuilder.append("Once the process has started it cannot be cancelled.\n\n");
    // The paragraph about overriding documentation is added only when the project has an
    // exchange-docs folder.
    if (muleMavenProject.hasExchangeDocsFolder()) {
      messageBuilder
          .append("The exchange-docs folder will override your current documentation in Exchange and it cannot be recovered. ");
      messageBuilder.append("Delete the exchange-docs folder if you do not want this to happen.\n\n");
    }
    messageBuilder.append("Would you like to proceed?");
    return messageBuilder.toString();
  }

  @Override
  public void addPages() {
    addPage(pageOne);
    addPage(pageTwo);
  }

  @Override
  public boolean needsProgressMonitor() {
    return true;
  }

  @Override
  public boolean canFinish() {
    // Finish stays disabled on page one, and on page two until that page reports itself valid.
    if (this.getContainer().getCurrentPage().equals(pageTwo) && pageTwo.isValid()) {
      return true;
    }

    return false;
  }

  /**
   * When the POM is not to be kept, restores every edited attribute from the backup. An absent
   * tag, category or custom-field value removes that section instead of leaving the edited one.
   */
  private void revertChangesIfNeeded() {
    if (!pageTwo.isSaveChangesToPomSelected()) {
      muleMavenProject.setArtifactId(backupProject.getArtifactId());
      muleMavenProject.setGroupId(backupProject.getGroupId());
      muleMavenProject.setVersion(backupProject.getVersion());
      muleMavenProject.setName(backupProject.getName());
      muleMavenProject.setDescription(backupProject.getDescription());

      if (backupProject.getTags().isPresent()) {
        muleMavenProject.setTags(backupProject.getTags().get());
      } else {
        muleMavenProject.removeTags();
      }

      if (backupProject.getCategories().isPresent()) {
        muleMavenProject.setCategories(backupProject.getCategories().get());
      } else {
        muleMavenProject.removeCategories();
      }

      if (backupProject.getCustomFields().isPresent()) {
        muleMavenProject.setCustomFields(backupProject.getCustomFields().get());
      } else {
        muleMavenProject.removeCustomFields();
      }
    }

    // Runs whether or not the edits are kept.
    muleMavenProject.removeMulePluginClassifier();
  }

  public void setDataToPageTwo() {
    // Assumes the combo's selection is a StructuredSelection whose first element is a ProjectType.
    // It also needs a current organization, since its id is read directly.
    StructuredSelection selection =
        (StructuredSelection) pageOne.getMavenInfoComponent().getProjectTypeCombo().getSelection();

    pageTwo.setExchangeAssetData(pageOne.getExchangeAsset(), pageOne.getCurrentUser(),
                                 pageOne.getCurrentOrganization().getId(), (ProjectType) selection.getFirstElement());
  }
}
