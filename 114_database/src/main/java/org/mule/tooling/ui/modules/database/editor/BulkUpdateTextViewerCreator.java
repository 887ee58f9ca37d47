/*
 * Builds the text viewer for a bulk-update statement: a DbStatementViewer that scrolls vertically,
 * wraps, and takes multiple lines. Its autocomplete settings come from the node and the attribute
 * context.
 */
package org.mule.tooling.ui.modules.database.editor;

import org.eclipse.jface.text.TextViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.mule.tooling.core.utils.IObjectRef;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.ui.modules.core.autocomplete.mel.AutocompleteConfiguration;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.editors.TextViewerCreator;
import org.mule.tooling.ui.modules.database.editor.viewer.DbStatementViewer;

public class BulkUpdateTextViewerCreator implements TextViewerCreator {
	@Override
	public TextViewer create(Composite parentComposite, final IMessageFlowNode node, final AttributeContext context) {
		// get builds a new configuration on every call, so it uses the context's configuration and
		// project as they are when autocomplete asks. The last argument is null, whereas
		// ExecuteDDLCustomEditor passes itself there.
		IObjectRef<AutocompleteConfiguration> params = new IObjectRef<AutocompleteConfiguration>() {
			@Override
			public AutocompleteConfiguration get() {
				return new AutocompleteConfiguration(node, context.getMuleConfiguration(), context.getProject(), null);
			}
		};
		DbStatementViewer viewer = new DbStatementViewer(parentComposite, params , SWT.V_SCROLL|SWT.WRAP|SWT.MULTI );
		return viewer;
	}

}
