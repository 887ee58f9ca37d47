/*
 * Toggles line comments in an embedded editor. run checks every selected line: if each non-blank
 * line starts with one of the prefixes, it asks the viewer to strip them, and otherwise to add
 * them. The edit itself is done by the viewer's text operations. configure swaps in another
 * viewer, takes that viewer's prefixes when its configuration supplies some, and enables the
 * action only when the viewer can add prefixes.
 */
package org.mule.tooling.dfl.ui.embedded.editor.actions;

import java.util.ResourceBundle;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.TextUtilities;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.ui.texteditor.ResourceAction;

/**
 * Comments out the selected lines of an embedded DataWeave editor, or removes the comment prefix when every selected
 * line already has it. The prefixes are the ones the viewer's configuration gives for the document's content type
 * ({@code //} when it gives none).
 */
public class DFLToggleCommentAction extends ResourceAction {

	private ISourceViewer viewer;
	/**
	 * This default is used until configure finds a non-empty prefix array.
	 */
	private String[] prefixes = { "//" };

	public DFLToggleCommentAction(ResourceBundle bundle, String prefix, ISourceViewer viewer) {
		super(bundle, prefix);
		this.viewer = viewer;
	}

	public void configure(ISourceViewer sourceViewer, SourceViewerConfiguration configuration) {
		this.viewer = sourceViewer;
		// Prefixes are only looked up for the default content type.
		String[] configured = configuration.getDefaultPrefixes(sourceViewer, IDocument.DEFAULT_CONTENT_TYPE);
		if (configured != null && configured.length > 0) {
			prefixes = configured;
		}
		// The viewer has to implement ITextOperationTarget, or this cast throws.
		setEnabled(((ITextOperationTarget) sourceViewer).canDoOperation(ITextOperationTarget.PREFIX));
	}

	@Override
	public void run() {
		if (viewer == null || viewer.getDocument() == null) {
			return;
		}
		ITextOperationTarget target = (ITextOperationTarget) viewer;
		// The selection is cast to a text selection, and its lines decide between stripping and
		// adding prefixes.
		int operation = isCommented((ITextSelection) viewer.getSelectionProvider().getSelection(), viewer.getDocument())
				? ITextOperationTarget.STRIP_PREFIX : ITextOperationTarget.PREFIX;
		if (target.canDoOperation(operation)) {
			target.doOperation(operation);
		}
	}

	private boolean isCommented(ITextSelection selection, IDocument document) {
		try {
			for (int line = selection.getStartLine(); line <= selection.getEndLine(); line++) {
				String text = document.get(document.getLineOffset(line), document.getLineLength(line)).trim();
				// Lines are trimmed first, so an indented "  // x" counts as commented. Blank
				// lines are skipped, which means an all-blank selection counts as commented and
				// gets stripped.
				if (!text.isEmpty() && TextUtilities.startsWith(prefixes, text) < 0) {
					return false;
				}
			}
			return true;
		} catch (BadLocationException e) {
			// When an offset cannot be resolved, the selection counts as uncommented and prefixes
			// are added.
			return false;
		}
	}
}
