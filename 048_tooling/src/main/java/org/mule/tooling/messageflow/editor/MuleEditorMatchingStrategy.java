/*
 * Decides whether an editor that is already open can be reused for a new input. It matches when
 * both inputs are workspace files that exist and are the same file. It also matches when one is a
 * config file and the other is a message flow that belongs to the same config. Any other pair, an
 * input that is not a file, or an editor input that fails to load gives false.
 */
package org.mule.tooling.messageflow.editor;

import org.eclipse.core.resources.IFile;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorMatchingStrategy;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PartInitException;
import org.mule.tooling.core.io.MuleResourceUtils;

public class MuleEditorMatchingStrategy implements IEditorMatchingStrategy {

	public boolean matches(IEditorReference editorRef, IEditorInput input) {
		try {
			IEditorInput editorRefInput = editorRef.getEditorInput();
			if (input == null || !(input instanceof IFileEditorInput) || !(editorRefInput instanceof IFileEditorInput)) {
				return false;
			}
			IFileEditorInput fileEditorInput = (IFileEditorInput) input;
			IFileEditorInput editorInput = (IFileEditorInput) editorRefInput;
			IFile file = fileEditorInput.getFile();
			IFile editorFile = editorInput.getFile();
			// A file that has been deleted never matches, even when it is the file the editor
			// already shows.
			if (!file.exists() || !editorFile.exists()) {
				return false;
			}

			// Same file open on the same editor
			if (MuleResourceUtils.isSameFile(file, editorFile)) {
				return true;
			}

			// Open message flow from an editor opened from a config file or vice versa
			IFile configFile = null;
			IFile flowFile = null;
			if (MuleResourceUtils.isConfigFile(file) && MuleResourceUtils.isMessageFlow(editorFile)) {
				configFile = file;
				flowFile = editorFile;
			} else if (MuleResourceUtils.isMessageFlow(file) && MuleResourceUtils.isConfigFile(editorFile)) {
				configFile = editorFile;
				flowFile = file;
			} else {
				return false;
			}
			// Both files are always set by the time this runs, because the else branch returns
			// early, so the result depends only on belongToSameConfig.
			if (configFile != null && flowFile != null && MuleResourceUtils.belongToSameConfig(flowFile, configFile)) {
				return true;
			}
		} catch (PartInitException e) {
			// A failure to restore the editor's input is printed and then falls through to false,
			// so a new editor is opened.
			e.printStackTrace();
		}
		return false;
	}

}
