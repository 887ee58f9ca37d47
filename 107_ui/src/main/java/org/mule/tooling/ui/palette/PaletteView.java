/*
 * Shows a palette page for the active message flow editor, or for the flow tab of a multi-page
 * flow editor, and a disabled page for any other part; it does this through Eclipse's page-book
 * view, which keeps one page per part. Activation goes through partActivated, which swaps a
 * multi-page editor for its active nested editor before handing it to PageBookView. It then
 * initializes the palette page again when the project differs or when a runtime change, reported
 * on the core event bus, is pending. A page-changed listener on the latest activated multi-page
 * editor repeats activation when its tabs switch. Closing a multi-page editor detaches that
 * listener, forces activation of the new active part and reopens another editor to give it focus.
 */
package org.mule.tooling.ui.palette;

import com.google.common.base.Optional;

import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.IPage;
import org.eclipse.ui.part.PageBook;
import org.eclipse.ui.part.PageBookView;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.event.CoreEventTypes;
import org.mule.tooling.core.event.IMuleRuntimeChangedListener;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.editor.MessageFlowEditor;
import org.mule.tooling.messageflow.editor.MultiPageMessageFlowEditor;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.utils.eventbus.EventBusHelper;

public class PaletteView extends PageBookView
{

    public static final String ID = "org.mule.tooling.ui.palette.PaletteView";
    /**
     * Holds the runtime-change registration made in the constructor; dispose unregisters it.
     */
    private EventBusHelper eventBusHelper = new EventBusHelper();
    private ISearchHandler searchHandler;
    /**
     * The multi-page editor that currently carries pageChangedListener. doPageListenerChanges
     * replaces it, and partClosed and dispose clear it.
     */
    private MultiPageMessageFlowEditor multiPageMessageFlowEditor;
    /**
     * Set by the runtime-changed event and reset to false by onImportantPartActivated once the
     * palette page has been initialized again for an unchanged project.
     */
    private boolean runtimeChanged;

    /**
     * A tab switch inside the tracked multi-page editor is treated as a new activation of the
     * selected nested part, so the flow tab shows the palette and other tabs reset it.
     */
    private IPageChangedListener pageChangedListener = new IPageChangedListener() {
        @Override
        public void pageChanged(PageChangedEvent event) {
            IWorkbenchPart selectedPage = (IWorkbenchPart) event.getSelectedPage();
            partActivated(selectedPage);
        }
    };

    public PaletteView()
    {
        // Registered in the constructor, so a runtime change can be recorded before the view's
        // controls exist.
        registerListeners();
    }

    private void registerListeners()
    {
        eventBusHelper.registerListener(MuleCorePlugin.getEventBus(), CoreEventTypes.ON_MULE_RUNTIME_CHANGED,
                new IMuleRuntimeChangedListener()
                {
                    public void beforeChanging(String fromId, String toId, IMuleProject muleProject)
                    {
                        //do nothing
                    }

                    public void afterChanging(String fromId, String toId, IMuleProject muleProject)
                    {
                        // The change is only recorded here; the palette is reloaded on the next
                        // activation of a flow editor.
                        setRuntimeChanged(true);
                    }
                });
    }

    @Override
    protected IPage createDefaultPage(PageBook book)
    {
        return createEmptyDefaultPage(book);
    }

    private DisabledPalettePage createEmptyDefaultPage(PageBook book)
    {
        DisabledPalettePage messagePage = new DisabledPalettePage();
        initPage(messagePage);
        messagePage.createControl(book);
        return messagePage;
    }

    @Override
    protected PageRec doCreatePage(IWorkbenchPart part)
    {
        if (part instanceof MessageFlowEditor)
        {
            return createPalettePageRec((MessageFlowEditor) part);
        }
        // Multi-page editors are keyed by their active nested editor, not the container, to match
        // the part onImportantPartActivated passes to super.partActivated.
        if (part instanceof MultiPageMessageFlowEditor)
        {
            MultiPageMessageFlowEditor multiPageMessageFlowEditor = (MultiPageMessageFlowEditor) part;
            if (isFlowEditorActive(multiPageMessageFlowEditor))
            {
                return createPalettePageRec((MessageFlowEditor) multiPageMessageFlowEditor.getActiveEditor());
            }
            // A non-flow tab gets a disabled page under the nested editor's key.
            return new PageRec(multiPageMessageFlowEditor.getActiveEditor(), createEmptyDefaultPage(getPageBook()));
        }
        return new PageRec(part, createEmptyDefaultPage(getPageBook()));
    }

    private PageRec createPalettePageRec(MessageFlowEditor messageFlowEditor)
    {
        PalettePage palettePage = new PalettePage();
        initPage(palettePage);
        palettePage.createControl(getPageBook());
        return new PageRec(messageFlowEditor, palettePage);
    }

    @Override
    protected void doDestroyPage(IWorkbenchPart part, PageRec pageRecord)
    {
        pageRecord.page.dispose();
        pageRecord.dispose();
        // The view's selection provider is cleared whenever any page is destroyed, not only the
        // current one.
        getSite().setSelectionProvider(null);
    }


    private boolean isFlowEditorActive(IWorkbenchPart workbenchPart)
    {
        if (workbenchPart instanceof MultiPageMessageFlowEditor)
        {
            MultiPageMessageFlowEditor multiPageMessageFlowEditor = (MultiPageMessageFlowEditor) workbenchPart;
            // Only the flow tab counts: with current index 1 and flow editor index 0 this returns
            // false.
            if (multiPageMessageFlowEditor.getCurentPageIndex() == multiPageMessageFlowEditor.getFlowEditorIndex())
            {
                return true;
            }
            return false;
        }
        if (workbenchPart instanceof MessageFlowEditor)
        {
            return true;
        }
        return false;
    }

    @Override
    protected IWorkbenchPart getBootstrapPart()
    {
        IWorkbenchPage page = getSite().getPage();
        if (page != null)
        {
            IWorkbenchPart activePart = page.getActivePart();
            if (isImportant(activePart))
            {
                return activePart;
            } else {
                // Fallback when the active part is not an editor, such as this view itself: use
                // the nested editor of the multi-page flow editor found by MessageFlowUtils.
                MultiPageMessageFlowEditor flowEditorFromActivePage = MessageFlowUtils.getMultiPageMessageFlowEditor();
                if (flowEditorFromActivePage != null)
                {
                    return flowEditorFromActivePage.getActiveEditor();
                }
            }
        }
        return null;
    }

    /**
     * True only during a forced activation, so the superclass's own calls to isImportant(part)
     * accept a part that is not an editor.
     */
    private boolean isBeingForced = false;
    @Override
    protected boolean isImportant(IWorkbenchPart part) {
        return isImportant(part, isBeingForced);
    }

    protected boolean isImportant(IWorkbenchPart part, boolean force)
    {
        // Without force only editors count; with force any part, including null, counts.
        if (!force && !(part instanceof IEditorPart))
        {
            return false;
        }
        return true; // important either because it's an IEditorPart or being forced
    }

    public Optional<PalettePage> getPalettePage() {
        IPage currentPage = getCurrentPage();
        if (currentPage != null && currentPage instanceof PalettePage) {
            return Optional.of((PalettePage)currentPage);
        }
        return Optional.absent();
    }


    @Override
    public void partActivated(IWorkbenchPart part)
    {
        partActivated(part, false);
    }

    public void partActivated(IWorkbenchPart part, boolean force)
    {
        // Activating the view itself is ignored unless forced.
        if (!force && part == this)
        {
            return;
        }
        if (isImportant(part, force))
        {
            onImportantPartActivated(part, force);
        }
    }

    private void onImportantPartActivated(IWorkbenchPart part, boolean force) {
        // A forced part that is not an editor goes straight to the superclass with isBeingForced
        // raised, so it is accepted, and the flag is lowered again afterwards; no palette setup
        // happens for it.
        if (force && !isImportant(part)) {
            isBeingForced = force;
            super.partActivated(part);
            isBeingForced = false;
            return;
        }

        // The part is an IEditorPart here: a part that is not an editor gets this far only when
        // forced, and that case returned above.
        IEditorPart editorPart = (IEditorPart) part;
        if (part instanceof MultiPageMessageFlowEditor)
        {
            doPageListenerChanges((MultiPageMessageFlowEditor) part);
            // Swap the container for its active nested editor so the page record matches the key
            // doCreatePage used.
            editorPart = ((MultiPageMessageFlowEditor) part).getActiveEditor();
        }

        super.partActivated(editorPart);

        if (isFlowEditorActive(editorPart))
        {
            MessageFlowEditor flowEditorFromActivePage = getFlowEditorFromActivePage(part);

            if (flowEditorFromActivePage != null)
            {
                // The flow editor is active, so doCreatePage built a PalettePage for this part and
                // the cast holds.
                PalettePage currentPage = (PalettePage) getCurrentPage();
                String activeEditorId = part.getSite().getId();
                IMuleProject muleProject = flowEditorFromActivePage.getMuleProject();
                // Initialize again only on a project switch or a pending runtime change;
                // reactivating an editor of the same project keeps the palette as it is.
                if (!muleProject.equals(currentPage.getMuleProject()))
                {
                    currentPage.initialize(muleProject, flowEditorFromActivePage.getEditDomain(), activeEditorId);
                }
                else if (isRuntimeChanged())
                {
                    currentPage.initialize(muleProject, flowEditorFromActivePage.getEditDomain(), activeEditorId);
                    setRuntimeChanged(false);
                }
            }
        } else {
            // For an editor that is not a flow editor, clear any palette page that is showing.
            Optional<PalettePage> palettePage = getPalettePage();
            if (palettePage.isPresent()) {
                palettePage.get().reset();
            }
        }
    }

    private void doPageListenerChanges(IWorkbenchPart part)
    {
        // The listener moves to the newly activated editor, so only the most recent multi-page
        // editor notifies this view.
        if (multiPageMessageFlowEditor != null)
        {
            multiPageMessageFlowEditor.removePageChangedListener(pageChangedListener);
        }
        multiPageMessageFlowEditor = (MultiPageMessageFlowEditor) part;
        multiPageMessageFlowEditor.addPageChangedListener(pageChangedListener);
    }

    @Override
    public void partOpened(IWorkbenchPart part)
    {
        partActivated(part);
    }

    @Override
    public void partClosed(IWorkbenchPart part)
    {
        if (part instanceof MessageFlowEditor)
        {
            super.partClosed(part);
        }
        else if (part instanceof MultiPageMessageFlowEditor)
        {
            MultiPageMessageFlowEditor multiPageMessageFlowEditor = (MultiPageMessageFlowEditor) part;
            multiPageMessageFlowEditor.removePageChangedListener(pageChangedListener);
            // The page was keyed by the nested active editor, so that editor is the one closed in
            // the superclass.
            super.partClosed(multiPageMessageFlowEditor.getActiveEditor());
        }
        Optional<IWorkbenchPage> activePage = MessageFlowUtils.getActiveWorkbenchPage();
        // Forget the tracked editor only if it is the one being closed.
        if (multiPageMessageFlowEditor == part)
        {
            multiPageMessageFlowEditor = null;
        }
        if (!activePage.isPresent())
        {
            return;
        }
        
        // Forced so the new active part is processed even when it is not an editor, for example
        // another view; this refreshes or disables the palette.
        if (part instanceof MultiPageMessageFlowEditor) {
        	IWorkbenchPart activePart = activePage.get().getActivePart();
			partActivated(activePart, true);
        }
        
        // While any multi-page flow editor is still open, give focus to one of them.
        if (!MessageFlowUtils.getOpenMultipageMessageFlowEditors().isEmpty())
        {
            focusOnNextEditor(activePage.get());
        }
    }

    private void focusOnNextEditor(IWorkbenchPage activePage)
    {
        IEditorPart targetEditor = getNextEditor(activePage);
        if (targetEditor != null)
        {
            String editorId = targetEditor.getEditorSite().getId();
            try
            {
                // Opening an input that is already open activates that editor rather than opening
                // a second one.
                IDE.openEditor(activePage, targetEditor.getEditorInput(), editorId, true);
            }
            catch (PartInitException e)
            {
                Activator.logError("There was a problem setting focus to the next editor after closing a Mule editor", e);
                e.printStackTrace();
            }
        }
    }

    private IEditorPart getNextEditor(IWorkbenchPage activePage)
    {
        IEditorReference[] editorReferences = activePage.getEditorReferences();
        if (editorReferences != null && editorReferences.length > 0)
        {
            IEditorReference nextEditorReference = getNextEditorReference(activePage.getActivePart(), editorReferences);
            return nextEditorReference != null ? nextEditorReference.getEditor(true) : null;
        }
        return null;
    }

    /**
     * Returns the active part's reference if it appears among the editors; otherwise the last
     * multi-page flow editor in the array, or null. Example: references [text, multiA, multiB]
     * with a view active yield multiB.
     */
    private IEditorReference getNextEditorReference(IWorkbenchPart activePart, IEditorReference[] editorReferences)
    {
        IEditorReference targetEditorReference = null;
        for (IEditorReference editorReference : editorReferences)
        {
            // getPart(false) does not restore editors, so unrestored entries give null and never
            // match.
            IWorkbenchPart editorPart = editorReference.getPart(false);
            if (editorPart == activePart)
            {
                targetEditorReference = editorReference;
                break;
            }
            if (editorPart instanceof MultiPageMessageFlowEditor)
            {
                targetEditorReference = editorReference;
            }
        }
        return targetEditorReference;
    }

    private MessageFlowEditor getFlowEditorFromActivePage(IWorkbenchPart part)
    {
        if (part instanceof MessageFlowEditor)
        {
            return (MessageFlowEditor) part;
        }
        else if (part instanceof MultiPageMessageFlowEditor)
        {
            MultiPageMessageFlowEditor multiPageMessageFlowEditor = (MultiPageMessageFlowEditor) part;
            // Returns the flow editor whatever tab is shown; the caller has already checked that
            // the flow tab is active.
            return multiPageMessageFlowEditor.getFlowEditor();
        }
        return null;
    }

    @Override
    public void dispose()
    {
        eventBusHelper.unregister();
        if (multiPageMessageFlowEditor != null)
        {
            // Detach from the tracked editor so it no longer calls back into a disposed view.
            multiPageMessageFlowEditor.removePageChangedListener(pageChangedListener);
        }
        multiPageMessageFlowEditor = null;
        super.dispose();
    }

    public ISearchHandler getSearchHandler() {
        return searchHandler;
    }

    public void setSearchHandler(ISearchHandler searchHandler) {
        this.searchHandler = searchHandler;
    }
    
    
    public void dispatchFindAndReplaceEvent() {
    	if (getSearchHandler() != null) {
    		getSearchHandler().handleSearch();
    	} else {
    		Optional<PalettePage> palettePage = getPalettePage();
    		if (palettePage.isPresent()) {
    			palettePage.get().focusSearchBox();
    		}
    	}
    }

    public boolean isRuntimeChanged()
    {
        return runtimeChanged;
    }

    public void setRuntimeChanged(boolean runtimeChanged)
    {
        this.runtimeChanged = runtimeChanged;
    }
}
