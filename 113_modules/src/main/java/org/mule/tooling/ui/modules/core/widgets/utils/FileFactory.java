/*
 * Opens an SWT file-open dialog on the active shell and returns the chosen path, or null if the
 * user cancels. When the attribute context has a project, the dialog starts in that project's root
 * folder, and extension patterns given at construction limit which files are listed.
 */
package org.mule.tooling.ui.modules.core.widgets.utils;

import java.util.Optional;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.IValueFactory;

public class FileFactory implements IValueFactory {

	/**
	 * Empty means no extension filter is set; the one-argument constructor also ends up empty when
	 * given a null array.
	 */
	private final Optional<String[]> extensions;

	public FileFactory() {
		this.extensions = Optional.empty();
	}

	public FileFactory(String[] extensions) {
		this.extensions = Optional.ofNullable(extensions);
	}

	@Override
	public Object getValue(AttributeContext context) {
		FileDialog dialog = new FileDialog(Display.getCurrent().getActiveShell(), SWT.OPEN);
		final IMuleProject project = context.getProject();
		if (project != null){

			final String fullPath = CoreUtils.getProjectRootFile(project).getAbsolutePath();
			dialog.setFilterPath(fullPath);
		}
		this.extensions.ifPresent(dialog::setFilterExtensions);
		return dialog.open();
	}

	@Override
	public String getName() {
		return "File chooser";
	}

}
