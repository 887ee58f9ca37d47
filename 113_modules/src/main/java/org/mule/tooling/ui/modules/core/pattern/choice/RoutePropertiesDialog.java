/*
 * JFace dialog that edits a RouteInfo through a MEL expression editor and an "Otherwise" checkbox.
 * The route is changed only when OK is pressed; cancelling leaves it untouched.
 */
package org.mule.tooling.ui.modules.core.pattern.choice;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.mule.tooling.core.utils.IObjectRef;
import org.mule.tooling.ui.modules.core.autocomplete.mel.AutocompleteConfiguration;
import org.mule.tooling.ui.modules.core.autocomplete.mel.view.MELViewer;

public class RoutePropertiesDialog extends TitleAreaDialog {

	/**
	 * Placeholder shown when a non-otherwise route has no expression yet.
	 */
	private static final String EMPTY_EXPRESSION = "#[]";
	private RouteInfo route;
	private StyledText expression;
	private Button otherWise;
	private IObjectRef<AutocompleteConfiguration> melConfigurationRef;

	public RoutePropertiesDialog(Shell shell, RouteInfo route, IObjectRef<AutocompleteConfiguration> melConfigurationRef) {
		super(shell);
		this.route = route;
		this.melConfigurationRef = melConfigurationRef;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Route Properties");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		setTitle("Route Properties");
		setMessage("Edit properties for route to '" + route.getNodeName() + "'.");

		Composite main = (Composite) super.createDialogArea(parent);
		Composite nested = new Composite(main, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).margins(5, 5).applyTo(nested);
		GridDataFactory.fillDefaults().applyTo(nested);

		Label expLabel = new Label(nested, SWT.NONE);
		expLabel.setText("Expression:");
		expLabel.setToolTipText("Expression that is going to be evaluated");
		GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.BEGINNING).applyTo(expLabel);

		expression = new MELViewer(nested, melConfigurationRef, 2049)
				.getTextWidget();
		// An empty expression starts as "#[]" unless the route is an otherwise route, which keeps
		// its stored text.
		if (route.getExpression() == null || (route.getExpression().isEmpty() && !route.isOtherWise()))
			expression.setText(EMPTY_EXPRESSION);
		else
			expression.setText(route.getExpression());
		GridDataFactory.fillDefaults().minSize(SWT.DEFAULT, 20).grab(true, true).applyTo(expression);

		otherWise = new Button(nested, SWT.CHECK);
		otherWise.setText("Otherwise:");
		// Checking "Otherwise" disables the expression editor. Unchecking it with empty text
		// restores the placeholder, so a when route never starts with a blank expression.
		otherWise.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				final boolean otherwise = RoutePropertiesDialog.this.otherWise.getSelection();
				expression.setEnabled(!otherwise);
				if (!otherwise && RoutePropertiesDialog.this.expression.getText().isEmpty()) {
					expression.setText(EMPTY_EXPRESSION);
				}
			}
		});
		// Setting the selection from code does not fire the listener, so the next line sets the
		// editor's enabled state for the initial value.
		otherWise.setSelection(route.isOtherWise());
		expression.setEnabled(!otherWise.getSelection());

		return main;
	}

	@Override
	protected void okPressed() {
		final String text = expression.getText();
		// The text "Default" is not stored and the route keeps its previous expression. Any other
		// text is stored, even when Otherwise is checked.
		if (!"Default".equals(text))
			route.setExpression(text);
		route.setOtherWise(otherWise.getSelection());
		// Calling the superclass closes the dialog with the OK return code.
		super.okPressed();
	}

}
