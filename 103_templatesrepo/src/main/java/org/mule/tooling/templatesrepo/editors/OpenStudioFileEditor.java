/*
 * An editor that never shows content and only triggers a project import. init sets the site and
 * input and adapts the input to a FileStoreEditorInput. If that works, it turns the URI into a
 * local File and schedules a UiMuleProjectImportJob for it. createPartControl then schedules a UI
 * job that closes this editor without saving, so the part disappears whether or not an import
 * started. The save methods do nothing because the editor is never dirty.
 */
package org.mule.tooling.templatesrepo.editors;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.URIUtil;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.FileStoreEditorInput;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.progress.UIJob;

/**
 * This class handles the opening of an anypoint studio file in the editor area.
 */
public class OpenStudioFileEditor extends EditorPart {


    public static final String ID = "org.mule.tooling.templates.editors.openstudiofileeditor";
    protected IFile file;
    protected FileEditorInput input;

    @Override
    public void doSave(IProgressMonitor monitor) {
    }

    @Override
    public void doSaveAs() {
    }

    @Override
    public void init(IEditorSite site, IEditorInput input) throws PartInitException {
        this.setSite(site);
        // The site and input are set before the adapter check, so the part is initialised even
        // when no import happens.
        this.setInput(input);

        final FileStoreEditorInput fileStoreEditorInput = (FileStoreEditorInput) input.getAdapter(FileStoreEditorInput.class);
        if (fileStoreEditorInput == null) {
            // An input that does not adapt to a file store starts no import, but the editor still
            // closes itself later.
            return;
        }

        final File zipFile = URIUtil.toFile(fileStoreEditorInput.getURI());
        UiMuleProjectImportJob uiMuleProjectImportJob = new UiMuleProjectImportJob(zipFile, "", false);
        uiMuleProjectImportJob.schedule();
    }

    @Override
    public boolean isDirty() {
        // This always returns false, which keeps the empty save methods and the close with
        // save=false consistent.
        return false;
    }

    @Override
    public boolean isSaveAsAllowed() {
        return false;
    }

    @Override
    public void createPartControl(Composite parent) {
        new UIJob("Close Open in Studio Editor") {

            @Override
            public IStatus runInUIThread(IProgressMonitor monitor) {
                // The close is deferred to a UI-thread job so that the part finishes being created
                // before it is closed.
                getSite().getPage().closeEditor(OpenStudioFileEditor.this, false);
                return Status.OK_STATUS;
            }
        }.schedule();
    }

    @Override
    public void setFocus() {
    }
}
