/*
 * Static helpers for the Mule tooling UI. They open editors and reveal files, pick and open a
 * project's first configuration file, and collect dirty editors. They also reuse named message
 * consoles, find the Mule project behind a Package Explorer selection, build common SWT widgets
 * and show error dialogs that list a stack trace. The class has no fields, so calls share no
 * state. Many methods reach the workbench through PlatformUI and its active window, so they need a
 * running workbench that has an active window. showFirstFlowInProject and showConsoleView hand
 * their work to Display.asyncExec, so they return before that work runs.
 */
package org.mule.tooling.ui.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.internal.core.JarEntryFile;
import org.eclipse.jdt.internal.core.JarPackageFragmentRoot;
import org.eclipse.jdt.internal.ui.packageview.ClassPathContainer;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleConstants;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.wizards.newresource.BasicNewResourceWizard;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.core.model.IMuleApplicationProject;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.MuleProjectKind;
import org.mule.tooling.core.module.ExternalContributionMuleModule;
import org.mule.tooling.core.module.MultipleCompatibleContributionsDecisionStrategy;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.core.runtime.server.ServerMatcher;
import org.mule.tooling.ui.MuleUIPlugin;
import org.mule.tooling.ui.preferences.ExternalContributionVersionChoosingState;
import org.mule.tooling.ui.widgets.util.ThemeUtils;

/**
 * Holds only static helpers; the private constructor stops it from being instantiated.
 */
public final class UiUtils
{

    private UiUtils()
    {
    }

    /**
     * The strategy the user chose in the preferences for picking one of several versions of an extension that fit a
     * runtime; null when the user is to be asked.
     */
    public static MultipleCompatibleContributionsDecisionStrategy<ExternalContributionMuleModule> getDefaultDecisionStrategyFromPreferences()
    {
        // Reads the "external_contribution_version_choosing" key from the plugin's preference
        // store, turns it into a choosing state, then asks that state for its strategy.
        return ExternalContributionVersionChoosingState.fromPreference(MuleUIPlugin.getDefault().getPreferenceStore(),
            "external_contribution_version_choosing").getDecisionStrategy();
    }

    /**
     * Opens the file in the editor whose id is given and returns that editor cast to whatever type
     * the caller assigns it to; a wrong target type fails with ClassCastException at the call
     * site, not here.
     */
    public static <T> T openEditorForFile(IFile file, String id) throws PartInitException
    {
        IWorkbench workbench = PlatformUI.getWorkbench();
        IWorkbenchPage page = workbench.getActiveWorkbenchWindow().getActivePage();
        // Passing true activates the editor; a PartInitException from here goes to the caller
        // before focus or reveal happen.
        IEditorPart editorPart = IDE.openEditor(page, file, id, true);
        editorPart.setFocus();
        // After the editor has focus, the file is also selected and revealed in the active
        // window's views, such as the project explorer.
        BasicNewResourceWizard.selectAndReveal(file, workbench.getActiveWorkbenchWindow());
        return (T) editorPart;
    }

    /**
     * Same steps as the overload above, but IDE picks the editor from the file's content type and
     * associations instead of a given id.
     */
    public static IEditorPart openEditorForFile(IFile file) throws PartInitException
    {
        IWorkbench workbench = PlatformUI.getWorkbench();
        IWorkbenchPage page = workbench.getActiveWorkbenchWindow().getActivePage();
        IEditorPart editorPart = IDE.openEditor(page, file, true);
        editorPart.setFocus();
        BasicNewResourceWizard.selectAndReveal(file, workbench.getActiveWorkbenchWindow());
        return editorPart;
    }

    /**
     * Always uses the default text editor. Unlike openEditorForFile it does not set focus, does
     * not reveal the file and returns nothing.
     */
    public static void openTextEditorForFile(IFile file) throws PartInitException
    {
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        IWorkbenchPage page = window.getActivePage();
        IDE.openEditor(page, file, "org.eclipse.ui.DefaultTextEditor", true);
    }

    public static void showFirstFlowInProject(final String projectName)
    {
        // The work is queued on the UI thread, so this may be called from a background thread; the
        // caller gets no result and no exception.
        Display.getDefault().asyncExec(new Runnable()
        {
            public void run()
            {
                try
                {
                    IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
                    // A null or empty project name does nothing, and so does a project with no
                    // configuration file.
                    if (root != null && !StringUtils.isEmpty(projectName))
                    {
                        IProject project = root.getProject(projectName);

                        if (project != null)
                        {
                            IFile muleConfigurationXmlFile = getFirstConfigurationFile(project);
                            if (muleConfigurationXmlFile != null)
                            {
                                openEditorForFile(muleConfigurationXmlFile);
                            }
                        }
                    }
                }
                catch (CoreException e)
                {
                    Throwable cause = e.getCause();
                    MessageDialog.openError(null, "Error",
                            "Problem opening flow file.\n" + ((cause != null) ? cause.getMessage() : e.getMessage()));
                }
            }


        });
    }


    /**
     * Configuration files placed directly in the project's mule apps folder win over all others.
     * For example, if the cache lists [src/x.xml, apps/b.xml, apps/a.xml], the result is a.xml.
     * Only when no cached configuration sits directly in that folder does it fall back to the
     * first cached file by name, and it returns null when the cache is empty.
     */
    private static IFile getFirstConfigurationFile(IProject project) throws CoreException
    {
        IMuleProject createdMuleProject = MuleRuntime.create(project);
        List<IFile> configurationResources = createdMuleProject.getConfigurationsCache().getConfigurationResources();
        // members() lists only the folder's direct children, so configurations in subfolders never
        // count as mule apps configs; it throws CoreException if the folder does not exist.
        IResource[] muleAppsFolderMembers = createdMuleProject.getMuleAppsFolder().members();
        List<IFile> muleAppsConfigs = new ArrayList<IFile>();
        for (IResource member : muleAppsFolderMembers)
        {
            // Keeps a member only if the configurations cache lists it, so other files in the
            // folder, even XML ones, are skipped.
            if (configurationResources.contains(member))
            {
                if (member instanceof IFile)
                {
                    muleAppsConfigs.add((IFile) member);
                }
            }
        }

        IFile muleConfigurationXmlFile;
        if (muleAppsConfigs.isEmpty())
        {
            if (configurationResources.isEmpty())
            {
                return null;
            }
            // This sorts the list returned by the cache in place, so the cache's own list stays in
            // name order afterwards.
            Collections.sort(configurationResources, getResourceNameComparator());
            muleConfigurationXmlFile = configurationResources.get(0);
        }
        else
        {
            Collections.sort(muleAppsConfigs, getResourceNameComparator());
            muleConfigurationXmlFile = muleAppsConfigs.get(0);
        }
        return muleConfigurationXmlFile;
    }

    /**
     * Compares bare file names with String.compareTo, so the order is case sensitive and ignores
     * folders. For example, "Main.xml" sorts before "api.xml", because uppercase letters have
     * lower code points. Two files with the same name in different folders compare as equal.
     */
    private static Comparator<? super IFile> getResourceNameComparator()
    {
        return new Comparator<IFile>()
        {
            @Override
            public int compare(IFile file, IFile otherfile)
            {
                return file.getName().compareTo(otherfile.getName());
            }
        };
    }

    /**
     * Walks every page of every workbench window and keeps dirty editors whose input is a
     * workspace file. A null project means all projects. Editors on non-file inputs are never
     * returned, and an empty list means nothing needs saving.
     */
    public static List<IEditorPart> getDirtyEditors(IProject project)
    {
        List<IEditorPart> result = new ArrayList<IEditorPart>(0);
        IWorkbench workbench = PlatformUI.getWorkbench();

        for (IWorkbenchWindow window : workbench.getWorkbenchWindows())
        {
            for (final IWorkbenchPage page : window.getPages())
            {
                for (IEditorPart ep : page.getDirtyEditors())
                {
                    IEditorInput input = ep.getEditorInput();
                    if (input instanceof IFileEditorInput)
                    {
                        IFile file = ((IFileEditorInput) input).getFile();
                        // Projects are compared by identity; this relies on the workspace handing
                        // out the same IProject handle object for the same project.
                        if (project == null || file.getProject() == project)
                        {
                            result.add(ep);
                        }
                    }

                }
            }
        }
        return result;
    }


    public static void showConsoleView()
    {
        // Runs later on the UI thread. Any failure, including the lack of an active window, is
        // only printed and never reaches the caller.
        Display.getDefault().asyncExec(new Runnable()
        {
            public void run()
            {
                try
                {
                    IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
                    String id = IConsoleConstants.ID_CONSOLE_VIEW;
                    // VIEW_VISIBLE makes the console view visible without activating it, so focus
                    // stays in the current part.
                    page.showView(id, null, IWorkbenchPage.VIEW_VISIBLE);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns the console with this name, creating it without an image if it does not exist yet.
     */
    public static MessageConsole getMessageConsole(String consoleName)
    {
        return getMessageConsole(consoleName, null);
    }

    /**
     * Returns the existing console if one with the name is registered, so repeated calls share one
     * console. Otherwise it creates one and registers it with the console manager. The image
     * descriptor is used only when a new console is created.
     */
    public static MessageConsole getMessageConsole(String consoleName, ImageDescriptor imageDescriptor)
    {
        IConsole targetConsole = null;

        targetConsole = searchForExistingConsole(consoleName);

        if (targetConsole == null)
        {
            targetConsole = new MessageConsole(consoleName, imageDescriptor);
            ConsolePlugin.getDefault().getConsoleManager().addConsoles(new IConsole[]{(MessageConsole) targetConsole});
        }
        // The cast assumes that a console found by name is a MessageConsole; any other console
        // type with that name throws ClassCastException here.
        return (MessageConsole) targetConsole;
    }

    /**
     * Scans every registered console and keeps the last one whose name equals the given name
     * exactly, so with duplicate names the latest in the manager's list wins. Returns null when
     * none matches.
     */
    private static IConsole searchForExistingConsole(String consoleName)
    {
        IConsoleManager manager = ConsolePlugin.getDefault().getConsoleManager();
        IConsole[] existing = manager.getConsoles();
        IConsole targetConsole = null;
        for (IConsole console : existing)
        {
            if (console.getName().equals(consoleName))
            {
                targetConsole = console;
            }
        }
        return targetConsole;
    }

    public static IMuleProject getSelectedMuleProjectInPackageExplorer()
    {
        ISelectionService selectionService = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService();
        // Reads the selection of the Package Explorer view by its id; it is null when that view is
        // not open in the active window.
        ISelection selection = selectionService.getSelection("org.eclipse.jdt.ui.PackageExplorer");
        if (selection != null && !selection.isEmpty())
        {
            return getMuleProjectFromPackageExplorerSelection(selection);
        }
        return null;
    }

    /**
     * Maps the first selected element to its project. Java elements, classpath containers, jar
     * roots and jar entries go through their Java project to the underlying IProject, and
     * workspace resources are used as they are. The result comes from MuleRuntime.create on that
     * project. Any other element, or a selection that is not structured, yields null.
     */
    private static IMuleProject getMuleProjectFromPackageExplorerSelection(ISelection selection)
    {
        IMuleProject muleProject = null;
        if (selection instanceof IStructuredSelection)
        {
            IStructuredSelection treeSelection = (IStructuredSelection) selection;
            Object element = treeSelection.getFirstElement();
            if (element instanceof IJavaElement)
            {
                element = ((IJavaElement) element).getJavaProject().getProject();
            }
            else if (element instanceof ClassPathContainer)
            {
                element = ((ClassPathContainer) element).getJavaProject().getProject();
            }
            else if (element instanceof JarPackageFragmentRoot)
            {
                element = ((JarPackageFragmentRoot) element).getJavaProject().getProject();
            }
            else if (element instanceof JarEntryFile)
            {
                element = ((JarEntryFile) element).getPackageFragmentRoot().getJavaProject().getProject();
            }

            // IProject is itself an IResource, so the elements mapped above pass this check
            // together with plain files and folders.
            if (element instanceof IResource)
            {
                muleProject = MuleRuntime.create(((IResource) element).getProject());
            }
        }
        return muleProject;
    }

    public static void addFilterToViewer(StructuredViewer viewer, ViewerFilter filter)
    {
        // getFilters gives an array and Arrays.asList is fixed size, so the filters are copied
        // into an ArrayList before the new one is added.
        List<ViewerFilter> filtersAsList = new ArrayList<ViewerFilter>(Arrays.asList(viewer.getFilters()));
        filtersAsList.add(filter);
        // setFilters replaces the whole filter set at once, so existing filters are kept and the
        // new one is applied last. Adding the same filter twice makes it appear twice.
        viewer.setFilters(filtersAsList.toArray(new ViewerFilter[filtersAsList.size()]));
    }

    /**
     * Creates a titled group with a given number of columns of unequal width and 7-pixel margins.
     * It fills its parent's cell horizontally and takes extra horizontal space, which assumes the
     * parent uses a GridLayout.
     */
    public static Group createGroupWithTitle(Composite container, String title, int columns)
    {
        Group group = new Group(container, SWT.NONE);
        GridLayout layout = new GridLayout(columns, false);
        layout.marginWidth = 7;
        layout.marginHeight = 7;
        group.setLayout(layout);
        group.setText(title);
        GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(group);

        return group;
    }

    /**
     * Parses "r, g, b" text such as "12, 34, 56" into RGB(12, 34, 56), trimming spaces around each
     * part. Any other part count, such as "1,2", returns null. Non-numeric parts throw
     * NumberFormatException, values outside 0 to 255 are rejected by RGB, and a null string throws
     * NullPointerException.
     */
    public static RGB parseRGBString(String rgbString)
    {
        RGB parsedRGB = null;
        String[] rgbElements = rgbString.split(",");
        if (rgbElements.length == 3)
        {
            parsedRGB = new RGB(Integer.parseInt(rgbElements[0].trim()), Integer.parseInt(rgbElements[1].trim()),
                    Integer.parseInt(rgbElements[2].trim()));
        }
        return parsedRGB;
    }


    /**
     * Disposes the children first, then the composite itself. Nothing happens if it is already
     * disposed.
     */
    public static void disposeComposite(Composite composite)
    {
        if (!composite.isDisposed())
        {
            disposeAll(composite.getChildren());
            // Checked again because disposing the children may already have disposed the
            // composite, and dispose is skipped in that case.
            if (!composite.isDisposed())
            {
                composite.dispose();
            }
        }
    }

    /**
     * Disposes each control that is not already disposed; an empty argument list does nothing.
     */
    public static void disposeAll(Control... controls)
    {
        for (Control control : controls)
        {
            if (!control.isDisposed())
            {
                control.dispose();
            }
        }
    }

    public static void addGrayedTooltipWhenEmpty(Text text, String string)
    {
        GrayedTooltipTextListener grayedTooltipListener = new GrayedTooltipTextListener(text, string);
        text.addFocusListener(grayedTooltipListener);
        text.addModifyListener(grayedTooltipListener);
        // initialize is called only after both listeners are registered, so the listener starts
        // from the field's current text and focus state.
        grayedTooltipListener.initialize();
    }

    /**
     * True only for an application project whose domain is exactly "api-gateway" and whose server
     * definition matches the pattern "gateway[2.0,8.0]". Other project kinds return false before
     * any adaptation or server lookup is done.
     */
    public static boolean usesApiGatewayDefaultDomain(IMuleProject muleProject)
    {
        if (!MuleProjectKind.APPLICATION.classifies(muleProject))
        {
            return false;
        }

        IMuleApplicationProject appProject = (IMuleApplicationProject) MuleProjectKind.APPLICATION.adapt(muleProject);
        IServerDefinition serverDefinition = muleProject.getServerDefinition();

        if ("api-gateway".equals(appProject.getDomainName()) &&
                ServerMatcher.fromString("gateway[2.0,8.0]").matches(serverDefinition))
        {
            return true;
        }

        return false;
    }

    /**
     * Builds a placeholder that fills the parent, with the image above the message centered inside
     * it. The CSS classes let the theme style the outer composite and the message. Only the outer
     * composite is returned; disposing it disposes the whole placeholder.
     */
    public static Composite createDisabledComposite(Composite parent, String message, Image image)
    {
        Composite composite = new Composite(parent, SWT.NONE);
        ThemeUtils.setCssClass(composite, "disabled-page");
        GridLayoutFactory.fillDefaults().applyTo(composite);

        Composite centeredComposite = new Composite(composite, SWT.NONE);
        GridLayoutFactory.fillDefaults().applyTo(centeredComposite);
        GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.CENTER).grab(true, true).applyTo(centeredComposite);

        Label imageLabel = new Label(centeredComposite, SWT.CENTER);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(imageLabel);
        imageLabel.setImage(image);

        CLabel messageLabel = new CLabel(centeredComposite, SWT.CENTER);
        ThemeUtils.setCssClass(messageLabel, "disabled-page-label");
        GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.CENTER).grab(true, true).applyTo(messageLabel);
        messageLabel.setText(message);

        return composite;
    }

    /**
     * Same structure as createDisabledComposite, but it uses drop-area CSS classes and also tags
     * the inner composite and the image label so the theme can style each one.
     */
    public static Composite createPaletteDropAreaComposite(Composite parent, String message, Image image)
    {
        Composite composite = new Composite(parent, SWT.NONE);
        ThemeUtils.setCssClass(composite, "drop-area-page");
        GridLayoutFactory.fillDefaults().applyTo(composite);

        Composite centeredComposite = new Composite(composite, SWT.NONE);
        GridLayoutFactory.fillDefaults().applyTo(centeredComposite);
        GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.CENTER).grab(true, true).applyTo(centeredComposite);
        ThemeUtils.setCssClass(centeredComposite, "drop-area-page-composite");
        
        Label imageLabel = new Label(centeredComposite, SWT.CENTER);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(imageLabel);
        imageLabel.setImage(image);
        ThemeUtils.setCssClass(imageLabel, "drop-area-page-image");
        
        CLabel messageLabel = new CLabel(centeredComposite, SWT.CENTER);
        ThemeUtils.setCssClass(messageLabel, "drop-area-page-label");
        GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.CENTER).grab(true, true).applyTo(messageLabel);
        messageLabel.setText(message);

        return composite;
    }

    public static int openError(Shell parent, String title, String message, Throwable t)
    {
        // The throwable's localized message becomes the status reason, and the message argument is
        // shown as the dialog's main text. A null throwable throws NullPointerException here.
        MultiStatus status = createMultiStatus(t.getLocalizedMessage(), t);
        // Returns the ErrorDialog result code from the dialog.
        return ErrorDialog.openError(parent, title, message, status);
    }

    // One error status per stack frame, so the dialog's details show the full trace
    private static MultiStatus createMultiStatus(String reason, Throwable t)
    {
        List<Status> statuses = new ArrayList<Status>();
        for (StackTraceElement stackTrace : t.getStackTrace())
        {
            Status status = new Status(Status.ERROR, "PluginId", stackTrace.toString());
            statuses.add(status);
        }

        // The child statuses keep the trace order, with the innermost frame first. For example, a
        // throwable with three frames gives a MultiStatus of ERROR severity with three children.
        // Frames of the cause are not included.
        MultiStatus ms = new MultiStatus("PluginId", Status.ERROR, statuses.toArray(new Status[0]), reason, t);
        return ms;
    }

}
