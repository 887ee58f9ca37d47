/*
 * Statement-type editor for stored procedure calls: it keeps the parameterized/dynamic/template
 * combo and stacking behaviour of StatementTypeCustomEditor but puts stored-procedure editors in
 * the first two slots and reuses the template statement editor in the third.
 */
package org.mule.tooling.ui.modules.database.editor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.mule.tooling.core.utils.IObjectRef;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.ui.modules.core.autocomplete.mel.AutocompleteConfiguration;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.AttributesPropertyPage;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeGroup;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;

public class StoredProcedureCustomEditor extends StatementTypeCustomEditor {

	public StoredProcedureCustomEditor(AttributesPropertyPage parentPage, AttributeHelper attributeHelper, AttributeGroup attibuteGroup, Composite groupComposite) {
		super(parentPage, attributeHelper, attibuteGroup, groupComposite);
	}
	
	/**
	 * Runs during the parent's createControl, after the stacking composite exists. Slot order must
	 * stay parameterized, dynamic, template, because the parent's change handler selects editors
	 * by those fixed indexes.
	 */
	@Override
	protected void createStatementEditors() {
		final AttributesPropertyPage parentPage = getParentPage();
		final IMessageFlowNode node = parentPage.getMessageFlowNode();
		final AttributeContext context = parentPage.getContext();

		IObjectRef<AutocompleteConfiguration> params = new IObjectRef<AutocompleteConfiguration>() {
			@Override
			public AutocompleteConfiguration get() {
				// Each call builds a fresh configuration from the context's current Mule
				// configuration and project, with this editor passed as the owner.
				return new AutocompleteConfiguration(node, context.getMuleConfiguration(), context.getProject(), StoredProcedureCustomEditor.this);
			}
		};

		// Filled locally and handed over through setStatementEditors so the parent's field holds
		// the finished array.
		IStatementEditor[] statementEditors = new IStatementEditor[getNumberOfEditors()];

		statementEditors[0] = new ParameterizedStoredProcedureEditor(params, getStackingComposite(), SWT.NONE);
		statementEditors[1] = new DynamicStoredProcedureEditor(params, getStackingComposite(), SWT.NONE);
		statementEditors[2] = new TemplateStatementEditor(params, context, getStackingComposite(), SWT.NONE);
		
		setStatementEditors(statementEditors);
	}

	@Override
	protected int getNumberOfEditors() {
		return 3;
	}
}
