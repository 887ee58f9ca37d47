package org.mule.tooling.ui.modules.core.pattern.choice;

import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.IContentProposalListener2;
import org.eclipse.jface.fieldassist.IContentProposalProvider;
import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Composite;

/**
 * Text cell editor that offers the proposals of a provider as it is typed: on Ctrl+Space and on
 * each of the activation characters. While the proposal popup is open, focus moving into it and
 * the keys that pick a proposal do not end the edit.
 */
public class ContentAssistFieldCellEditor extends TextCellEditor {

	private final ContentProposalAdapter proposalAdapter;
	private boolean popupOpen;

	public ContentAssistFieldCellEditor(Composite parent, char[] activationChars, IContentProposalProvider proposalProvider) {
		super(parent);
		proposalAdapter = new ContentProposalAdapter(text, new TextContentAdapter(), proposalProvider,
				KeyStroke.getInstance(SWT.CTRL, SWT.SPACE), activationChars);
		proposalAdapter.setProposalAcceptanceStyle(ContentProposalAdapter.PROPOSAL_INSERT);
		proposalAdapter.addContentProposalListener(new IContentProposalListener2() {

			@Override
			public void proposalPopupOpened(ContentProposalAdapter adapter) {
				popupOpen = true;
			}

			@Override
			public void proposalPopupClosed(ContentProposalAdapter adapter) {
				popupOpen = false;
			}
		});
	}

	@Override
	protected void focusLost() {
		if (!popupOpen) {
			super.focusLost();
		}
	}

	@Override
	protected boolean dependsOnExternalFocusListener() {
		return false;
	}

	@Override
	protected void keyReleaseOccured(KeyEvent keyEvent) {
		if (!popupOpen) {
			super.keyReleaseOccured(keyEvent);
		}
	}
}
