/*
 * Edits a statement that refers to a global template query by name, along with a table of input
 * parameters that has a JDBC type column. The constructor builds a one-column grid holding a
 * global reference picker limited to template-query elements, then the parameter table.
 * loadStatement fills both from the node's property collections and saveStatement writes them
 * back. StatementTypeCustomEditor uses it as its template option and decides whether it saves or
 * removes this statement.
 */
package org.mule.tooling.ui.modules.database.editor;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.mule.tooling.core.utils.IObjectRef;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;
import org.mule.tooling.ui.modules.core.autocomplete.mel.AutocompleteConfiguration;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.editors.GlobalRefEditor;
import org.mule.tooling.ui.modules.core.widgets.meta.GlobalRefAttributeHelper;

public class TemplateStatementEditor extends BaseStatementEditor {

	public static final String TEMPLATE_QUERY_REF_ATTR_NAME = "name";
	/**
	 * Key of the property collection that holds the template reference; used by both load and
	 * save.
	 */
	public static final String CHILD_ELEMENT_NAME = "@http://www.garletia.org/schema/mule/db/template-query-ref";
	public static final String IN_PARAM_CHILD_EL_NAME = "@http://www.garletia.org/schema/mule/db/in-param";

	private AttributeContext context;

	private GlobalRefEditor globalRefEditor;

	protected ParametersTable inParamTable;

	@SuppressWarnings("unused")
	private IObjectRef<AutocompleteConfiguration> params;

	public TemplateStatementEditor(IObjectRef<AutocompleteConfiguration> params, AttributeContext context,
			Composite parent, int style) {
		super(parent, style);

		this.context = context;
		this.params = params;

		// The layout is set before the children are created so the reference row and table stack
		// vertically.
		GridLayoutFactory.fillDefaults().numColumns(1).applyTo(this);

		createFromTemplateControls();
	}

	@Override
	public String getStatement() {
		// A template statement has no inline text, so this is always empty.
		return "";
	}

	protected void createFromTemplateControls() {
		final Composite refComposite = new Composite(this, SWT.NONE);

		GridLayoutFactory.fillDefaults().numColumns(4).equalWidth(false).applyTo(refComposite);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(refComposite);

		// Create attribute
		GlobalRefAttributeHelper globalRefAttribute = new GlobalRefAttributeHelper(TEMPLATE_QUERY_REF_ATTR_NAME,
				String.class, true);
		globalRefAttribute.setCaption("Template query reference");
		globalRefAttribute.setRequiredType("http://www.garletia.org/schema/mule/db/template-query");

		globalRefEditor = new GlobalRefEditor(context, globalRefAttribute, refComposite);

		// The parameter table is placed below the reference row, and TypeColumnCreator adds its
		// JDBC type column.
		inParamTable = new ParametersTable(this, false, new TypeColumnCreator());
	}

	@Override
	public void saveStatement(IMessageFlowNode node, PropertyCollectionMap props) {
		// A fresh map is used on each save, so the child collection holds only what the reference
		// picker writes.
		PropertyCollectionMap templateProperties = new PropertyCollectionMap();

		globalRefEditor.saveTo(node, templateProperties);

		// The reference is stored as a child collection under the element name with ";0" appended.
		props.addPropertyCollection(getChildElementName() + ";0", templateProperties);

		// Input parameters go straight into props, not into the template child collection.
		inParamTable.saveTo(props);
	}

	@Override
	public String getChildElementName() {
		return CHILD_ELEMENT_NAME;
	}

	@Override
	public StatementType getStatementType() {
		return StatementType.TEMPLATE;
	}

	@Override
	public void loadStatement(IMessageFlowNode node, PropertyCollectionMap props) {
		// A null key means no template reference exists, and the picker is left unchanged.
		String key = PropertiesUtils.findCollectionKey(props, getChildElementName());

		if (key != null) {
			final PropertyCollectionMap statementProps = (PropertyCollectionMap) props.getPropertyCollections()
					.get(key);
			globalRefEditor.loadFrom(node, statementProps);
		}

		// Runs even when there is no template reference, so the parameter table always reflects
		// the current props.
		this.inParamTable.setInput(props, IN_PARAM_CHILD_EL_NAME);
	}

	protected GlobalRefEditor getGlobalRefEditor() {
		return globalRefEditor;
	}

	protected ParametersTable getInParamTable() {
		return inParamTable;
	}

	public void setGlobalRefEditor(GlobalRefEditor globalRefEditor) {
		this.globalRefEditor = globalRefEditor;
	}

	public AttributeContext getContext() {
		return context;
	}

	public void setInParamTable(ParametersTable inParamTable) {
		this.inParamTable = inParamTable;
	}
}
