/*
 * Editor for a template's parameterized query with named parameters, where the query comes from
 * inline text or from a file. Two radio buttons choose the source, and each one enables its own
 * input while selected: the text viewer for the statement button and a location field for the file
 * button. Saving writes one collection holding "text" or "file", depending on the selected button,
 * and then the template input parameters from the table. Loading chooses the text source when the
 * stored text is not blank and the file source otherwise.
 */
package org.mule.tooling.ui.modules.database.editor;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.mule.tooling.core.utils.IObjectRef;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;
import org.mule.tooling.ui.modules.core.autocomplete.mel.AutocompleteConfiguration;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.editors.StringFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeGroup;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.creators.AttributeReader;
import org.mule.tooling.ui.modules.core.widgets.utils.FileFactory;
import org.mule.tooling.ui.modules.database.editor.viewer.DbStatementViewer;

public class GlobalParameterizedStatementEditor extends BaseStatementEditor {
	private DbStatementViewer dbStatementViewer;

	public static final String CHILD_ELEMENT_NAME = "@http://www.garletia.org/schema/mule/db/template-parameterized-query";

	private final IObjectRef<AutocompleteConfiguration> configParams;

	private AttributeContext context;
	private AttributeHelper attributeHelper;
	private AttributeGroup attributeGroup;
	private StringFieldEditor fileChooserEditor;
	private Button fromFileRadioBtn;
	private Button statementRadioBtn;
	private ParametersTable parametersTable;

	public GlobalParameterizedStatementEditor(AttributeGroup attributeGroup, AttributeContext context, AttributeHelper attributeHelper, IObjectRef<AutocompleteConfiguration> configParams, Composite parent, int style) {
		super(parent, style);
		this.configParams = configParams;

		this.context = context;
		this.attributeHelper = attributeHelper;
		this.attributeGroup = attributeGroup;

		createParameterizedStatementControls();
	}

	private void createParameterizedStatementControls() {
		Composite parentComposite = this;

		// Unlike the dynamic editors, which use swtDefaults, fillDefaults gives zero spacing
		// defaults here too.
		GridLayoutFactory.fillDefaults().numColumns(1).equalWidth(false).extendedMargins(0, 0, 0, 0).applyTo(parentComposite);
		statementRadioBtn = new Button(parentComposite, SWT.RADIO);
		statementRadioBtn.setText(PARAMETERIZED_TEMPLATE_QUERY_LABEL);
		// The text source starts selected, which is why the file editor is disabled further down.
		statementRadioBtn.setSelection(true);
		statementRadioBtn.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// SWT sends selection events to both the newly selected and the deselected radio,
				// so reading getSelection both enables and disables the viewer.
				boolean isSelected = ((Button) e.getSource()).getSelection();
				dbStatementViewer.setEnabled(isSelected);

			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		Composite statementComposite = new Composite(parentComposite, SWT.NONE);

		GridLayoutFactory.fillDefaults().numColumns(1).equalWidth(false).extendedMargins(25, 0, 0, 0).applyTo(statementComposite);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).applyTo(statementComposite);
		dbStatementViewer = DbStatementViewer.createDefault(this, configParams);

		fromFileRadioBtn = new Button(parentComposite, SWT.RADIO);
		fromFileRadioBtn.setText("From file:");
		fromFileRadioBtn.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Same pattern as the statement button: picking the text source fires this with
				// false and disables the location field.
				boolean isSelected = ((Button) e.getSource()).getSelection();
				fileChooserEditor.setEnabled(isSelected);

			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		// Describes the "file" attribute edited by fileChooserEditor; saveStatement stores the
		// location under the same "file" name.
		AttributeHelper fileHelper = new AttributeHelper("file", String.class, false);
		fileHelper.setCaption("Location");
		fileHelper.setDescription("");
		fileHelper.setValueFactory(new FileFactory());
		fileHelper.setImage(AttributeReader.fileAtr);
		fileHelper.setRequiredPropertyId("fromFile");

		Composite fileChooserComposite = new Composite(parentComposite, SWT.NONE);
		// Three columns for the field editor's parts, indented by 25 so the field sits under its
		// radio button.
		GridLayoutFactory.fillDefaults().numColumns(3).equalWidth(false).extendedMargins(25, 0, 0, 0).applyTo(fileChooserComposite);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).applyTo(fileChooserComposite);
		fileChooserEditor = new StringFieldEditor(context, fileHelper, fileChooserComposite, null);
		// Starts disabled to match the statement radio being selected by default.
		fileChooserEditor.setEnabled(false);

		parametersTable = new GlobalTemplateParametersTable(parentComposite);
		// A hint of -1 is SWT.DEFAULT, so the table takes its natural size while filling the
		// width.
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false).hint(-1, -1).applyTo(parametersTable);

	}

	@Override
	public String getStatement() {
		return dbStatementViewer.getText();
	}

	@Override
	public String getChildElementName() {
		return CHILD_ELEMENT_NAME;
	}

	@Override
	public void saveStatement(IMessageFlowNode node, PropertyCollectionMap props) {

		PropertyCollectionMap propsToSave = new PropertyCollectionMap();
		// The two buttons are checked separately; with one radio selected, the collection holds
		// either "file" or "text".
		if (fromFileRadioBtn.getSelection()) {
			propsToSave.addProperty("file", fileChooserEditor.getValue());
		}
		if (statementRadioBtn.getSelection()) {
			propsToSave.addProperty("text", getStatement().trim());
		}
		// Written even if neither property was added, so an empty statement collection is still
		// stored under ";0".
		props.addPropertyCollection(getChildElementName() + ";0", propsToSave);

		// Parameters are saved after the statement collection and alongside it in the same props.
		parametersTable.saveTo(props);
	}

	@Override
	public void loadStatement(IMessageFlowNode node, PropertyCollectionMap props) {
		String collectionKey = PropertiesUtils.findCollectionKey(props, getChildElementName());
		if (collectionKey != null) {
			PropertyCollectionMap statementProps = (PropertyCollectionMap) props.getPropertyCollections().get(collectionKey);
			// A missing "text" reads as empty, and the value is trimmed before the blank check.
			String statementTxt = statementProps.getProperty("text", "").trim();
			// Whitespace-only text counts as absent. For example, "   " gives false, so the file
			// radio is selected and the location is loaded from the same collection.
			boolean hasStatement = StringUtils.isNotBlank(statementTxt);
			// setSelection does not fire selection events, so the enabled state of both inputs is
			// set by hand here.
			statementRadioBtn.setSelection(hasStatement);
			dbStatementViewer.setEnabled(hasStatement);
			fromFileRadioBtn.setSelection(!hasStatement);
			fileChooserEditor.setEnabled(!hasStatement);
			if (hasStatement) {
				dbStatementViewer.setText(statementTxt);
			} else {
				// Load the file location
				fileChooserEditor.loadFrom(node, statementProps);
			}
		}

		// Runs even when no statement collection was found, and reads only template input
		// parameters.
		parametersTable.setInput(props, "@http://www.garletia.org/schema/mule/db/template-in-param");
	}

	@Override
	public StatementType getStatementType() {
		return StatementType.PARAMETERIZED;
	}

}
