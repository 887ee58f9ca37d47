/*
 * Builds a link that opens the p2 install wizard for the running installation when clicked. Each
 * click creates a new ProvisioningUI from the plugin's provisioning agent, with repositories
 * hidden and units grouped by category. The link text defaults to an anchor reading "Install
 * Runtimes" and can be overridden.
 */
package org.mule.tooling.ui.common;

import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.operations.ProvisioningSession;
import org.eclipse.equinox.p2.ui.Policy;
import org.eclipse.equinox.p2.ui.ProvisioningUI;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Link;
import org.mule.tooling.ui.widgets.util.ThemeUtils;
import org.mule.tooling.utils.UtilsPlugin;

public class InstallRuntimeLinkComponent {

    private static final String INSTALL_RUNTIME_LINK_CSS_ID = "org-mule-tooling-ui-InstallRuntimeLinkComponent";
    private final String linkText;

    public InstallRuntimeLinkComponent() {
        this("<a>Install Runtimes</a>");
    }

    public InstallRuntimeLinkComponent(final String linkText) {
        this.linkText = linkText;
    }

    public Control createControl(final Composite container) {
        Link installRuntimeLink = new Link(container, SWT.NONE);
        installRuntimeLink.setText(linkText);
        installRuntimeLink.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(final SelectionEvent e) {
                // A click that arrives after the link was disposed is ignored.
                if (!installRuntimeLink.isDisposed()) {
                    // syncExec runs the runnable on the UI thread; this listener is already on
                    // that thread, so it runs at once.
                    Display.getDefault().syncExec(new Runnable() {

                        @Override
                        public void run() {
                            final ProvisioningUI ui = getProvisioningUI();
                            ui.openInstallWizard(null, null, null);
                        }

                    });
                }
            }
        });
        // Gives the link a CSS id so the theme can style it.
        ThemeUtils.setCssId(installRuntimeLink, INSTALL_RUNTIME_LINK_CSS_ID);
        return installRuntimeLink;
    }

    private ProvisioningUI getProvisioningUI() {
        final IProvisioningAgent agent = UtilsPlugin.getInstance().getProvisioningAgent();
        final ProvisioningSession session = new ProvisioningSession(agent);
        final Policy policy = new Policy();
        policy.setRepositoriesVisible(false);
        policy.setGroupByCategory(true);
        // "_SELF_" is the p2 identifier for the profile of the running installation.
        return new ProvisioningUI(session, "_SELF_", policy); //$NON-NLS-1$
    }

}
