/*
 * Preference page that offers reset actions instead of editable settings, so init drops the
 * Default and Apply buttons. After the user confirms, the reset button clears the stored Maven
 * repository installation info and restarts the workbench. On Windows a second button writes false
 * under the Windows Defender preference node and flushes it, so the scanning decision is asked for
 * again at the next startup. Both label and button pairs share one two-column grid, with the label
 * on the left and the button right-aligned.
 */
package org.mule.tooling.ui.preferences;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.m2.internal.repo.MavenRepositoryExtension;
import org.mule.tooling.utils.OsDetect;
import org.osgi.service.prefs.BackingStoreException;

public class InstallationPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

    private static final String CLEAN = "Clean";
    private static final String WINDOWS_DEFENDER_DESCRIPTION = "Clean Windows Defender real time scanning decision made.";
    private static final String WINDOWS_DEFENDER_NOTIFICATION_DIALOG = "Studio will prompt again on the next startup.";

    public InstallationPreferencePage() {
    }

    public InstallationPreferencePage(String title) {
        super(title);
    }

    public InstallationPreferencePage(String title, ImageDescriptor image) {
        super(title, image);
    }

    @Override
    public void init(IWorkbench workbench) {
        // Uses the core plugin's scoped store, not this UI plugin's store.
        setPreferenceStore(MuleCorePlugin.getScopedPreferenceStore());
        setDescription(Messages.INSTALLATION_DESCRIPTION);
        noDefaultAndApplyButton();
    }

    @Override
    protected Control createContents(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayoutFactory.fillDefaults().numColumns(1).equalWidth(false).applyTo(composite);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);
        createUICacheSection(composite);
        // The page control is the parent passed in, not the inner composite, and that same parent
        // is returned.
        setControl(parent);
        return parent;
    }

    private void createUICacheSection(Composite parent) {
        Group dependenciesGroup = new Group(parent, SWT.SHADOW_NONE);
        Label description = new Label(dependenciesGroup, SWT.NONE);
        description.setText(Messages.RESET_LABEL_DESCRIPTION);
        Button reset = new Button(dependenciesGroup, SWT.NONE);
        reset.setText(Messages.RESET_BUTTON_LABEL);
        reset.addSelectionListener(new SelectionAdapter() {

        	@Override
            public void widgetSelected(SelectionEvent e) {
            	 // openConfirm returns true only when the user presses OK; cancelling or closing
            	 // the dialog leaves the installation info untouched.
            	 boolean userAcceptsTerms = MessageDialog.openConfirm(Display.getCurrent().getActiveShell(), Messages.CONFIRM_DIALOG_TITLE,
                         Messages.CONFIRM_USER_MESSAGE);
            	 if (userAcceptsTerms) {
            		 MavenRepositoryExtension.clearMavenRepositoryInstallationInfo();
            		 // The restart happens only after the info is cleared, so the workbench comes
            		 // back up with it already gone.
            		 PlatformUI.getWorkbench().restart();
            	 }
            }
        });
        
        // The Defender row is created only on Windows; elsewhere the group holds just the reset
        // row.
        if (OsDetect.isWindows()) {
            Label descriptionDefender = new Label(dependenciesGroup, SWT.NONE);
            descriptionDefender.setText(WINDOWS_DEFENDER_DESCRIPTION);
            
            Button clean = new Button(dependenciesGroup, SWT.NONE);
            clean.setText(CLEAN);
            clean.addSelectionListener(new SelectionAdapter() {

                @Override
                public void widgetSelected(SelectionEvent e) {

                    IEclipsePreferences preferences = InstanceScope.INSTANCE.getNode("org.mule.tooling.core.windowsdefender");
                    // The node name and the key are the same string, and the value lands in
                    // instance scope.
                    preferences.putBoolean("org.mule.tooling.core.windowsdefender", false);

                    try {
                        // flush persists the change at once. The confirmation dialog appears only
                        // if that succeeds; on failure the error is only logged and the user sees
                        // no message.
                        preferences.flush();
                        MessageDialog.openInformation(getShell(), "Windows Defender", WINDOWS_DEFENDER_NOTIFICATION_DIALOG);
                    } catch (BackingStoreException ex) {
                        MuleCorePlugin.logError("Failed to save the Windows Defender information to the configuration preference", ex);
                    }
                }
            });
            // Same alignment as the reset row, so both rows line up in the two columns.
            GridDataFactory.fillDefaults().align(SWT.END, SWT.CENTER).applyTo(clean);
            GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).applyTo(descriptionDefender);
        }
        
        GridDataFactory.fillDefaults().align(SWT.END, SWT.CENTER).applyTo(reset);
        GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).applyTo(description);
        // Grid cells fill in creation order, so with two columns the rows are the description and
        // Reset, then the Defender label and Clean.
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(dependenciesGroup);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(dependenciesGroup);
    }
}
