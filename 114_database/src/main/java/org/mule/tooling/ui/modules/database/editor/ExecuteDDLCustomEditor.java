/*
 * Custom editor for a DDL execution step that offers a single way to enter the statement: a
 * dynamic-query editor. It fills the statementEditors array inherited from
 * StatementTypeCustomEditor with one DynamicStatementEditor on the stacking composite. That editor
 * gets autocomplete settings that name this editor.
 */
package org.mule.tooling.ui.modules.database.editor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.mule.tooling.core.utils.IObjectRef;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.ui.modules.core.autocomplete.mel.AutocompleteConfiguration;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.AttributesPropertyPage;
import org.mule.tooling.ui.modules.core.widgets.IForceSave;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeGroup;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;

public class ExecuteDDLCustomEditor extends StatementTypeCustomEditor implements IForceSave {

	public ExecuteDDLCustomEditor(AttributesPropertyPage parentPage, AttributeHelper helper,
			AttributeGroup attributeGroup, Composite groupComposite) {
		super(parentPage, helper, attributeGroup, groupComposite);
	}

	@Override
	protected void createStatementEditors() {
		final AttributesPropertyPage parentPage = getParentPage();
		final IMessageFlowNode node = parentPage.getMessageFlowNode();
		final AttributeContext context = parentPage.getContext();
		// Captures node and context as finals and builds a fresh configuration on each get,
		// passing this editor as the last argument.
		IObjectRef<AutocompleteConfiguration> params = new IObjectRef<AutocompleteConfiguration>() {
			@Override
			public AutocompleteConfiguration get() {
				return new AutocompleteConfiguration(node, context.getMuleConfiguration(), context.getProject(), ExecuteDDLCustomEditor.this);
			}
		};

		// The array is sized by getNumberOfEditors, so raising that count without filling the new
		// slots leaves them null.
		statementEditors = new IStatementEditor[getNumberOfEditors()];
		statementEditors[0] = new DynamicStatementEditor(params, getStackingComposite(), SWT.NONE);
	}

	@Override
	protected int getNumberOfEditors() {
		return 1;
	}
}
