/*
 * A sheet dialog lists modules in a checkbox table so the user can pick several. setInput must
 * come before open, because createTable hands the list to the viewer while the dialog is built.
 * open builds a title, the table and OK and Cancel buttons, then shows the shell and returns
 * without waiting. OK runs the onFinish callback and then closes; Cancel closes without running
 * it.
 */
package org.mule.tooling.ui.editors;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.mule.tooling.core.module.ExternalContributionMuleModule;
import org.mule.tooling.ui.widgets.util.FormLayoutUtils;

public class FeaturedModulesDialog extends Dialog {

	private List<ExternalContributionMuleModule> input;
	private Shell shell;
	private Composite dialog;
	private Group group;
	private Label title;
	private Runnable onFinish;
	private Composite tableComposite;
	private CheckboxTableViewer table;

	public FeaturedModulesDialog(Shell parentShell) {
		super(parentShell);
	}

	public void setInput(List<ExternalContributionMuleModule> input) {
		this.input = input;
	}

	/**
	 * Casts each checked element. This works only after open has created the table.
	 */
	public List<ExternalContributionMuleModule> getSelectedModules() {
		return Arrays.stream(table.getCheckedElements())
				.map(ExternalContributionMuleModule.class::cast)
				.collect(Collectors.toList());
	}

	/**
	 * The callback is stored for the OK button. The method returns as soon as the shell is shown.
	 */
	public void open(Runnable onFinish) {
		this.onFinish = onFinish;
		Shell parent = getParent();
		shell = new Shell(parent, SWT.SHEET);
		shell.setLayout(FormLayoutUtils.formLayout(10, 10));
		
		dialog = new Composite(shell, SWT.NONE);
		dialog.setLayout(FormLayoutUtils.formLayout());
		group = new Group(dialog, SWT.NONE);
		group.setLayout(FormLayoutUtils.formLayout());
		FormLayoutUtils.attach(dialog).top().left().right().bottom();
		FormLayoutUtils.attach(group).top().left().right();
		createTitle();
		createTable();
		createButtons();
		shell.pack();
		shell.open();
	}

	private void createTitle() {
		title = new Label(group, SWT.NONE);
		title.setText("Please select modules to add: ");
		FormLayoutUtils.attach(title).top().left();
	}

	private void createTable() {
		tableComposite = new Composite(group, SWT.NONE);
		tableComposite.setLayout(FormLayoutUtils.formLayout(10, 10));
		table = CheckboxTableViewer.newCheckList(tableComposite, SWT.V_SCROLL);
		table.setContentProvider(new ArrayContentProvider());
		// Each row shows the module's name.
		table.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				ExternalContributionMuleModule dependency = (ExternalContributionMuleModule) element;
				return dependency.getName();
			}
		});
		table.setInput(input);
		FormLayoutUtils.attach(tableComposite).topFrom(title, 10).left().right();
		FormLayoutUtils.attach(table.getTable()).top().left().right().bottom();
	}

	private void createButtons() {
		Button cancel = new Button(dialog, SWT.PUSH);
		cancel.setText("Cancel");
		cancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				close();
			}
		});
		Button ok = new Button(dialog, SWT.PUSH);
		ok.setText("OK");
		ok.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The callback runs before the shell closes, so getSelectedModules can still read
				// the table.
				onFinish.run();
				shell.close();
			}
		});
		// OK sits at the bottom right, 10 pixels below the group, and Cancel sits to its left,
		// bottom-aligned with it.
		FormLayoutUtils.attach(ok).topFrom(group, 10).right(5).bottom(5);
		FormLayoutUtils.attach(cancel).rightFrom(ok, 5).alignBottom(ok);
	}

	protected void close() {
		shell.close();
	}
}
