/*
 * Adds a new global connector element to a Mule configuration from the connection explorer view.
 * When run, it works out the target configuration and project, either from the view's selection or
 * from a chooser dialog. It then lets the user pick a connector type and fill in its properties in
 * two more dialogs. On confirmation it inserts the element, refreshes the viewer and syncs the XML
 * editor. Insertion goes through the open flow editor's command stack when that editor shows the
 * same configuration; otherwise it edits the model directly and rewrites the configuration file.
 */
package org.mule.tooling.connectivitytesting.actions;

import java.util.concurrent.Callable;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PlatformUI;
import org.mule.tooling.connectivitytesting.dialogs.ConnectorTypeChooserDialog;
import org.mule.tooling.connectivitytesting.dialogs.MuleConfigurationChooserDialog;
import org.mule.tooling.connectivitytesting.views.IViewerProvider;
import org.mule.tooling.connectivitytesting.views.model.ConnectivityTestingManager;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.core.StudioDesignContextRunner;
import org.mule.tooling.core.analytics.AnalyticsRecordsFactory;
import org.mule.tooling.core.generator.NewFlowTransformerContext;
import org.mule.tooling.core.io.MuleResourceUtils;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.command.AddGlobalElementCommand;
import org.mule.tooling.messageflow.dialog.GlobalElementDialog;
import org.mule.tooling.messageflow.editor.MessageFlowEditor;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.GlobalElement;
import org.mule.tooling.model.messageflow.MessageFlowFactory;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.decorator.MuleConfigurationDecorator;
import org.mule.tooling.model.messageflow.util.IMuleConfigurationProvider;
import org.mule.tooling.model.module.GlobalDefinition;

public class AddConnectorAction extends Action {

    /**
     * Doubles as the action id, tooltip and menu label.
     */
    private static final String ADD_A_NEW_CONNECTOR = "Add a new connector";
    private IViewerProvider viewerProvider;

    private IWorkbenchPartSite site;

    public AddConnectorAction(IViewerProvider viewerProvider, IWorkbenchPartSite site) {
        this.viewerProvider = viewerProvider;
        setSite(site);

        setId(ADD_A_NEW_CONNECTOR);
        setToolTipText(ADD_A_NEW_CONNECTOR);
        setText(ADD_A_NEW_CONNECTOR);

        ISharedImages workbenchImages = PlatformUI.getWorkbench().getSharedImages();
        setImageDescriptor(workbenchImages.getImageDescriptor(ISharedImages.IMG_OBJ_ADD));
    }

    @Override
    public void run() {
        AnalyticsRecordsFactory.single("USING_CONNECTION_EXPLORER").track();
        // Read once, before the callable runs; it is both the fallback project and the project
        // handed to the design-context runner.
        final IMuleProject muleProject = ConnectivityTestingManager.getManager().getMuleProject();
        StudioDesignContextRunner.runSilentWithMuleProject(new Callable<Void>() {

            @Override
            public Void call() throws Exception {
                // The view's current configuration selection, which may be null when nothing or
                // something other than a configuration is selected.
                MuleConfiguration selectedMuleConfiguration = viewerProvider.getMuleConfigurationSelected();
                IMuleProject muleProjectFromSelected = muleProject;
                // Without a selected configuration there is no file to resolve the project from
                if (selectedMuleConfiguration != null) {
                    // The file's own project wins over the manager's, so that dialogs and element
                    // creation see the definitions of the project that actually owns the
                    // configuration.
                    IFile configurationFile = muleProject.getConfigurationsCache().getConfigurationFile(
                        selectedMuleConfiguration);
                    // create gives null, not a CoreException, when the file's project is no Mule
                    // project: the manager's project stays.
                    IMuleProject projectOfFile = MuleRuntime.create(configurationFile.getProject());
                    if (projectOfFile != null) {
                        muleProjectFromSelected = projectOfFile;
                    }
                }
                final Shell shell = getSite().getShell();
                // No selection means the user picks the configuration; cancelling that dialog ends
                // the action with nothing changed.
                if (selectedMuleConfiguration == null) {
                    MuleConfigurationChooserDialog muleConfigurationChooserDialog = new MuleConfigurationChooserDialog(
                        shell, muleProjectFromSelected);
                    int res = muleConfigurationChooserDialog.open();
                    if (res != Dialog.OK) {
                        return null;
                    }
                    selectedMuleConfiguration = muleConfigurationChooserDialog.getSelectedMuleConfiguration();
                }

                ConnectorTypeChooserDialog chooser = new ConnectorTypeChooserDialog(shell, muleProjectFromSelected);
                // A final copy is needed because the anonymous provider below can only capture
                // final locals; the original variable is reassigned above.
                final MuleConfiguration choosenMuleConfiguration = selectedMuleConfiguration;

                if (chooser.open() == Dialog.OK) {

                    GlobalDefinition selected = chooser.getSelected();
                    // The new element starts from the chosen connector definition in the context
                    // of the resolved project and target configuration, before any user-entered
                    // values.
                    GlobalElement createGlobalElement = MessageFlowFactory.createGlobalElement(
                            NewFlowTransformerContext.create(muleProjectFromSelected, choosenMuleConfiguration), selected);
                    GlobalElementDialog globalElementDialog = new GlobalElementDialog(shell, muleProjectFromSelected,
                            createGlobalElement, new IMuleConfigurationProvider() {

                        @Override
                        public MuleConfiguration getMuleConfiguration() {
                            return choosenMuleConfiguration;
                        }
                    });

                    // Properties are copied onto the element only after OK, so cancelling this
                    // dialog leaves the configuration untouched.
                    if (globalElementDialog.open() == Dialog.OK) {

                        PropertyCollection propertyCollection = globalElementDialog.getUpdatedProperties()
                                .asPropertyCollection();
                        createGlobalElement.setProperties(propertyCollection);

                        addGlobalElement(selectedMuleConfiguration, muleProjectFromSelected, createGlobalElement);

                        // Refresh viewer
                        viewerProvider.getViewer().refresh();
                        MessageFlowUtils.updateXMLEditorFromMuleConfiguration();
                    }
                }
                return null;
            }
        }, muleProject);
    }

    /**
     * Inserts the element either through the open editor or straight into the model, so the
     * configuration is changed by exactly one of the two paths.
     */
    private void addGlobalElement(MuleConfiguration selectedMuleConfiguration, IMuleProject mp,
            GlobalElement createGlobalElement) {
        AddGlobalElementCommand cmd = null;
        try {
            MessageFlowEditor activePage = MessageFlowUtils.getFlowEditorFromActivePage();
            if (activePage != null) {
                MuleConfiguration activeMuleConfigurationInEditor = (MuleConfiguration) activePage.getModelRoot()
                        .getEntity();
                // Configurations are matched by name only: when the active flow editor shows the
                // target, the command runs on that editor's command stack. This keeps the edit in
                // the editor's undo history and avoids writing the file behind the editor's back.
                if (activeMuleConfigurationInEditor != null
                        && activeMuleConfigurationInEditor.getName().equals(selectedMuleConfiguration.getName())) {

                    MuleConfigurationDecorator modelRoot = activePage.getModelRoot();
                    cmd = new AddGlobalElementCommand(modelRoot, createGlobalElement);
                    activePage.getEditDomain().getCommandStack().execute(cmd);
                    return;
                }
            }

            // No matching editor: the configuration is wrapped in a decorator, and the command is
            // executed outside any command stack, so it cannot be undone from an editor.
            MuleConfigurationDecorator mci = new MuleConfigurationDecorator(selectedMuleConfiguration);
            cmd = new AddGlobalElementCommand(mci, createGlobalElement);

            cmd.execute();

            // Without this write the element would exist only in the in-memory model and never
            // reach the XML file.
            MuleResourceUtils.updateXmlFileFromMuleConfig(mp, selectedMuleConfiguration);

        } catch (CoreException e) {
            e.printStackTrace();
        }
    }

    public void setSite(IWorkbenchPartSite site) {
        this.site = site;
    }

    public IWorkbenchPartSite getSite() {
        return site;
    }

}
