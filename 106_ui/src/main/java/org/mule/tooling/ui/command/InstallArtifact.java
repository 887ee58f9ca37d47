/*
 * Command handler that opens a dialog for choosing a file, an optional POM and Maven coordinates,
 * then installs the file into the local Maven repository and records the installed artifact. The
 * no-argument constructor supplies the default title, message and success text, plus an Install
 * button. The other constructor lets callers change the texts, drop the success message and set
 * the shared-library flag passed to the dialog. After execute, callers can use
 * getInstalledArtifact to learn what was installed.
 */
package org.mule.tooling.ui.command;

import java.io.File;
import java.text.MessageFormat;
import java.util.Optional;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.analytics.AnalyticsRecordsFactory;
import org.mule.tooling.core.analytics.Events;
import org.mule.tooling.core.m2.InstallationException;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.m2.utils.MavenUtils;
import org.mule.tooling.ui.m2.dependency.InstallArtifactDialog;
import org.mule.tooling.ui.widgets.errors.ErrorDetailDialog;

public class InstallArtifact extends AbstractHandler {

  private static final String SUCCESS_MESSAGE = "Successfully installed {0} into the local repository";
  private static final String DIALOG_MESSAGE =
      "Select a file to install into your local repository. If the file was not built with Maven, specify either a POM file or the Group ID, Artifact ID, and Version.";
  private static final String DIALOG_TITLE = "Install file into local repository";
  private static final String OK_BUTTON_LABEL = "Install";

  /**
   * Set only after an install succeeds and kept across later calls, so it holds the most recent
   * successful install.
   */
  private MavenDependency installedArtifact;
  private final String title;
  private final String message;
  private final boolean sharedLibrary;
  private final Optional<String> successMessage;
  private Optional<String> okButtonText = Optional.empty();

  public InstallArtifact() {
    // okButtonText is not final, so it can be set after the chained constructor has assigned the
    // final fields; the other constructor leaves it empty.
    this(DIALOG_TITLE, DIALOG_MESSAGE, Optional.of(SUCCESS_MESSAGE), false);
    okButtonText = Optional.of(OK_BUTTON_LABEL);
  }

  public InstallArtifact(String title, String message, Optional<String> successMessage, boolean sharedLibrary) {
    super();
    this.title = title;
    this.message = message;
    this.sharedLibrary = sharedLibrary;
    this.successMessage = successMessage;
  }


  public Object execute() {
    // Allows calling the handler from code; the event is not read.
    return execute(new ExecutionEvent());
  }

  public Object execute(ExecutionEvent event) {
    Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
    InstallArtifactDialog installArtifactDialog =
        new InstallArtifactDialog(shell, title, message, okButtonText, sharedLibrary);
    // Cancelling the dialog installs nothing and leaves installedArtifact unchanged.
    if (installArtifactDialog.open() == Window.OK) {
      try {
        File jarFile = installArtifactDialog.getArtifactFile();
        Optional<File> pomFile = installArtifactDialog.getPomFile();
        MavenDependency artifact = installArtifactDialog.getArtifact();
        MavenUtils.installFileToLocalRepository(jarFile, pomFile, artifact);
        // The message is a MessageFormat pattern with the jar name as {0}, so lib.jar gives
        // "Successfully installed lib.jar into the local repository"; an empty optional shows no
        // dialog.
        successMessage.ifPresent(msg -> MessageDialog.openInformation(shell, title, MessageFormat.format(msg, jarFile.getName())));
        installedArtifact = artifact;
        AnalyticsRecordsFactory.single(Events.INSTALL_ARTIFACT_MANUALLY,
                                       new String[] {"dependency", MavenUtils.getGavString(artifact)})
            .track();
      } catch (InstallationException e) {
        // On failure the error is logged and shown with its stack trace, and installedArtifact
        // keeps its previous value.
        MuleCorePlugin.logError("Unable to install artifact", e);
        ErrorDetailDialog.openError(shell, title, "Error: " + e.getMessage(), ExceptionUtils.getStackTrace(e));
      }
    }
    return null;
  }

  /**
   * Empty until an install has succeeded.
   */
  public Optional<MavenDependency> getInstalledArtifact() {
    return Optional.ofNullable(installedArtifact);
  }

}
