/*
 * Builds the two statement editors offered for a global statement configuration: a parameterized
 * editor with template parameters, and a dynamic editor. Both share one autocomplete configuration
 * reference that captures the page's message flow node and attribute context. The editor array is
 * sized by getNumberOfEditors, so that count and the number of editors created here must match.
 */
package org.mule.tooling.ui.modules.database.editor;

import org.eclipse.swt.widgets.Composite;
import org.mule.tooling.core.utils.IObjectRef;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.ui.modules.core.autocomplete.mel.AutocompleteConfiguration;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.AttributesPropertyPage;
import org.mule.tooling.ui.modules.core.widgets.IForceSave;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeGroup;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;

public class GlobalStatementTypeCustomEditor extends StatementTypeCustomEditor implements IForceSave {

	public GlobalStatementTypeCustomEditor(AttributesPropertyPage parentPage, AttributeHelper helper,
			AttributeGroup attributeGroup, Composite groupComposite) {

		super(parentPage, helper, attributeGroup, groupComposite);
	}

	@Override
	protected void createStatementEditors() {
		AttributesPropertyPage parentPage = getParentPage();
		final IMessageFlowNode node = parentPage.getMessageFlowNode();
		final AttributeContext context = parentPage.getContext();

		// Each get() builds a new configuration, reading the context's configuration and project
		// at call time rather than at setup. It passes this editor as the IForceSave callback.
		IObjectRef<AutocompleteConfiguration> params = new IObjectRef<AutocompleteConfiguration>() {

			@Override
			public AutocompleteConfiguration get() {
				return new AutocompleteConfiguration(node, context.getMuleConfiguration(), context.getProject(),
						GlobalStatementTypeCustomEditor.this);
			}
		};

		// getNumberOfEditors returns 2 here. Creating a third editor without raising that count
		// would throw ArrayIndexOutOfBoundsException at index 2.
		statementEditors = new IStatementEditor[getNumberOfEditors()];
		int index = 0;
		statementEditors[index++] = new GlobalParameterizedStatementEditor(getAttributeGroup(), context, getHelper(),
				params, getStackingComposite(), 0);
		statementEditors[index++] = new DynamicStatementEditor(params, getStackingComposite(), 0);
	}

	@Override
	protected int getNumberOfEditors() {
		return 2;
	}
}
