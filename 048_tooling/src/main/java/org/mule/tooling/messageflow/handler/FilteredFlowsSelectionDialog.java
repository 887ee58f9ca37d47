/*
 * Shows an "Open Flow" search dialog that lists the flows of each open Mule project in the
 * workspace. It then opens the chosen flow's configuration file in the message flow editor and
 * scrolls to that flow. fillContentProvider wraps each flow with its project in a
 * ContentProviderItem. FlowFilter matches items by flow name, and the two label providers draw the
 * list row and the details line. On OK, the item's project cache finds the configuration file, the
 * editor opens, and its edit part registry is searched for the same-named flow to reveal. Model
 * reads run through StudioDesignContextRunner with the item's project.
 */
package org.mule.tooling.messageflow.handler;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.FilteredItemsSelectionDialog;
import org.eclipse.ui.ide.IDE;
import org.mule.tooling.core.ModelUtils;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.core.StudioDesignContextRunner;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.messageflow.easter.GameDialog;
import org.mule.tooling.messageflow.editor.MessageFlowEditor;
import org.mule.tooling.messageflow.editor.MultiPageMessageFlowEditor;
import org.mule.tooling.messageflow.editpart.EntityEditPart;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.decorator.EntityDecorator;
import org.mule.tooling.ui.MuleImages;

public class FilteredFlowsSelectionDialog extends FilteredItemsSelectionDialog {

    /**
     * openEditor casts what IDE.openEditor returns for this id to MultiPageMessageFlowEditor, so
     * the id must name that editor.
     */
    private static final String EDITOR_ID     = "org.mule.tooling.messageflow.messageFlowEditor";

    /**
     * Passing false makes the dialog single-selection, so okPressed only has to handle one result.
     * The details provider supplies the text for the status line that getDialogSettings switches
     * on.
     */
    public FilteredFlowsSelectionDialog(Shell shell) {
        super(shell, false);
        setTitle("Open Flow");
        setDetailsLabelProvider(new DetailsLabelProvider());
        setListLabelProvider(new LabelProvider());
    }

    @Override
    protected void fillContentProvider(AbstractContentProvider contentProvider, ItemsFilter itemsFilter, IProgressMonitor progressMonitor)
            throws CoreException {
        progressMonitor.beginTask("Getting Projects", 15);
        IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
        IProject[] projects = workspaceRoot.getProjects();
        progressMonitor.beginTask("Loading Flows", 85);
        if (projects.length > 0) {
            // This is integer division. With 4 projects each step is 21, which adds up to 84 of
            // 85. With more than 85 projects the step is 0 and the bar does not move.
            int partSize = 85 / projects.length;
            for (IProject iProject : projects) {
                if (iProject.isOpen() && CoreUtils.hasMuleNature(iProject)) {
                    final IMuleProject muleProject = MuleRuntime.create(iProject);
                    if (muleProject != null) {
                        // The configurations cache is read inside this project's design context.
                        // Each flow becomes an item, and it is added only when the current filter
                        // matches it.
                        StudioDesignContextRunner.runSilentWithMuleProject(new Callable<Void>() {
                            @Override
                            public Void call() throws Exception {
                                List<MuleConfiguration> configurations = muleProject.getConfigurationsCache().getConfigurations();
                                for (MuleConfiguration muleConfiguration : configurations) {
                                    List<Container> flows = muleConfiguration.getFlows();
                                    for (Container flow : flows) {
                                        ContentProviderItem item = new ContentProviderItem(flow, muleProject);
                                        if (itemsFilter.matchItem(item)) {
                                            contentProvider.add(item, itemsFilter);
                                        }
                                    }
                                }
                                return null;
                            }
                        }, muleProject);

                    }
                }
                // Progress is reported for every project, including closed ones and ones without
                // the Mule nature, so the bar keeps pace with the loop.
                progressMonitor.worked(partSize);
            }
        }
        progressMonitor.done();
    }

    @Override
    protected void okPressed() {

        // computeResult has to run first so that getResult reflects the current list selection.
        computeResult();
        Object[] result = getResult();
        // A result that is anything other than exactly one item is ignored, and the dialog stays
        // open.
        if (result.length == 1 && result[0] instanceof ContentProviderItem) {
            final ContentProviderItem selected = (ContentProviderItem) result[0];
            StudioDesignContextRunner.runSilentWithMuleProject(new Callable<Void>() {

                @Override
                public Void call() throws Exception {
                    IFile configurationFile = selected.getProject().getConfigurationsCache().searchConfigurationFileByFlow(selected.getFlow());
                    // If no configuration file contains the flow, nothing opens and the dialog
                    // stays open. The return code and close happen only after openEditor returns
                    // normally.
                    if(configurationFile != null){
                        openEditor(configurationFile, selected.getFlow());
                        setReturnCode(OK);
                        close();
                    }
                    return null;
                }
            }, selected.getProject());
        }
    }

    /**
     * A failure to open the file propagates as PartInitException. Any failure while scrolling,
     * such as the active page not being a MessageFlowEditor, is swallowed, and the editor stays
     * open on the file.
     */
    private void openEditor(IFile configFile, Container selected) throws PartInitException {

        IWorkbench workbench = PlatformUI.getWorkbench();
        IWorkbenchPage page = workbench.getActiveWorkbenchWindow().getActivePage();
        MultiPageMessageFlowEditor openEditor = (MultiPageMessageFlowEditor) IDE.openEditor(page, configFile, EDITOR_ID);
        try {
            MessageFlowEditor flowEditor = (MessageFlowEditor) openEditor.getActiveEditor();
            scrollToFlow(selected, flowEditor);
        } catch (Exception e) {
            // just ignore if we did not succeed
        }
    }

    private void scrollToFlow(Container selected, MessageFlowEditor flowEditor) {
        // If no matching edit part exists, the editor is left as it opened. Otherwise the part is
        // scrolled into view first and then made the selection.
        EntityEditPart<?> editPart = findPart(flowEditor.getViewer(), selected);
        if (editPart != null) {
            flowEditor.getViewer().reveal(editPart);
            flowEditor.setSelection(new StructuredSelection(editPart));
        }
    }

    /**
     * Scans the viewer's registry for a key that is an EntityDecorator whose entity is a flow or
     * subflow named like the selected one, and returns the edit part stored for that key. Matching
     * is by name only, so if several flows share the name, the first one met during iteration
     * wins. Returns null when nothing matches.
     */
    private EntityEditPart<?> findPart(GraphicalViewer viewer, Container selected) {
        @SuppressWarnings("unchecked")
        Map<?, ?> registry = viewer.getEditPartRegistry();
        for (Object current : registry.keySet()) {
            if (current instanceof EntityDecorator) {
                @SuppressWarnings("rawtypes")
                EntityDecorator decorator = (EntityDecorator) current;
                Object entity = decorator.getEntity();
                if(entity instanceof MessageFlowEntity && ModelUtils.isFlowOrSubflow((MessageFlowEntity) entity)){
                    Container currentFlow = (Container) entity;
                    if(currentFlow.getName().equals(selected.getName())){
                        return (EntityEditPart<?>) registry.get(current);
                    }
                }
                
            }
        }
        return null;
    }

    @Override
    protected ItemsFilter createFilter() {
        return new FlowFilter();
    }

    @Override
    protected Control createExtendedContentArea(Composite parent) {
        return null;
    }

    @Override
    protected IDialogSettings getDialogSettings() {
        // The settings are built fresh on every call instead of being loaded. Only the status line
        // is switched on, so the DetailsLabelProvider text is shown.
        IDialogSettings dialogSettingsSection = new DialogSettings("DialogBoundsSettings");
        dialogSettingsSection.put("ShowStatusLine", true);
        return dialogSettingsSection;
    }

    @Override
    protected IStatus validateItem(Object item) {
        // Every listed flow is accepted, so validation never disables OK.
        return Status.OK_STATUS;
    }

    @Override
    protected Comparator<ContentProviderItem> getItemsComparator() {
        // Sorts by flow name with String.compareTo, which is case-sensitive. For example, "Main"
        // sorts before "aux" because uppercase letters have lower code points.
        return new Comparator<ContentProviderItem>() {
            @Override
            public int compare(ContentProviderItem o1, ContentProviderItem o2) {
                return o1.getId().compareTo(o2.getId());
            }
        };
    }

    @Override
    public String getElementName(Object item) {
        // Only ContentProviderItem instances are expected here. The element name is the flow name,
        // which is also what the filter matches.
        final ContentProviderItem flow = (ContentProviderItem) item;
        return flow.getId();
    }

    /**
     * Matches on the flow name only. The project name shown next to it plays no part in filtering.
     */
    private class FlowFilter extends ItemsFilter {

        @Override
        public boolean matchItem(Object item) {
            // A blank or whitespace-only pattern lists every flow without calling matches.
            if (StringUtils.isBlank(this.getPattern())) {
                return true;
            }
            ContentProviderItem flow = (ContentProviderItem) item;
            return matches(flow.getId());
        }

        @Override
        public boolean isConsistentItem(Object item) {
            // Items whose flow or flow name is null are reported to the base dialog as
            // inconsistent.
            Container flow = ((ContentProviderItem) item).getFlow();
            if (flow == null || flow.getName() == null) {
                return false;
            }
            return true;
        }

    }

    /**
     * Each row shows the flow icon and the flow name. In styled form the name is followed by the
     * owning project, for example "main from my-app".
     */
    private class LabelProvider extends LabelProviderAdapter implements DelegatingStyledCellLabelProvider.IStyledLabelProvider {

        @Override
        public Image getImage(Object element) {
            return MuleImages.FLOW_IMAGE;
        }

        @Override
        public String getText(Object element) {
            if (element != null && element instanceof ContentProviderItem) {
                ContentProviderItem item = (ContentProviderItem) element;
                return item.getId();
            } else {
                return "";
            }
        }

        @Override
        public StyledString getStyledText(Object element) {

            if (element != null && element instanceof ContentProviderItem) {
                StyledString styledString = new StyledString(getText(element));
                ContentProviderItem item = (ContentProviderItem) element;
                String projectName = item.getProject().getName();
                // The project part uses the QUALIFIER_COLOR styler from the JFace colour registry,
                // so it stands apart from the flow name.
                styledString.append(" from " + projectName, StyledString.createColorRegistryStyler("QUALIFIER_COLOR", null));
                return styledString;
            }
            return new StyledString("");
        }
    }

    /**
     * Produces the details line. The flow description is trimmed, with null treated as empty.
     * StringUtils.abbreviate then limits it to 100 characters, so a 150-character description
     * shows as its first 97 characters plus "...".
     */
    private class DetailsLabelProvider extends LabelProviderAdapter {

        @Override
        public String getText(Object element) {
            if (!(element instanceof ContentProviderItem)) {
                return "";
            }

            Container flow = ((ContentProviderItem) element).getFlow();
            String description = flow.getDescription();
            return StringUtils.abbreviate(StringUtils.trimToEmpty(description), 100);
        }

    }

    /**
     * Base class for both label providers. It gives no image and empty text, and it ignores
     * listener and dispose calls because it holds no state.
     */
    private class LabelProviderAdapter implements ILabelProvider {

        @Override
        public Image getImage(Object element) {
            return null;
        }

        @Override
        public String getText(Object element) {
            return "";
        }

        @Override
        public void addListener(ILabelProviderListener listener) {}

        @Override
        public void dispose() {}

        @Override
        public boolean isLabelProperty(Object element, String property) {return false;}

        @Override
        public void removeListener(ILabelProviderListener listener) {}

    }

    /**
     * Pairs a flow with the Mule project it came from. The project is needed later to find the
     * configuration file and to run model reads in its context.
     */
    private class ContentProviderItem {

        private Container      flow;
        private IMuleProject   project;

        public ContentProviderItem(Container flow, IMuleProject project) {
            this.flow = flow;
            this.project = project;
        }

        public Container getFlow() {
            return flow;
        }

        public IMuleProject getProject() {
            return project;
        }

        public String getId() {
            // Each call reads the name again inside the project's design context, passing an empty
            // string as the runner's last argument.
            String name = StudioDesignContextRunner.runSilentWithMuleProject(new Callable<String>() {
                @Override
                public String call() throws Exception {
                    return flow.getName();
                }
            }, project, "");

            return name;
        }

    }

    /**
     * The listener is added after super.createContents because the pattern text control exists
     * only once the base dialog has built its contents.
     */
    @Override
    protected Control createContents(Composite parent) {
        Control createContents = super.createContents(parent);
        getPatternControl().addListener(SWT.Modify, new Listener() {
            @Override
            public void handleEvent(Event event) {
                // On every edit the pattern text is compared with a fixed string. On an exact
                // match, a GameDialog is opened later on the UI thread through asyncExec, and
                // anything it throws is printed instead of passed on.
                if ("fefewearegonnamissyou".equals(( (Text) getPatternControl()).getText()) ){
                    Display.getDefault().asyncExec(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                GameDialog gameDialog = new GameDialog();
                                gameDialog.open();
                            }catch(Throwable t){t.printStackTrace();}
                        }
                    });
                }
                
            }
        });
        return createContents;
    }
}
