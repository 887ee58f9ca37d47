/*
 * Runs startup checks as an E4 lifecycle hook once the application context exists. It first tests
 * whether the install folder is writable, then whether a JDK is running, then whether the runtime
 * supports Java 17 source. After that it hands off to the installation verifier. Each failed check
 * opens a modal dialog with no parent shell and calls System.exit(-1) once that dialog closes. So
 * a later check runs only when every earlier one passed.
 */
package org.mule.tooling.utils.lifecycle;

import java.io.File;
import java.net.URISyntaxException;

import javax.lang.model.SourceVersion;

import org.eclipse.core.runtime.Platform;
import org.eclipse.e4.ui.workbench.lifecycle.PostContextCreate;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.mule.tooling.utils.OSInstallationVerifier;
import org.mule.tooling.utils.OsDetect;
import org.mule.tooling.utils.UtilsPlugin;

public class LifeCycleManager {

  /**
   * The read-only warning shows one of these two texts in bold, depending on the operating system.
   */
  private static final String MAC_SUB_TEXT = "Please move AnypointStudio.app to Applications folder and re launch.";
  private static final String OTHER_SUB_TEXT = "Please move Anypoint Studio to a location where you have read and write permissions.";

  /**
   * The E4 framework calls this after creating the application context and injects appContext and
   * display.
   */
  @PostContextCreate
  void postContextCreate(IApplicationContext appContext, Display display) {
    // Starts true, so if converting the install location to a URI fails, the read-only warning is
    // skipped and startup is not blocked.
    boolean writable = true;
    try {
      File installDir = new File(Platform.getInstallLocation().getURL().toURI());
      writable = installDir.canWrite();
    } catch (URISyntaxException e) {
      e.printStackTrace();
    }
    if (!writable) {
      // macOS gets the advice about the Applications folder; every other OS type gets the generic
      // permissions advice.
      String subTextMessage = OsDetect.getOperatingSystemType().equals(OsDetect.OsType.OSX) ? MAC_SUB_TEXT : OTHER_SUB_TEXT;
      MessageDialog dialog =
          new MessageDialog(null, "Warning", null,
                            "Anypoint Studio is running on a read only folder and many features won't work as expected.",
                            MessageDialog.WARNING, 0, "Exit") {

            @Override
            protected Control createMessageArea(Composite parent) {
              // Fonts made through this manager are released when parent is disposed, so the bold
              // font lasts exactly as long as the message area.
              ResourceManager resManager =
                  new LocalResourceManager(JFaceResources.getResources(), parent);
              Control control = super.createMessageArea(parent);

              Composite composite = (Composite) control;
              Label subtextLabel = new Label(composite, SWT.WRAP);


              FontDescriptor boldDescriptor = FontDescriptor.createFrom(subtextLabel.getFont()).setStyle(SWT.BOLD);
              Font boldFont = resManager.createFont(boldDescriptor);

              subtextLabel.setText(subTextMessage);
              subtextLabel.setFont(boldFont);

              // Spans both grid columns and grabs extra width, so the advice sits centred beneath
              // the main warning.
              GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.BEGINNING).span(2, 1).grab(true, false)
                  .applyTo(subtextLabel);

              return control;
            }
          };
      dialog.open();
      // The only button is Exit, so however the dialog is closed, the process ends here.
      System.exit(-1);
    }
    // Reached only when the folder is writable or when the writability test could not run.
    checkJDK();
    OSInstallationVerifier.verifyInstallation(appContext);
  }

  /**
   * Checks the running JDK information to notify the user which requirement on JDK needs to be met
   */
  private void checkJDK() {

    boolean runningJdk = UtilsPlugin.isRunningJdk();
    // openJdkDialog ends the process, so the version check below runs only on a JDK.
    if (!runningJdk)
      openJdkDialog();

    // RELEASE_17 compared with the newest supported version is zero or negative when the runtime
    // knows Java 17 or later. For example, on Java 21 the result is negative and the check passes.
    boolean runningCorrectVersion = SourceVersion.RELEASE_17.compareTo(SourceVersion.latestSupported()) <= 0;
    if (!runningCorrectVersion) {
      openJdkVersionDialog();
    }
  }

  private void openJdkVersionDialog() {
    // java.home names the runtime in use, so the message tells the user which installation is
    // configured.
    String javaPath = System.getProperty("java.home");
    JdkErrorDialog.openError(null, "Incorrect Java version",
                             "Anypoint Studio requires JDK 17 and is currently using the following path configuration: "
                                 + javaPath + "\nPlease change your configuration to use the correct version.");
    System.exit(-1);
  }

  private void openJdkDialog() {
    // No icon kind and a single "Ok" button; the overridden message area adds a lead-in label and
    // a documentation link under the text.
    MessageDialog dialog =
        new MessageDialog(null, "Anypoint Studio 7", null,
                          "A Java Development Kit (JDK) must be installed in order to run Anypoint Studio. \n"
                              + "Please install a JDK and try again.\n",
                          MessageDialog.NONE, 0, "Ok") {

          @Override
          protected Control createMessageArea(Composite parent) {
            Control control = super.createMessageArea(parent);

            Composite composite = (Composite) control;
            Composite linkContainer = new Composite(composite, SWT.NONE);
            GridLayoutFactory.fillDefaults().numColumns(2).spacing(-1, -1).applyTo(linkContainer);
            Label infoLabel = new Label(linkContainer, SWT.WRAP);
            infoLabel.setText("For more information about installation requirements, go to ");

            Link link = new Link(linkContainer, SWT.WRAP);
            link.setText("<a>documentation site.</a>");
            link.addSelectionListener(new SelectionAdapter() {

              @Override
              public void widgetSelected(SelectionEvent e) {
                try {
                  // Opens the JDK setup page with the platform's default program; any failure is
                  // ignored.
                  Program.launch("https://docs.vendor.example/studio/latest/change-jdk-for-studio");
                } catch (Exception e1) {
                }
              }


            });
            GridDataFactory.fillDefaults().align(SWT.RIGHT, SWT.CENTER).applyTo(link);
            GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).applyTo(infoLabel);

            GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).span(2, 1).applyTo(linkContainer);
            return control;
          }
        };
    dialog.open();
    // Exits however the dialog was dismissed, so startup never continues without a JDK.
    System.exit(-1);
  }
}
