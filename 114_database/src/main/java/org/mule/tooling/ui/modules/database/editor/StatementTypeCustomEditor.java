/*
 * Lets the user pick how a database statement is written (parameterized, dynamic or from a
 * template) and shows the matching statement editor for that choice. createControl builds an
 * optional "Type:" combo, then a stacking composite whose StackLayout shows one editor at a time;
 * combo changes are turned into StatementChangeEvent values that pick the editor to bring to the
 * top. loadFrom lets every editor read the node's properties and raises the editor whose child
 * element is present. saveTo writes only the top editor's statement and strips the others.
 * Subclasses swap the editors by overriding createStatementEditors and getNumberOfEditors.
 */
package org.mule.tooling.ui.modules.database.editor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.IObjectRef;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.Property;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;
import org.mule.tooling.ui.modules.core.autocomplete.mel.AutocompleteConfiguration;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.AttributesPropertyPage;
import org.mule.tooling.ui.modules.core.widgets.IForceSave;
import org.mule.tooling.ui.modules.core.widgets.editors.CustomEditor;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeGroup;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;

public class StatementTypeCustomEditor extends CustomEditor implements IForceSave {

	/**
	 * Array order matters: it fixes the combo item order, and index 0 is the editor shown and
	 * selected by default.
	 */
	protected IStatementEditor[] statementEditors;

	private ComboViewer statementTypeComboViewer;

	private Composite stackingComposite;

	private StackLayout stackLayout;

	/**
	 * Type of the editor currently shown, used as the "from" half of a change event;
	 * setTopStatementEditor and the change handler keep it in step.
	 */
	private StatementType selectedStatementType;

	/**
	 * One constant per ordered pair of distinct types, so a same-to-same change has no constant
	 * and is filtered out before valueOf.
	 */
	private enum StatementChangeEvent {
		PARAMETERIZED_TO_DYNAMIC, PARAMETERIZED_TO_TEMPLATE, DYNAMIC_TO_TEMPLATE, DYNAMIC_TO_PARAMETERIZED, TEMPLATE_TO_PARAMETERIZED, TEMPLATE_TO_DYNAMIC;

		public StatementType getTo() {
			// Takes the text after "_TO_", which must match a StatementType constant name; e.g.
			// DYNAMIC_TO_TEMPLATE gives "TEMPLATE" and so StatementType.TEMPLATE.
			return StatementType.valueOf(name().split("_TO_")[1]);
		}
	}

	public StatementTypeCustomEditor(AttributesPropertyPage parentPage, AttributeHelper attributeHelper,
			AttributeGroup attibuteGroup, Composite groupComposite) {
		super(parentPage, attributeHelper, attibuteGroup, groupComposite);
	}

	@Override
	public void refreshEditor(String property, boolean isOptional) {
		// do nothing.
	}

	@Override
	protected Control createControl(final AttributesPropertyPage parentPage) {
		stackLayout = new StackLayout();

		// The general parent composite
		final Composite parentComposite = getGroupComposite();

		// The combo and separator appear only when there is a choice to make; with one editor
		// statementTypeComboViewer stays null, which is why later code checks it.
		if (this.getNumberOfEditors() > 1) {
			GridLayoutFactory.swtDefaults().numColumns(1).equalWidth(false).extendedMargins(0, 0, 0, 0)
					.applyTo(parentComposite);
			GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(parentComposite);

			// Create the statement type controls (i.e.: combo).
			createStatementTypeControls(parentComposite);

			// Add a separator
			final Label separatorLabel = new Label(parentComposite, SWT.HORIZONTAL | SWT.SEPARATOR);
			GridDataFactory.fillDefaults().indent(5, 0).applyTo(separatorLabel);
			separatorLabel.setEnabled(false);
		}

		// Must exist before createStatementEditors, because the editors are created as children of
		// this composite through getStackingComposite.
		this.stackingComposite = new Composite(parentComposite, SWT.NONE);

		// Create auxiliary statement editors
		createStatementEditors();

		// Initialize statement type selection combo
		initializeStatementTypesCombo();

		GridLayoutFactory.fillDefaults().numColumns(1).equalWidth(false).extendedMargins(0, 0, 0, 0)
				.applyTo(stackingComposite);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(stackingComposite);

		// The StackLayout set last is the one in effect, so only topControl is visible, starting
		// with the first editor.
		stackingComposite.setLayout(stackLayout);
		stackLayout.topControl = statementEditors[0].getComposite();

		return stackingComposite;
	}

	protected int getNumberOfEditors() {
		return 3;
	}

	protected void createStatementEditors() {
		final AttributesPropertyPage parentPage = getParentPage();
		final IMessageFlowNode node = parentPage.getMessageFlowNode();
		final AttributeContext context = parentPage.getContext();

		// Each get() builds a new AutocompleteConfiguration from the context's Mule configuration
		// and project as they are at call time; all editors share this one reference.
		IObjectRef<AutocompleteConfiguration> params = new IObjectRef<AutocompleteConfiguration>() {
			@Override
			public AutocompleteConfiguration get() {
				return new AutocompleteConfiguration(node, context.getMuleConfiguration(), context.getProject(),
						StatementTypeCustomEditor.this);
			}
		};

		// Sized by getNumberOfEditors; the fixed assignments below need it to be at least 3.
		this.statementEditors = new IStatementEditor[this.getNumberOfEditors()];

		this.statementEditors[0] = new ParameterizedStatementEditor(params, getStackingComposite(), SWT.NONE);
		this.statementEditors[1] = new DynamicStatementEditor(params, getStackingComposite(), SWT.NONE);
		this.statementEditors[2] = new TemplateStatementEditor(params, context, getStackingComposite(), SWT.NONE);
	}

	private void createStatementTypeControls(Composite parentComposite) {
		final Composite statementChooserComposite = new Composite(parentComposite, SWT.NONE);

		Label statementLabel = new Label(statementChooserComposite, SWT.WRAP);
		statementLabel.setText("Type:");
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).applyTo(statementLabel);

		statementTypeComboViewer = new ComboViewer(statementChooserComposite);

		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).applyTo(statementTypeComboViewer.getCombo());

		GridLayoutFactory.swtDefaults().numColumns(2).equalWidth(false).spacing(5, 0)
				.generateLayout(statementChooserComposite);
	}

	protected void initializeStatementTypesCombo() {
		List<StatementType> statementTypes = new ArrayList<StatementType>();
		for (IStatementEditor statementEditor : statementEditors) {
			statementTypes.add(statementEditor.getStatementType());
		}

		StatementType defaultStatementType = statementEditors[0].getStatementType();
		this.selectedStatementType = defaultStatementType;

		if (this.statementTypeComboViewer != null) {
			this.statementTypeComboViewer.add(statementTypes.toArray());
			// The initial selection is set before the listener is added, so it does not trigger a
			// change.
			this.statementTypeComboViewer.setSelection(new StructuredSelection(defaultStatementType));

			// Add listeners.
			ISelectionChangedListener statementTypeComboChangedListener = new ISelectionChangedListener() {
				@Override
				public void selectionChanged(SelectionChangedEvent event) {
					// Empty or non-structured selections are ignored, so clearing the combo
					// changes nothing.
					if (!event.getSelection().isEmpty() && event.getSelection() instanceof StructuredSelection) {
						StructuredSelection selection = (StructuredSelection) event.getSelection();
						StatementType selectedStatementType = (StatementType) selection.getFirstElement();
						onStatementTypeChanged(selectedStatementType);
					}
				}
			};
			this.statementTypeComboViewer.addSelectionChangedListener(statementTypeComboChangedListener);
		}
	}

	/**
	 * Builds the event name from old and new type; e.g. TEMPLATE shown and DYNAMIC chosen gives
	 * TEMPLATE_TO_DYNAMIC, which raises editors[1]. Choosing the type already shown does nothing.
	 */
	protected void onStatementTypeChanged(StatementType statementType) {
		if (!this.selectedStatementType.equals(statementType)) {
			StatementChangeEvent languageChangeEvent = StatementChangeEvent
					.valueOf(selectedStatementType.name() + "_TO_" + statementType.name());

			onStatementTypeChanged(languageChangeEvent);
		}
	}

	private void onStatementTypeChanged(StatementChangeEvent statementTypeChangeEvent) {
		// The target type is recorded before the switch so the next change starts from it.
		selectedStatementType = statementTypeChangeEvent.getTo();

		// Editor indexes: 0 = parameterized, 1 = dynamic, 2 = template
		switch (statementTypeChangeEvent) {
		case PARAMETERIZED_TO_DYNAMIC:
			stackLayout.topControl = statementEditors[1].getComposite();
			break;
		case PARAMETERIZED_TO_TEMPLATE:
			stackLayout.topControl = statementEditors[2].getComposite();
			break;
		case DYNAMIC_TO_TEMPLATE:
			stackLayout.topControl = statementEditors[2].getComposite();
			break;
		case DYNAMIC_TO_PARAMETERIZED:
			stackLayout.topControl = statementEditors[0].getComposite();
			break;
		case TEMPLATE_TO_PARAMETERIZED:
			stackLayout.topControl = statementEditors[0].getComposite();
			break;
		case TEMPLATE_TO_DYNAMIC:
			stackLayout.topControl = statementEditors[1].getComposite();
			break;
		}

		// A StackLayout only shows a new topControl after the composite is laid out again.
		stackingComposite.layout();
	}

	@Override
	public void loadFrom(IMessageFlowNode node, PropertyCollectionMap props) {
		for (IStatementEditor statementEditor : statementEditors) {
			statementEditor.loadStatement(node, props);

			String statementElementName = statementEditor.getChildElementName();

			String key = PropertiesUtils.findCollectionKey(props, statementElementName);

			if (key != null) {
				setTopStatementEditor(statementEditor);
			}
		}
	}

	@Override
	public void saveTo(IMessageFlowNode node, PropertyCollectionMap props) {
		Property metadataStrategyProperty = PropertiesUtils.createAuxiliary("metadataStrategy",
				getTopStatementEditor().getDataSenseStrategyId());
		props.addProperty(metadataStrategyProperty);

		for (IStatementEditor statementEditor : statementEditors) {
			// Editors are matched by child element name, so one that shares the top editor's
			// element name is not removed.
			if (!getTopStatementEditor().getChildElementName().equals(statementEditor.getChildElementName())) {
				statementEditor.removeStatement(props);
			}
		}

		getTopStatementEditor().saveStatement(node, props);
	}

	private IStatementEditor getTopStatementEditor() {
		return (IStatementEditor) this.stackLayout.topControl;
	}

	/**
	 * Updating selectedStatementType before setting the combo means the selection event that
	 * follows compares equal and does nothing, so the stack is changed only by the assignment
	 * below.
	 */
	protected void setTopStatementEditor(IStatementEditor statementEditor) {
		this.selectedStatementType = statementEditor.getStatementType();

		if (statementTypeComboViewer != null) {
			statementTypeComboViewer.setSelection(new StructuredSelection(this.selectedStatementType));
		}

		stackLayout.topControl = (Control) statementEditor;
	}

	@Override
	public boolean hasToForceSave(MuleConfiguration muleConfiguration, IMuleProject project, IMessageFlowNode entity) {
		// Never asks for a save to be forced.
		return false;// No forcing saving.
	}

	protected IStatementEditor[] getStatementEditors() {
		return statementEditors;
	}

	protected Composite getStackingComposite() {
		return stackingComposite;
	}

	protected void setStatementEditors(IStatementEditor[] statementEditors) {
		this.statementEditors = statementEditors;
	}

}
