/*
 * A JFace dialog that lets the user choose which of several candidate target locations a mapping
 * is applied in. It shows one checkbox per target, labelled with the source text of the nearest
 * enclosing map call, plus an "all contexts" box that ticks or unticks all of them. On OK, the
 * ticked targets are collected in display order. If none is ticked, an error is shown and the
 * dialog stays open.
 */
package org.mule.tooling.dfl.ui.graphical.view2code;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.xtext.nodemodel.ICompositeNode;
import org.eclipse.xtext.nodemodel.util.NodeModelUtils;
import org.mule.tooling.dfl.dFL.BinaryFunction;
import org.mule.tooling.dfl.dFL.Content;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.ui.graphical.view2code.generation.DflFactoryUtils;

public class TargetChooser extends Dialog {

	/**
	 * Checkboxes in the same order as targets; each button's data holds its index into targets.
	 */
	private List<Button> contexts;
	private List<TargetInformation> targets;
	/**
	 * Filled only when OK is pressed; read through getSelectedTargets afterwards.
	 */
	private List<TargetInformation> selectedTargets = Lists.newArrayList();

	protected TargetChooser(Shell parentShell, List<TargetInformation> targets) {
		super(parentShell);
		this.targets = targets;
		this.contexts = new ArrayList<>(targets.size());
	}

	@Override
	protected void configureShell(final Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Context selection");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		final Composite container = (Composite) super.createDialogArea(parent);
		GridLayoutFactory.fillDefaults().numColumns(1).margins(5, 10).applyTo(container);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(container);

		int index = 0;
		for (TargetInformation targetInformation : targets) {
			Group group = new Group(container, SWT.SHADOW_IN);
			GridLayoutFactory.fillDefaults().applyTo(group);
			GridDataFactory.fillDefaults().grab(true, false).applyTo(group);
			Button option = new Button(group, SWT.CHECK);
			// The stored index lets saveSelectedTargets map a ticked button back to its target.
			option.setData(index);
			option.setText(
					"Apply in " + findSource(targetInformation.getTargetContainer().getObjectContainer()));
			contexts.add(option);
			index++;
		}
		Group group = new Group(container, SWT.SHADOW_IN);
		GridLayoutFactory.fillDefaults().applyTo(group);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(group);
		// This box is not added to contexts, so it never becomes a selected target itself.
		final Button option = new Button(group, SWT.CHECK);
		option.setData(targets.size());
		option.setText("Apply in all contexts");
		option.addSelectionListener(new SelectionAdapter() {


			@Override
			public void widgetSelected(SelectionEvent e) {
				Button button = (Button) e.getSource();
				boolean selection = button.getSelection();
				// Copies the box's state to every context box; ticking individual boxes does not
				// update this one.
				for (Button b : contexts) {
					b.setSelection(selection);
				}
			}

		});

		return container;
	}

	@Override
	protected void okPressed() {
		saveSelectedTargets();
		// An empty selection keeps the dialog open, so the caller only sees a closed dialog with
		// at least one target.
		if (selectedTargets.isEmpty()) {
			MessageDialog.openError(getShell(), "Empty selection", "You need to select at least one context");
		} else {
			super.okPressed();
		}
	}

	public List<TargetInformation> getSelectedTargets() {
		return selectedTargets;
	}

	private void saveSelectedTargets() {
		for (Button button : contexts) {
			if (button.getSelection()) {
				// The button data is the Integer index set in createDialogArea.
				selectedTargets.add(targets.get((Integer) button.getData()));
			}
		}
	}

	/**
	 * Walks up the containers until it reaches a Content, giving an empty label, or a function
	 * named map, giving the source text of that call's element. For example, a container inside
	 * "payload.items map ..." might produce the label "Apply in payload.items". An element without
	 * a node also gives an empty label.
	 */
	private String findSource(EObject currentObject) {
		String result = "";
		if (currentObject instanceof Content) {
			return result;
		}
		if (!DflFactoryUtils.isFunctionNamed(currentObject, "map")) {
			result = findSource(currentObject.eContainer());
		} else if (DflFactoryUtils.isFunctionNamed(currentObject, "map")) {
			BinaryFunction lambda = (BinaryFunction) currentObject;
			Expression element = lambda.getElement();
			ICompositeNode node = NodeModelUtils.getNode(element);
			if (node != null) {
				result = node.getText();
			}
		}
		return result;
	}
}
