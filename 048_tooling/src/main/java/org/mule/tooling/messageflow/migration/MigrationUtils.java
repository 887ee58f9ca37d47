/*
 * Swaps an editor input that points at an mflow file for an input on a project file with the same
 * base name, returning the given input unchanged otherwise. The project is walked with a resource
 * visitor, and the first matching file it reports is recorded in an object holder shared with the
 * anonymous visitor. A traversal error is logged and the caller gets the original input back.
 */
package org.mule.tooling.messageflow.migration;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.part.FileEditorInput;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.io.MuleResourceUtils;
import org.mule.tooling.core.utils.MuleProjectResourceVisitor;
import org.mule.tooling.model.messageflow.util.ObjectHolder;

public final class MigrationUtils
{

	/**
	 * Compared without a leading dot, which is the form the input path's file extension comparison
	 * uses.
	 */
	private final static String MFLOW_EXTENSION = "mflow";

	private MigrationUtils()
	{
	}

	/*
	 * If the file editor input is an mflow file, return an input for the first project file with the same name
	 * (without extension); otherwise return the given input.
	 */
	public static IFileEditorInput getCorrectInputForEditor(final IFileEditorInput input)
	{
		// A holder because the anonymous visitor can only capture final locals; it stays empty
		// unless a match is found.
		final ObjectHolder<IFileEditorInput> iFileEditorInput = new ObjectHolder<IFileEditorInput>();
		if (input instanceof FileEditorInput)
		{

			FileEditorInput fileEditorInput = (FileEditorInput) input;
			if (fileEditorInput.getPath().getFileExtension().equals(MFLOW_EXTENSION))
			{

				IProject project = fileEditorInput.getFile().getProject();
				try
				{

					project.accept(new MuleProjectResourceVisitor()
					{

						@Override
						public void visitFile(IFile resource)
						{
							String resourceNameWithoutExtension = MuleResourceUtils.getCleanFileName(resource);
							String inputFileNameWithoutExtension = MuleResourceUtils.getCleanFileName(fileEditorInput.getFile());
							
							// The null check keeps the first match; traversal continues but later
							// matches are ignored.
							if (resourceNameWithoutExtension.equals(inputFileNameWithoutExtension) && iFileEditorInput.get() == null)
							{
								iFileEditorInput.set(new FileEditorInput(resource));
							}
						}
					});
				}
				catch (CoreException e)
				{
					MuleCorePlugin.logError("Error traversing project files", e);
				}

			}

		}
		// No match, a non-mflow input, or a CoreException during traversal all end here with the
		// original input.
		return iFileEditorInput.get() != null ? iFileEditorInput.get() : input;

	}

}
