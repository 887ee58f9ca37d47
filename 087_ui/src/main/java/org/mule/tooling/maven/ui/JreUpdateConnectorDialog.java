/*
 * Shows a resizable dialog that lists connector modules with their artifact id, version and a Java
 * compatibility message. From there the user either hands the same list to MuleModulesUpdateDialog
 * or cancels after a confirmation. The static open method defers construction to the UI thread
 * through Display.asyncExec, and it does nothing when the system property studio.test is true.
 * createDialogArea builds a three-column TableViewer over the plugins list, and each column's
 * label provider reads its cell from the MuleModuleToUpdate row. The compatibility column loads
 * each module's extension model through the tooling runtime client for the project's server
 * version and checks it against the project's JRE version.
 */
package org.mule.tooling.maven.ui;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.mule.tooling.client.api.ToolingRuntimeClient;
import org.mule.tooling.client.api.artifact.dsl.DslSyntaxResolver;
import org.mule.tooling.client.api.extension.model.ExtensionModel;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.tooling.ToolingClientHelper;
import org.mule.tooling.core.utils.ExtensionModelLoadException;
import org.mule.tooling.core.utils.ExtensionModelLoaderUtils;
import org.mule.tooling.core.utils.Tuple;
import org.mule.tooling.core.utils.VMUtils;
import org.mule.tooling.maven.ui.dependency.MuleModuleToUpdate;

public class JreUpdateConnectorDialog extends Dialog {

    private static final String DIALOG_TITLE = "Plugins Information";
    private static final String TITLE_ANYPOINT_STUDIO = "Anypoint Studio";
    private static final String MESSAGE_RECOMMEND_USING_CAMPATIBLE_VERSION =
            "We strongly recommend using campatible version of connector, or the application will not compile.\n"
            + " Are you sure you want to cancel?";
    private static final String LABEL_UPDATE = "Update";
    private static final String LABEL_CANCEL = "Cancel";
    /**
     * Rows of the table; the same list is passed unchanged to MuleModulesUpdateDialog when Update
     * is pressed.
     */
    private List<MuleModuleToUpdate> plugins;
    /**
     * Read only when building the compatibility column's label provider.
     */
    private IJavaProject project;

    /**
     * Protected, so code outside the package and subclasses goes through the static open method.
     */
    protected JreUpdateConnectorDialog(Shell parentShell, List<MuleModuleToUpdate> plugins, IJavaProject project) {
        super(parentShell);
        this.plugins = plugins;
        this.project = project;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        // Fixes an 800x500 floor for the shell; isResizable lets the user grow it beyond that.
        getShell().setMinimumSize(800, 500);
        getShell().setText(DIALOG_TITLE);

        TableViewer tableViewer = new TableViewer(parent,
                SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.SINGLE | SWT.BORDER);
        tableViewer.getTable().setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
        tableViewer.setContentProvider(new ArrayContentProvider());
        // Rows are ordered by the default ViewerComparator rather than kept in list order.
        tableViewer.setComparator(new ViewerComparator());
        tableViewer.getTable().setHeaderVisible(true);
        tableViewer.getTable().setLinesVisible(true);
        createTableColumn(tableViewer, "Connector", 200, new PluginLabelProvider());
        createTableColumn(tableViewer, "Version", 100, new VersionLabelProvider());
        createTableColumn(tableViewer, "Compatibility", 500, new CompatibilityLabelProvider(project));
        // Set after all columns exist so every row gets text from all three providers;
        // ArrayContentProvider makes each list element one row.
        tableViewer.setInput(plugins);
        return parent;
    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    private void createTableColumn(TableViewer viewer, String title, int width,
            ColumnLabelProvider labelProvider) {
        TableViewerColumn column = new TableViewerColumn(viewer, SWT.NONE);
        column.getColumn().setText(title);
        column.getColumn().setWidth(width);
        column.setLabelProvider(labelProvider);
    }

    private static class PluginLabelProvider extends ColumnLabelProvider {

        @Override
        public String getText(Object element) {
            // Elements that are not MuleModuleToUpdate fall back to the default
            // ColumnLabelProvider text.
            if (element instanceof MuleModuleToUpdate) {
                return ((MuleModuleToUpdate) element).getMuleModule().getArtifactId();
            }
            return super.getText(element);
        }
    }

    private static class VersionLabelProvider extends ColumnLabelProvider {

        @Override
        public String getText(Object element) {
            if (element instanceof MuleModuleToUpdate) {
                return ((MuleModuleToUpdate) element).getMuleModule().getVersion();
            }
            return super.getText(element);
        }
    }

    private static class CompatibilityLabelProvider extends ColumnLabelProvider {

        /**
         * These three fields are resolved once in the constructor, so every row shares one client
         * and one JRE version.
         */
        private IMuleProject muleProject;
        private ToolingRuntimeClient client;
        private Optional<String> jreVersionProject;

        /**
         * Does real work when the dialog area is built: creates the Mule project, gets or creates
         * a tooling client for its server runtime version and reads the project's JRE version.
         */
        public CompatibilityLabelProvider(IJavaProject project) {
            muleProject = MuleRuntime.create(project.getProject());
            client = ToolingClientHelper.getInstance()
                    .getOrCreateToolingRuntimeClientFor(muleProject.getServerDefinition().getVersion());
            jreVersionProject = VMUtils.getJreVersion(muleProject.getJavaProject());
        }

        @Override
        public String getText(Object element) {
            if (element instanceof MuleModuleToUpdate) {
                MuleModuleToUpdate muleModuleToUpdate = (MuleModuleToUpdate) element;
                return getCompatibilityMessage(muleModuleToUpdate);
            }
            return super.getText(element);
        }

        private String getCompatibilityMessage(MuleModuleToUpdate element) {
            try {
                Tuple<MavenDependency, Tuple<ExtensionModel, DslSyntaxResolver>> pair =
                        ExtensionModelLoaderUtils.loadExtensionModel(element.getMuleModule().getDependency(), client);
                // Without an extension model there is nothing to compare, so no message is
                // produced.
                if (pair == null) {
                    return null;
                }
                Set<String> compatibleversions = pair.second().first().getSupportedJavaVersions();
                // Example: JRE "17" with supported {"11","17"} gives "Compatible"; JRE "21" gives
                // "Update my-connector to be compatible with Java 21"; an empty JRE Optional maps
                // to false and the message ends with "Java ".
                return jreVersionProject.map(compatibleversions::contains).orElse(false) ? "Compatible"
                        : "Update " + element.getMuleModule().getArtifactId() + " to be compatible with Java "
                                + jreVersionProject.orElse("");
            } catch (ExtensionModelLoadException e) {
                // A failed load is logged and ends with the same null result as a missing model.
                MuleCorePlugin.logError("There was a problem obtaining the extension model", e);
            }
            return null;
        }
    }


    public static void open(List<MuleModuleToUpdate> libraries, IJavaProject project) {
        // Boolean.getBoolean is true only when the system property studio.test equals "true"; then
        // no dialog is shown at all.
        if(Boolean.getBoolean("studio.test")) {
            return;
        }
        // Runs later on the UI thread, so callers outside it are not blocked; the parent is
        // whichever shell is active at that moment.
        Display.getDefault().asyncExec(() -> {
            Shell shell = Display.getDefault().getActiveShell();
            JreUpdateConnectorDialog dialog = new JreUpdateConnectorDialog(shell, libraries, project);
            dialog.open();
        });
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Update is the default button; this listener is added alongside the one createButton
        // installs for OK.
        createButton(parent, IDialogConstants.OK_ID, LABEL_UPDATE, true).addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                handleOkButton();
            }
        });
        createButton(parent, IDialogConstants.CANCEL_ID, LABEL_CANCEL, false);
    }

    /**
     * Closes this dialog first, then opens the update dialog for the same plugin list with
     * reinstall disabled by the false argument.
     */
    private void handleOkButton() {
        close();
        new MuleModulesUpdateDialog(getShell(), plugins, false).open();
    }

    @Override
    protected void cancelPressed() {
        // Cancel needs confirmation; if the user declines, the dialog stays open and nothing is
        // cancelled.
        boolean confirmed = MessageDialog.openConfirm(getShell(), TITLE_ANYPOINT_STUDIO,
                MESSAGE_RECOMMEND_USING_CAMPATIBLE_VERSION);
        if (confirmed) {
            super.cancelPressed();
        }
    }

}
