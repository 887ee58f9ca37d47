/*
 * On Windows, checks at startup whether the installation folder path exceeds a length limit; if it
 * does, shows a blocking dialog and ends the JVM. verifyInstallation filters by operating system,
 * and runWindowsVerifications finds the folder from the branding bundle. isValidPath then compares
 * the folder's canonical path length with getMaxRecommendedPath, and the dialog reports that
 * limit. Failures while locating the folder are ignored, so startup continues.
 */
package org.mule.tooling.utils;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.osgi.framework.Bundle;

public class OSInstallationVerifier {

    /**
     * Limit used when the system property below is absent or is not an integer.
     */
    private static final int MAX_RECOMMENDED_PATH = 56;

    private static final String MAX_RECOMMENDED_PATH_PROP = "studio.max.recommended.path";

    /**
     * Throws so that even a reflective call cannot create an instance.
     */
    private OSInstallationVerifier() {
        throw new IllegalAccessError("Not meant to be instantiated.");
    }

    public static void verifyInstallation(IApplicationContext appContext) {
        if (OsDetect.isWindows()) {
            runWindowsVerifications(appContext);
        }
    }

    private static void runWindowsVerifications(IApplicationContext appContext) {
        try {
            Bundle brandingBundle = appContext.getBrandingBundle();
            // Without a branding bundle there is no folder to check, and nothing happens.
            if (brandingBundle != null) {
                // The bundle file sits in the plugins folder, whose parent is taken as the install
                // root; for example, C:\x\plugins\b.jar gives C:\x.
                File brandingPlugin = FileLocator.getBundleFile(brandingBundle);
                File pluginsFolder = brandingPlugin.getParentFile();
                File rootDir = pluginsFolder.getParentFile();
                if (!isValidPath(rootDir.getCanonicalPath())) {
                    openDirectoryPathToLongForWindows();
                }
            }
        } catch (IOException e) {
            //nop
        }
    }

    /**
     * Accepts lengths up to and including the limit: with a limit of 56, a 56-character path
     * passes and a 57-character path fails.
     */
    public static boolean isValidPath(String rootFolder) {
        if (rootFolder.length() <= getMaxRecommendedPath()) {
            return true;
        }
        return false;
    }

    private static int getMaxRecommendedPath() {
        try {
            // Read on every call, so the property can change between checks. Text such as "abc"
            // throws, and the default is used instead.
            return Integer.valueOf(System.getProperty(MAX_RECOMMENDED_PATH_PROP, String.valueOf(MAX_RECOMMENDED_PATH)));
        } catch (Exception e) {
            return MAX_RECOMMENDED_PATH;
        }
    }

    private static void openDirectoryPathToLongForWindows() {
        // No parent shell is given. The single "Ok" button is the default, and the current limit
        // is formatted into the message.
        MessageDialog messageDialog = new MessageDialog(null, "Anypoint Studio 7", null, String.format("Your AnypointStudio is located in a folder that "
                + "will affect its normal functioning.\n\n"
                + "Because Windows has a limit of 260 characters in the path, it is "
                + "recommended that you unzip Studio in a folder closer to the root path.\n\n"
                + "Please unzip Studio in a location that has a path with less than %s characters.\n",
                getMaxRecommendedPath()), MessageDialog.NONE, 0, "Ok") {

            @Override
            protected Control createMessageArea(Composite composite) {
                Control createMessageArea = super.createMessageArea(composite);
                Composite messageComposite = (Composite) createMessageArea;
                Composite linkComposite = new Composite(messageComposite, SWT.NONE);

                GridLayoutFactory.fillDefaults().numColumns(2).spacing(-1, -1).applyTo(linkComposite);
                Label label = new Label(linkComposite, SWT.WRAP);
                label.setText("For more information about installation requirements, visit our ");
                Link link = new Link(linkComposite, SWT.WRAP);
                link.setText("<a>documentation site.</a>");

                link.addSelectionListener(new SelectionAdapter() {

                    @Override
                    public void widgetSelected(SelectionEvent event) {
                        // If the link fails to open in the system's associated program, the
                        // failure is ignored and the dialog stays open.
                        try {
                            Program.launch("https://docs.example/studio/7.3/to-download-and-install-studio-wx");
                        } catch (Exception exe) {
                            //nop
                        }
                    }
                });
                GridDataFactory.fillDefaults()
                        .align(SWT.RIGHT, SWT.CENTER)
                        .applyTo(link);

                GridDataFactory.fillDefaults()
                        .align(SWT.LEFT, SWT.CENTER)
                        .applyTo(label);

                // The row spans two columns of the message area's grid.
                GridDataFactory.fillDefaults()
                        .align(SWT.BEGINNING, SWT.BEGINNING)
                        .span(2, 1)
                        .applyTo(linkComposite);
                return createMessageArea;
            }
        };
        messageDialog.open();
        // Runs once open returns, after the dialog is closed in any way, and ends the JVM with
        // status -1.
        System.exit(-1);
    }

}
