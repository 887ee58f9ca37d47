/*
 * Opens the library dialog for WSDL entries without blocking, then hands the chosen WSDL URL to a
 * callback once the dialog's shell is disposed. execute returns at once, and the result arrives
 * only through the callback, as "" when the dialog has no URL.
 */
package org.mule.tooling.webservice.consumer.editor.global;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Shell;
import org.mule.tooling.utils.lang.CallableWithArgument;
import org.mule.tooling.templatesrepo.TemplatesRepository;
import org.mule.tooling.templatesrepo.utils.StudioInfoUtils;
import org.mule.tooling.templatesrepo.views.LibraryDialog;

public class FromLibraryWsdlLocator
{

    private Shell parentShell;

    public FromLibraryWsdlLocator(final Shell shell)
    {
        parentShell = shell;
    }

    public void execute(final CallableWithArgument<String, Void, RuntimeException> callback)
    {
        final LibraryDialog libraryDialog = new LibraryDialog(parentShell, StudioInfoUtils.getStudioInfoString("wsdl"), TemplatesRepository.getInstance().getRepositoryUrl());
        // With blocking off, open() returns immediately, so the URL cannot be read after it; the
        // dispose listener is the only place the result is delivered.
        libraryDialog.setBlockOnOpen(false);
        libraryDialog.open();
        libraryDialog.getShell().addDisposeListener(new DisposeListener()
        {

            @Override
            public void widgetDisposed(final DisposeEvent e)
            {
                libraryDialog.getShell().close();
                callback.call(libraryDialog.getWsdlUrl() != null ? libraryDialog.getWsdlUrl() : "");
            }
        });
    }

}
