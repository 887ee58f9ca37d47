package org.mule.tooling.ui.contribution.debugger.utils;

import java.util.Collection;
import java.util.concurrent.Callable;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.ide.IDE;
import org.mule.tooling.core.ModelUtils;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.core.StudioDesignContextRunner;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.IMuleRoot;
import org.mule.tooling.messageflow.editor.MessageFlowEditor;
import org.mule.tooling.messageflow.editor.MultiPageMessageFlowEditor;
import org.mule.tooling.messageflow.editpart.EntityEditPart;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.path.MulePath;
import org.mule.tooling.ui.contribution.debugger.Activator;
import org.mule.tooling.utils.Pair;
import org.mule.tooling.utils.exception.IllegalCreationException;

public class MuleDebuggerUtils {

    private MuleDebuggerUtils() {
        throw new IllegalCreationException();
    }

    /**
     * @return false if the entity does not support debugging, true otherwise.
     */
    public static boolean supportsDebugging(MessageFlowEntity messageFlowEntity) {
        // True for everything except message sources, flows or subflows, exception strategies and
        // comments.
        return  (!(ModelUtils.isMessageSource(messageFlowEntity) || ModelUtils.isFlowOrSubflow(messageFlowEntity)
                || MessageFlowUtils.isExceptionStrategy(messageFlowEntity) || ModelUtils.isComment(messageFlowEntity)));
    }

    /**
     * search for the graphical editpart associated to the given mule path looking through the open editors.
     * 
     * @param projectName the project we are searching for the edit part
     * @param muleDebugPath the node path
     * @return the edit part, null if not found
     */
    public static EntityEditPart<?> findEditPartFromPathInOpenEditors(String projectName, String muleDebugPath,
                                                                      boolean switchEditorPage) {
        // The returned pair is never null, but its edit part is null when nothing matches.
        return findEditPartAndFlowEditorInOpenEditors(projectName, muleDebugPath, switchEditorPage).getEditPart();
    }

    public static FlowEditorEntityEditPartPair findEditPartAndFlowEditorInOpenEditors(String projectName,
                                                                                      String muleDebugPath,
                                                                                      boolean switchEditorPage) {
        // The workbench returns null off the UI thread or with no active window; an empty pair
        // keeps callers on the not-found path.
        IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        if (activeWorkbenchWindow == null) {
            return new FlowEditorEntityEditPartPair(null, null);
        }
        IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();
        // Finding the graphic component is a little harder, since we'll have many flow editors open, we'll have to
        // look through the flows of all open editors until an edit part that matches the path is found.

        final IEditorReference[] editorReferences = activePage.getEditorReferences();
        for (IEditorReference iEditorRef : editorReferences) {
            // Passing true restores editors that were not yet instantiated, so those are searched
            // too and get created as a side effect.
            IWorkbenchPart part = iEditorRef.getPart(true);
            if (part instanceof MultiPageMessageFlowEditor) {
                MultiPageMessageFlowEditor editorPart = (MultiPageMessageFlowEditor) part;
                // With a null project name every flow editor is searched.
                if (projectName != null) {
                    String tmp = editorPart.getFilePath();
                    // A path like "/proj/src/app/x.xml" splits into "", "proj", ..., so index 1
                    // holds the project name.
                    String[] parts = tmp.split("/");
                    // The tmp string will begin with a "/" so the when we call parts[1] we will have the project name
                    if (!parts[1].equals(projectName)) {
                        continue;
                    }
                }
                boolean switchedEditorPage = false;
                IEditorPart originalActivePage = null;
                if (switchEditorPage) {
                    //If we are not on the graphical flow view we switch to it.
                    if (editorPart.getCurentPageIndex()!= editorPart.getFlowEditorIndex()){
                        // Remembered so the page can be restored if this editor does not contain
                        // the element.
                        originalActivePage = editorPart.getActiveEditor(); //Save the previous active page
                        editorPart.openFlowEditorPage();
                        switchedEditorPage = true;
                    }
                }
                MessageFlowEditor flowEditor = editorPart.getFlowEditor();
                // This lookup uses only the path and project, so it gives the same entity on every
                // pass; the registry lookup against this editor's viewer decides the match.
                MessageFlowEntity entity = MessageFlowUtils.findEntityForMulePathInOpenEditors(muleDebugPath, projectName);
                EntityEditPart<?> editPart = MessageFlowEditor.findEditPartInRegistry(flowEditor.getViewer(), entity);
                // On a match the editor stays on the flow page so the caller can show the edit
                // part.
                if (editPart != null) {
                    return new FlowEditorEntityEditPartPair(editPart, editorPart);
                }
                //Switch back to the previously active page
                if (switchedEditorPage) {
                    // Editors that did not contain the element go back to the page the user had.
                    editorPart.setActiveEditor(originalActivePage);
                }
            }
        }
        return new FlowEditorEntityEditPartPair(null, null);
    }

    /**
     * This finds the edit part and the flow editor corresponding to the given @param projectName and @param muleDebugPath .
     * The search is performed in the active editor.
     * <p/>
     * If the mule configuration is not opened in an editor it will be opened when this method is invoked.
     *
     * @param projectName the name of the project to which the edit part to find belongs.
     * @param muleDebugPath the path of the selected element. It does not contain the
     * context of the element being debugged. For example if we want to debug the element.category element inside a for-each
     * component inside a flow named mainFlow the path will be "mainFlow/element.category".
     * @param switchEditorPage indicates if the editor page will be switched when getting the flow editor that contains the entity.
     * @return The edit part and flow editor corresponding to the path, or a pair of nulls if no edit part is found.
     */
    public static FlowEditorEntityEditPartPair findEditPartAndFlowEditor(String projectName, final String muleDebugPath,
                                                                         boolean switchEditorPage) {
        // May be null; openConfigForPath then opens nothing and the search below runs on whatever
        // editor is active.
        final IMuleProject muleProject = getMuleProjectWithName(projectName);
        // The configuration is opened first so that its editor becomes the active editor searched
        // below.
        StudioDesignContextRunner.runSilentWithMuleProject(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                openConfigForPath(muleDebugPath, muleProject);
                return null;
            }
        }, muleProject);


        IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        if (activeWorkbenchWindow == null) {
            return new FlowEditorEntityEditPartPair(null, null);
        }
        IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();

        // Only the active editor is examined; if opening failed above, this may be an unrelated
        // editor.
        IEditorPart activeEditor = activePage.getActiveEditor();
        MultiPageMessageFlowEditor editorPart;

        if (activeEditor instanceof MultiPageMessageFlowEditor) {
            editorPart = (MultiPageMessageFlowEditor) activeEditor;
        } else {
            return new FlowEditorEntityEditPartPair(null, null);
        }
        boolean switchedEditorPage = false;
        IEditorPart originalActivePage = null;
        if (switchEditorPage) {
            //If we are not on the graphical flow view we switch to it.
            if (editorPart.getCurentPageIndex() != editorPart.getFlowEditorIndex()) {
                originalActivePage = editorPart.getActiveEditor(); //Save the previous active page
                editorPart.openFlowEditorPage();
                switchedEditorPage = true;
            }
        }

        MessageFlowEditor flowEditor = editorPart.getFlowEditor();
        // Without a flow editor the page switch is still undone below.
        if (flowEditor != null) {
            MessageFlowEntity entity = MessageFlowUtils.findEntityForMulePathInOpenEditors(muleDebugPath, projectName);
            EntityEditPart<?> editPart = MessageFlowEditor.findEditPartInRegistry(flowEditor.getViewer(), entity);
            if (editPart != null) {
                return new FlowEditorEntityEditPartPair(editPart, editorPart);
            }
        }

        //Switch back to the previously active page
        if (switchedEditorPage) {
            editorPart.setActiveEditor(originalActivePage);
        }
        return new FlowEditorEntityEditPartPair(null, null);
    }

    /**
     * Returns the {@link IMuleProject} with a matching project name.
     * <p/>
     * This method will return null if there is no IMuleProject with the name specified.
     *
     * @param projectName The name of the looked for project
     * @return The IMuleProject or null if no project matches the name.
     */
    public static IMuleProject getMuleProjectWithName(String projectName) {
        try {
            IMuleRoot muleRoot = MuleRuntime.getMuleRoot();
            final IMuleProject[] muleProjects = muleRoot.getMuleProjects();
            if (muleProjects != null) {
                for (IMuleProject muleProject : muleProjects) {
                    // Exact, case-sensitive match; the first project found wins, and a null name
                    // matches nothing.
                    if (muleProject.getName().equals(projectName)) {
                        return muleProject;
                    }
                }
            } else {
                return null;
            }
        } catch (CoreException e) {
            // The error is printed and treated as "not found".
            e.printStackTrace();
        }
        return null;
    }

    /**
     * This will open the mule configuration corresponding to the path given.
     *
     * @param muleDebugPath The path of the selected node (this path does not contain the context of the element
     * being debugged. For example if we want to debug the element.category
     * element inside a for-each component inside a flow named mainFlow the path will be "mainFlow/element.category").
     * @param muleProject The IMuleProject that contains the configuration
     */
    public static void openConfigForPath(String muleDebugPath, IMuleProject muleProject) {
        if (muleProject == null) {
            return;
        }
        // Only the flow name picks the configuration: "mainFlow/element.category" looks up
        // "mainFlow".
        MulePath debugPath = MulePath.fromPath(muleDebugPath);
        Pair<MuleConfiguration, Container> muleConfiguration = muleProject.getConfigurationsCache().searchMuleFlowByName(
            debugPath.getFlowName());
        // If no flow has that name, nothing is opened and no error is raised.
        if (muleConfiguration != null && muleConfiguration.getLeft() != null) {
            openConfigWithConfigName(muleProject, muleConfiguration.getLeft());
        }
    }

    /**
     * Opens in the active page the file corresponding to the MuleConfiguration.
     *
     * @param muleProject The IMuleProject that contains the configuration
     * @param toFind The MuleConfiguration to open
     */
    private static void openConfigWithConfigName(IMuleProject muleProject, MuleConfiguration toFind) {
        try {
            Collection<MuleConfiguration> configurations = muleProject.getConfigurationsCache().getConfigurations();
            for (MuleConfiguration muleConfig : configurations) {
                // Matched with equals against the cache's own entries; if none matches, the
                // exception below is thrown.
                if (muleConfig.equals(toFind)) {
                    openEditor(muleProject.getConfigurationsCache().getConfigurationFile(muleConfig));
                    return;
                }
            }
            // Unchecked, so it also passes out of the Callable in findEditPartAndFlowEditor.
            throw new RuntimeException("Couldn't find a config file that matches the name " + toFind);
        } catch (CoreException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Opens in the active page the given editor
     * @param fileToOpen file to open
     */
    private static void openEditor(IFile fileToOpen) throws PartInitException {
        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        try {
            // IDE.openEditor activates an editor already open on the file instead of opening a
            // second one.
            IDE.openEditor(page, fileToOpen);
        } catch (PartInitException e) {
            //There is an error while opening the editor. Ignore it
        }
    }

    private static void openPerspective(String perspectiveID){
        IWorkbenchWindow window = Activator.getDefault().getWorkbench().getActiveWorkbenchWindow();
        try{
            // Switches the perspective of this window only.
            PlatformUI.getWorkbench().showPerspective(perspectiveID, window);
        }catch (WorkbenchException e){
            System.out.println("ERROR! Unable to open Perspective");
            MessageDialog.openError(window.getShell(), "Error Opening Perspective", "Could not open Perspective with ID: " + perspectiveID);   
        }
    }
    
    private static MessageDialogWithToggle openPespectiveSwitchDialog(IWorkbenchWindow window, IPreferenceStore preferenceStore){
        // With the toggle ticked, the dialog itself stores "always" or "never" under this key,
        // which openMuleDebugPerspective reads back.
        return MessageDialogWithToggle.openYesNoQuestion(window.getShell(), "Confirm Perspective Switch", DebuggerMessageConstants.CONFIRM_PERSPECTIVE_SWITCH, "Remember my decision", false, preferenceStore, "switch.to.debug.perspective");
    }

    private static boolean isDebugPerspective(IPerspectiveDescriptor currentPerspective){
        // Same ID as DebuggerConstants.DEBUG_PERSPECTIVE_ID; keep the two in step.
        return currentPerspective.getId().equals("org.mule.tooling.ui.debugPerspective");
    }    

    public static void openMuleDebugPerspective(){
        
        IWorkbenchWindow window =
            PlatformUI.getWorkbench()
                    .getActiveWorkbenchWindow();
        IWorkbenchPage page = window.getActivePage();
        
        IPreferenceStore preferenceStore = Activator.getDefault().getPreferenceStore();
        // Any value other than "always" or "never", including an unset one, leads to the prompt.
        String doSwitchPref = preferenceStore.getString("switch.to.debug.perspective");
    
        // Already in the debug perspective: no switch and no prompt.
        if (!isDebugPerspective(page.getPerspective())) {
            if ("always".equals(doSwitchPref)) {
                openPerspective("org.mule.tooling.ui.debugPerspective");

            } else if (!"never".equals(doSwitchPref)) {
                MessageDialogWithToggle dialog = openPespectiveSwitchDialog(window, preferenceStore);
                // An unticked toggle resets the key to "prompt", so the question is asked again
                // next time.
                if (!dialog.getToggleState()){
                    preferenceStore.setValue("switch.to.debug.perspective","prompt");
                }
                // Only Yes switches; No or closing the dialog leaves the perspective unchanged.
                if (dialog.getReturnCode() == IDialogConstants.YES_ID) {
                    openPerspective("org.mule.tooling.ui.debugPerspective");
                }
            }
        }
    }
}
