/*
 * Quick outline popup for the message flow editor on the active workbench page. Each call to
 * getTreeViewerInput builds a new tree from that page's Mule configuration using
 * VisibleMuleTreeBuilderVisitor. Whatever element is chosen, the editor handed back is the active
 * page's flow editor.
 */
package org.mule.tooling.messageflow.outline;

import java.util.Optional;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.mule.tooling.messageflow.editor.MessageFlowEditor;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.util.IMessageProcessorNode;
import org.mule.tooling.model.messageflow.util.TreeMuleConfiguration;
import org.mule.tooling.model.messageflow.util.TreeMuleConfigurationGenerator;

public class OutlinePopupDialog extends
		AbstractOutlinePopupDialog {

	protected TreeViewer treeViewer;

	public OutlinePopupDialog(Shell parent, int shellStyle,
			boolean takeFocusOnOpen, boolean persistSize,
			boolean persistLocation, boolean showDialogMenu,
			boolean showPersistActions, String titleText, String infoText) {
		super(parent, shellStyle, takeFocusOnOpen, persistSize,
				persistLocation, showDialogMenu, showPersistActions, titleText,
				infoText);
	}


	/**
	 * Default settings: resizable, takes focus when opened, keeps its size but not its location,
	 * shows the dialog menu and persist actions, and has no title or info text.
	 */
	public OutlinePopupDialog(Shell parent) {
		this(parent, SWT.RESIZE, true, true, false, true, true, null, null);
	}

	@Override
	protected Optional<MessageFlowEditor> getAndOpenFlowEditorForElement(
			IMessageProcessorNode<?> element) {
		// The element is ignored. This needs the active page to hold a flow editor, because
		// Optional.of rejects null.
		return Optional.of(MessageFlowUtils.getFlowEditorFromActivePage());
	}

	@Override
	protected Object getTreeViewerInput() {
		// A new generator and tree on every call, so the popup reflects the configuration's
		// current state each time it asks for input.
		TreeMuleConfigurationGenerator treeGenerator = new TreeMuleConfigurationGenerator();
		MuleConfiguration muleConfiguration = MessageFlowUtils.getMuleConfigFromActivePage();
		TreeMuleConfiguration generateTreeConfiguration = treeGenerator
				.generateTreeConfiguration(muleConfiguration,
						new VisibleMuleTreeBuilderVisitor());
		return generateTreeConfiguration;
	}
}
