/*
 * Opens the template library dialog without blocking and delivers the chosen RAML URL later
 * through a callback instead of a return value.
 */
package org.mule.tooling.rest.consumer.editor.global.raml;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Shell;
import org.mule.tooling.core.utils.CallableWithArgument;
import org.mule.tooling.templatesrepo.TemplatesRepository;
import org.mule.tooling.templatesrepo.utils.StudioInfoUtils;
import org.mule.tooling.templatesrepo.views.LibraryDialog;

public class FromLibraryRamlLocator {

	private Shell parentShell;

	public FromLibraryRamlLocator(Shell parentShell) {
		this.parentShell = parentShell;
	}

	public void execute(final CallableWithArgument<String, Void> callback) {
		final LibraryDialog libraryDialog = new LibraryDialog(parentShell, StudioInfoUtils.getStudioInfoString("api"),
				TemplatesRepository.getInstance().getRepositoryUrl());
		// Because the open call returns at once, the result can only be read when the dialog's
		// shell is disposed. The listener is attached after open, which creates that shell.
		libraryDialog.setBlockOnOpen(false);
		libraryDialog.open();
		libraryDialog.getShell().addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				libraryDialog.getShell().close();
				// The callback always receives a string: the selected RAML URL, or an empty string
				// when none was chosen.
				callback.call(libraryDialog.getRamlUrl() != null ? libraryDialog.getRamlUrl() : "");
			}
		});
	}
}
