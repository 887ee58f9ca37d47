/*
 * Keeps a palette page beside each editable Mule flow editor and shows a disabled default page for
 * any other editor. Pages are keyed by the inner flow editor rather than the multi-page wrapper,
 * and a page-changed listener on the wrapper re-runs activation when the user switches tabs.
 * Runtime-change and module-manager-restart events from the core event bus only raise flags. The
 * palette reloads its contents on the next activation of an editor whose project matches the
 * page's current project. When a multi-page flow editor closes, the view force-activates the
 * current active part and brings another open editor to the front.
 */
package org.mule.tooling.ui.palette.view;

import com.google.common.base.Optional;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.IPage;
import org.eclipse.ui.part.Page;
import org.eclipse.ui.part.PageBook;
import org.eclipse.ui.part.PageBookView;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.event.CoreEventTypes;
import org.mule.tooling.core.event.IMuleModuleManagerRestartedListener;
import org.mule.tooling.core.event.IMuleRuntimeChangedListener;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.editor.MessageFlowEditor;
import org.mule.tooling.messageflow.editor.MultiPageMessageFlowEditor;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.ui.palette.DisabledPalettePage;
import org.mule.tooling.ui.palette.ISearchHandler;
import org.mule.tooling.ui.palette.PalettePlugin;
import org.mule.tooling.utils.eventbus.EventBusHelper;

public class PaletteView extends PageBookView {

    /**
     * Appended under the project name to test whether a flow config file lives in the project's
     * test source tree.
     */
    private static final Path SRC_TEST_PATH = new Path("src/test");
    public static final String ID = "org.mule.tooling.ui.palette.PaletteView";

    private EventBusHelper eventBusHelper = new EventBusHelper();
    private ISearchHandler searchHandler;
    /**
     * This flag and the next are set by the event-bus listeners and cleared only after a
     * same-project activation has reinitialized the palette.
     */
    private boolean runtimeChanged;
    private boolean moduleManagerChanged;
    /**
     * Added to multi-page editors in onImportantPartActivated and removed in doDestroyPage; it
     * acts only once a default page can be obtained, so tab changes arriving before then are
     * ignored.
     */
    private IPageChangedListener pageChangedListener = new IPageChangedListener() {

        public void pageChanged(PageChangedEvent event) {
            if (defalultPageIsSet()) {
                IWorkbenchPart selectedPage = (IWorkbenchPart) event.getSelectedPage();
                partActivated(selectedPage);
            }
        }
    };

    public PaletteView() {
        super();
        // Registered at construction and unregistered in dispose through the same helper.
        registerListeners();
    }

    private void registerListeners() {
        eventBusHelper.registerListener(MuleCorePlugin.getEventBus(), CoreEventTypes.ON_MULE_RUNTIME_CHANGED,
                new IMuleRuntimeChangedListener() {

                    @Override
                    public void beforeChanging(String fromId, String toId, IMuleProject muleProject) {

                    }

                    @Override
                    public void afterChanging(String fromId, String toId, IMuleProject muleProject) {
                        // Only the flag is raised; the palette is rebuilt lazily on the next
                        // editor activation.
                        runtimeChanged = true;
                    }
                });
        eventBusHelper.registerListener(MuleCorePlugin.getEventBus(), CoreEventTypes.ON_MULE_MODULE_MANAGER_RESTARTED,
                (IMuleModuleManagerRestartedListener) manager -> moduleManagerChanged = true);
    }

    @Override
    protected IPage createDefaultPage(final PageBook book) {
        return createEmptyDefaultPage(book);
    }

    /**
     * initPage must run before createControl so the page has its site when it builds its controls.
     */
    private DisabledPalettePage createEmptyDefaultPage(final PageBook book) {
        DisabledPalettePage messagePage = new DisabledPalettePage();
        initPage(messagePage);
        messagePage.createControl(book);
        return messagePage;
    }

    @Override
    protected PageRec doCreatePage(IWorkbenchPart part) {
        // Read-only flow editors fall through to the disabled default page.
        if (part instanceof MessageFlowEditor && !((MessageFlowEditor) part).isReadOnly()) { return createPalettePageRec((MessageFlowEditor) part);

        } else if (part instanceof MultiPageMessageFlowEditor) {
            MultiPageMessageFlowEditor multiPageMessageFlowEditor = (MultiPageMessageFlowEditor) part;
            // The record is keyed by the inner active editor, so each tab of one wrapper maps to
            // its own page record.
            if (isFlowEditorActive(multiPageMessageFlowEditor)) { return createPalettePageRec(
                    (MessageFlowEditor) multiPageMessageFlowEditor.getActiveEditor());
            } else {
                return new PageRec(multiPageMessageFlowEditor.getActiveEditor(), getDefaultPage());
            }

        } else {
            return new PageRec(part, getDefaultPage());
        }
    }

    private PageRec createPalettePageRec(MessageFlowEditor messageFlowEditor) {
        // The test-folder flag is fixed when the page is built and passed again on each
        // reinitialize.
        Page palettePage = new PalettePage(isTestFolder(messageFlowEditor));
        initPage(palettePage);
        palettePage.createControl(getPageBook());
        return new PageRec(messageFlowEditor, palettePage);
    }

    private boolean isTestFolder(MessageFlowEditor messageFlowEditor) {
        IMuleProject project = messageFlowEditor.getMuleProject();
        IFile xmlConfigFile = messageFlowEditor.getInputXmlConfigFile();
        // Compares path segments: for project "app", the prefix is app/src/test, so a file at
        // /app/src/test/flows.xml matches and /app/src/main/flows.xml does not; a null project or
        // file yields false.
        return (project != null && xmlConfigFile != null) ? new Path(project.getName()).append(SRC_TEST_PATH).isPrefixOf(xmlConfigFile.getFullPath()) : false;
    }

    @Override
    protected void doDestroyPage(IWorkbenchPart part, PageRec pageRecord) {
        // Disposes the page before its record, then detaches the tab listener from the owning
        // wrapper and clears the site selection provider.
        pageRecord.page.dispose();
        pageRecord.dispose();

        MultiPageMessageFlowEditor asMultiPageEditor = getMultiPageMessageFlowEditor(part);
        if (asMultiPageEditor != null) {
            asMultiPageEditor.removePageChangedListener(pageChangedListener);
        }
        getSite().setSelectionProvider(null);
    }

    private boolean isFlowEditorActive(MultiPageMessageFlowEditor multiPageMessageFlowEditor) {
        int currentPageIndex = multiPageMessageFlowEditor.getCurentPageIndex();
        // True only when the wrapper's current tab is its flow-editor tab.
        if (currentPageIndex == multiPageMessageFlowEditor.getFlowEditorIndex()) { return true; }
        return false;
    }

    @Override
    protected IWorkbenchPart getBootstrapPart() {
        // Prefers the active part when it is an editor; otherwise uses the active inner editor of
        // a multi-page flow editor, or null if neither exists.
        IWorkbenchPage page = getSite().getPage();
        if (page != null) {
            IWorkbenchPart activePart = page.getActivePart();
            if (isImportant(activePart)) { return activePart; }
            MultiPageMessageFlowEditor flowEditorFromActivePage = MessageFlowUtils.getMultiPageMessageFlowEditor();
            if (flowEditorFromActivePage != null) { return flowEditorFromActivePage.getActiveEditor(); }
        }
        return null;
    }

    /**
     * Raised only around the forced super.partActivated call so that the base class's own
     * isImportant check accepts a non-editor part.
     */
    private boolean isBeingForced = false;

    @Override
    protected boolean isImportant(IWorkbenchPart part) {
        return isImportant(part, isBeingForced);
    }

    protected boolean isImportant(IWorkbenchPart part, boolean force) {
        // Non-editor parts are rejected unless the activation is forced.
        if (!force && !(part instanceof IEditorPart)) { return false; }
        return true;
    }

    public Optional<PalettePage> getPalettePage() {
        IPage currentPage = getCurrentPage();
        if (currentPage instanceof PalettePage) { return Optional.of(((PalettePage) currentPage)); }
        return Optional.absent();
    }

    @Override
    public void partActivated(IWorkbenchPart part) {
        partActivated(part, false);
    }

    public void partActivated(IWorkbenchPart part, boolean force) {
        // Activation of this view itself is ignored unless forced.
        if (!force && part == this) { return; }

        if (isImportant(part, force)) {
            onImportantPartActivated(part, force);
        }
    }

    private MultiPageMessageFlowEditor getMultiPageMessageFlowEditor(IWorkbenchPart part) {
        if (part instanceof MultiPageMessageFlowEditor) {
            return (MultiPageMessageFlowEditor) part;
        } else {

            // For an inner editor, the site's part is the wrapper that hosts it.
            IWorkbenchPart sitePart = part.getSite().getPart();
            if (sitePart instanceof MultiPageMessageFlowEditor) { return (MultiPageMessageFlowEditor) sitePart; }
        }
        return null;
    }

    private void onImportantPartActivated(IWorkbenchPart part, boolean force) {
        // A forced activation of a non-editor part goes straight to the base class with
        // isBeingForced set, then resets the flag; no palette setup follows.
        if (force && !isImportant(part)) {
            isBeingForced = force;
            super.partActivated(part);
            isBeingForced = false;
            return;
        }

        // Reaching here means the part passed the editor check, so the cast holds.
        IEditorPart editorPart = (IEditorPart) part;
        MultiPageMessageFlowEditor asMultiPageEditor = getMultiPageMessageFlowEditor(part);
        if (asMultiPageEditor != null) {
            editorPart = asMultiPageEditor.getActiveEditor();
            asMultiPageEditor.addPageChangedListener(pageChangedListener);
        }

        // Creates or shows the page record for the inner editor, so getCurrentPage below refers to
        // that editor's page.
        super.partActivated(editorPart);

        if (editorPart instanceof MessageFlowEditor && !((MessageFlowEditor) editorPart).isReadOnly()) {
            MessageFlowEditor flowEditor = (MessageFlowEditor) editorPart;

            // doCreatePage gives every editable flow editor a PalettePage, so this cast matches
            // the branch condition.
            PalettePage currentPage = (PalettePage) getCurrentPage();
            IMuleProject muleProject = flowEditor.getMuleProject();
            // A different project, compared by reference, always reinitializes the page. The
            // change flags are cleared only in the same-project branch, so after a project switch
            // they still trigger one more reload later.
            if (muleProject != currentPage.getMuleProject()) {
                currentPage.initialize(muleProject, flowEditor.getEditDomain(), isTestFolder(flowEditor));
            } else {
                if (shouldReinitializeContents()) {
                    currentPage.initialize(muleProject, flowEditor.getEditDomain(), isTestFolder(flowEditor));
                    clearReinitializeState();
                }
            }
        } else {
            // For read-only or non-flow editors, any palette page still current is reset.
            Optional<PalettePage> palettePage = getPalettePage();
            if (palettePage.isPresent()) {
                palettePage.get().reset();
            }
        }
    }

    private void clearReinitializeState() {
        runtimeChanged = false;
        moduleManagerChanged = false;
    }

    private boolean shouldReinitializeContents() {
        if (runtimeChanged || moduleManagerChanged) { return true; }
        return false;
    }

    @Override
    public void partOpened(IWorkbenchPart part) {
        partActivated(part);
    }

    @Override
    public void partClosed(IWorkbenchPart part) {
        MultiPageMessageFlowEditor asMultiPageMessageFlowEditor = part instanceof MultiPageMessageFlowEditor ? (MultiPageMessageFlowEditor) part : null;
        if (asMultiPageMessageFlowEditor != null) {
            // Records are keyed by inner editors, so each one is closed separately.
            asMultiPageMessageFlowEditor.getEditors().forEach(editor -> super.partClosed(editor));
        } else {
            super.partClosed(part);
        }

        Optional<IWorkbenchPage> activePage = MessageFlowUtils.getActiveWorkbenchPage();
        if (!activePage.isPresent()) { return; }
        // Forcing makes the view follow the new active part even when it is not an editor.
        if (asMultiPageMessageFlowEditor != null) {
            IWorkbenchPart activePart = activePage.get().getActivePart();
            partActivated(activePart, true);
        }

        // Brings another editor forward only while at least one multi-page flow editor remains
        // open.
        if (!MessageFlowUtils.getOpenMultipageMessageFlowEditors().isEmpty()) {
            focusOnNextEditor(activePage.get());
        }
    }

    private void focusOnNextEditor(IWorkbenchPage activePage) {
        IEditorPart targetEditor = getNextEditor(activePage);
        if (targetEditor != null) {
            String editorId = targetEditor.getEditorSite().getId();
            try {
                // Passing true activates the reopened editor; a failure is logged and does not
                // propagate.
                IDE.openEditor(activePage, targetEditor.getEditorInput(), editorId, true);
            } catch (PartInitException e) {
                PalettePlugin.logError("There was a problem setting focus to the next editor after closing a Mule editor", e);
                e.printStackTrace();
            }
        }
    }

    private IEditorPart getNextEditor(IWorkbenchPage activePage) {
        IEditorReference[] editorReferences = activePage.getEditorReferences();
        // A null or empty editor list yields no target.
        if (editorReferences == null || editorReferences.length <= 0) { return null; }
        IEditorReference nextEditorReference = getNextEditorReference(activePage.getActiveEditor(), editorReferences);
        return nextEditorReference != null ? nextEditorReference.getEditor(true) : null;
    }

    /**
     * Returns the reference whose part is the active editor. Failing that, it returns the last
     * multi-page flow editor in array order. For references [flowA, text, flowB] with an unmatched
     * active editor, flowB is chosen; if text is active, text is chosen. getPart(false) does not
     * restore unloaded editors.
     */
    private IEditorReference getNextEditorReference(IWorkbenchPart activePart, IEditorReference[] editorReferences) {
        IEditorReference targetEditorReference = null;
        for (IEditorReference editorReference : editorReferences) {
            IWorkbenchPart editorPart = editorReference.getPart(false);
            if (editorPart == activePart) {
                targetEditorReference = editorReference;
                break;
            } else if (editorPart instanceof MultiPageMessageFlowEditor) {
                // otherwise fall back to the last multi-page flow editor found
                targetEditorReference = editorReference;
            }
        }
        return targetEditorReference;
    }


    private MessageFlowEditor getFlowEditorFromActivePage(IWorkbenchPart part) {
        MessageFlowEditor messageFlowEditor = null;
        // Yields the flow editor for a flow editor or for a multi-page wrapper's flow tab, and
        // null for anything else.
        if (part instanceof MessageFlowEditor) {
            messageFlowEditor = (MessageFlowEditor) part;
        } else if (part instanceof MultiPageMessageFlowEditor) {
            MultiPageMessageFlowEditor multiPageMessageFlowEditor = (MultiPageMessageFlowEditor) part;
            messageFlowEditor = multiPageMessageFlowEditor.getFlowEditor();
        }
        return messageFlowEditor;
    }

    @Override
    public void dispose() {
        // Stops event-bus callbacks before the pages are torn down.
        eventBusHelper.unregister();
        super.dispose();
    }

    public ISearchHandler getSearchHandler() {
        return searchHandler;
    }

    public void setSearchHandler(ISearchHandler searchHandler) {
        this.searchHandler = searchHandler;
    }

    public void dispatchFindAndReplaceEvent() {
        // A registered search handler takes precedence; otherwise the palette search box is
        // focused, and nothing happens on the default page.
        if (getSearchHandler() != null) {
            getSearchHandler().handleSearch();
        } else {
            Optional<PalettePage> palettePage = getPalettePage();
            if (palettePage.isPresent()) {
                palettePage.get().focusSearchBox();
            }
        }
    }


    /**
     * Reports false both when the default page is null and when getDefaultPage throws.
     */
    public boolean defalultPageIsSet() {
        try {
            if (super.getDefaultPage() != null) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }
}
