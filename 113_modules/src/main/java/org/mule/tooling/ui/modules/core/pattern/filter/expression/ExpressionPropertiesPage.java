package org.mule.tooling.ui.modules.core.pattern.filter.expression;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.module.MessageFlowNodeComposite;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.common.JavaClassChooserComposite;

/**
 * The properties page for a 'expression-filter' element.
 * 
 */
public class ExpressionPropertiesPage extends MessageFlowNodeComposite {

	/**
	 * Width hint for the first-column labels, carried by the GridData used for each label below.
	 */
	protected final static int LABEL_WIDTH = 105;
	
	// The evaluator.
	private Combo cmbEvaluator;
	
	// The expression.
	private Text txtExpression;
	
	// The custom evaluator.
	private Label customEvaluatorLabel;
	private JavaClassChooserComposite customEvaluatorChooser;
	
	// The null return value boolean control.
	private Button btnNullReturnsTrue;
	
	/**
	 * The super constructor runs first, then createFields calls the overridable addItems. Fields a
	 * subclass sets there are assigned before that subclass's constructor body runs.
	 */
	public ExpressionPropertiesPage(IMuleProject muleProject, Composite composite) {
		
		// Let the super do its thing.
		super(muleProject, composite);
		
		// Start with the whole thing.
		GridLayout layout = new GridLayout(1, false);
		setLayout(layout);

		// Make the fields.
		createFields();
		
	}

	private void createFields() {
		
			// Create.
			Group mainGroup = new Group(this, SWT.NONE);
			mainGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			// Two columns: every label is immediately followed by its control, so each pair shares
			// one row.
			mainGroup.setLayout(new GridLayout(2, false));

			// Add items.
			addItems(mainGroup);
			
	}

	// Add the page controls to the main group.
	protected void addItems(Group mainGroup) {
		
		// Start with the evaluator label.
		Label evaluatorLabel = new Label(mainGroup, SWT.NONE);
		evaluatorLabel.setText("Evaluator:");
		evaluatorLabel.setToolTipText("The expression evaluator to use.");
		GridData gd = new GridData(GridData.BEGINNING);
		gd.widthHint = LABEL_WIDTH;
		evaluatorLabel.setLayoutData(gd);
		
		// Do the evaluator.
		cmbEvaluator = new Combo(mainGroup, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
		cmbEvaluator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Only the four selectable evaluators are offered, never UNKNOWN. Being read-only, the
		// combo lets the user pick only one of them.
		cmbEvaluator.setItems(Evaluator.getEvaluatorsArray());
		// Starting choice before any properties are loaded.
		cmbEvaluator.setText(Evaluator.XPATH.getValue());
				
		// The custom evaluator.
		customEvaluatorLabel = new Label(mainGroup, SWT.NONE);
		customEvaluatorLabel.setText("Custom Evaluator:");
		customEvaluatorLabel.setToolTipText("Must be set if the evaluator is set to custom. " + 
											"The custom evaluator must be registered with " + 
											"the ExpressionEvaluatorManager if it is to be " + 
											"used here.");
		customEvaluatorLabel.setLayoutData(gd);
		
		// The custom evaluator chooser.
		customEvaluatorChooser = new JavaClassChooserComposite(getMuleProject(), mainGroup, 256, SWT.NONE);
		customEvaluatorChooser.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// Look for changes.
		cmbEvaluator.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				setCustomEvalEnableStatus();
			}
			
		});
		
		// Label the expression text control.
		Label expressionLabel = new Label(mainGroup, SWT.NONE);
		expressionLabel.setText("Expression:");
		expressionLabel.setToolTipText("The expression that will be evaluated. " + 
									   "This should always be a boolean expression." + 
									   " The syntax of the expression will be determined by the " + 
									   "expression language being used.");
		expressionLabel.setLayoutData(gd);
		
		// The expression text.
		txtExpression = new Text(mainGroup, SWT.BORDER);
		txtExpression.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// Label the null return control.
		Label nullReturnsTrueLabel = new Label(mainGroup, SWT.NONE);
		nullReturnsTrueLabel.setText("Null returns true?:");
		nullReturnsTrueLabel.setToolTipText("Whether the filter should return true if the" + 
											" specified expression returns null.");
		nullReturnsTrueLabel.setLayoutData(gd);
		
		// The null returns true check box.
		btnNullReturnsTrue = new Button(mainGroup, SWT.CHECK | SWT.BORDER);
		btnNullReturnsTrue.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
	}

	/**
	 * Missing keys fall back to the defaults in ExpressionFilterProperties.loadFrom before the
	 * widgets are set.
	 */
	public void loadFrom(IMessageFlowNode node, PropertyCollectionMap props) {
		// Use the properties to load this model.
		ExpressionFilterProperties expressionFilterProperties = new ExpressionFilterProperties();
		expressionFilterProperties.loadFrom(props);
		loadFrom(expressionFilterProperties);
	}
	
	// Load this page from the specified properties.
	protected void loadFrom(ExpressionFilterProperties expressionFilterProperties) {

		// Load the widgets.
		cmbEvaluator.setText(expressionFilterProperties.getEvaluator().getValue());
		txtExpression.setText(expressionFilterProperties.getExpression());
		customEvaluatorChooser.setClassName(expressionFilterProperties.getCustomEval());
		btnNullReturnsTrue.setSelection(expressionFilterProperties.getNullReturnsTrue());
		// Must run after the combo and chooser are loaded. With a non-CUSTOM evaluator it clears
		// the class name just set, so only CUSTOM keeps a stored custom evaluator.
		setCustomEvalEnableStatus();

	}

	/**
	 * Set the enabled status of the custom evaluator widgets based on
	 * the currently selected evaluator in the combo box.  If the currently 
	 * selected evaluator in cmbEvaluator is the
	 * <code>CUSTOM</code> enum, enable both the label and the
	 * JavaClassChooserComposite, otherwise disable them and erase the text in
	 * the JavaClassChooserComposite
	 */
	private void setCustomEvalEnableStatus() {
		// Compared through the enum, so case in the combo text does not matter. Disabling clears
		// the class name so a stale custom class is not saved with a built-in evaluator.
		if (Evaluator.getEvaluatorFromString(cmbEvaluator.getText()) == Evaluator.CUSTOM) {
			customEvaluatorChooser.setEnabled(true);
			customEvaluatorLabel.setEnabled(true);
		} else {
			customEvaluatorLabel.setEnabled(false);
			customEvaluatorChooser.setClassName("");
			customEvaluatorChooser.setEnabled(false);
		}
	}

	public void saveTo(IMessageFlowNode node, PropertyCollectionMap props) {
		// Use the properties to save this model.
		ExpressionFilterProperties expressionFilterProperties = new ExpressionFilterProperties();
		// The fresh properties object must be filled from the widgets before it is written to the
		// map.
		saveTo(expressionFilterProperties);
		expressionFilterProperties.saveTo(props);
	}
	
	// Save this page to the specified properties.
	protected void saveTo(ExpressionFilterProperties expressionFilterProperties) {
		
		// Save the main details.
		expressionFilterProperties.setEvaluator(Evaluator.getEvaluatorFromString(cmbEvaluator.getText()));
		expressionFilterProperties.setExpression(txtExpression.getText());
		// Empty unless CUSTOM is selected, since switching away clears the chooser.
		expressionFilterProperties.setCustomEval(customEvaluatorChooser.getClassName());
		expressionFilterProperties.setNullReturnsTrue(btnNullReturnsTrue.getSelection());

	}

}
