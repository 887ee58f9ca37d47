/*
 * Builds the SWT form for a splitter node, with a read-only evaluator combo and an expression text
 * field in a two-column grid. It moves their values to and from the node's property map through
 * SplitterProperties. The constructor must run createFields before loadFrom or saveTo touch the
 * widgets.
 */
package org.mule.tooling.ui.modules.core.pattern.splitter;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.module.MessageFlowNodeComposite;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

/**
 * Splitter properties page.
 */
public class SplitterPropertiesPage extends MessageFlowNodeComposite {

  private Text txtExpression;
  private ComboViewer comboEvaluator;
  /**
   * The fixed evaluator names offered in the combo; the viewer lists them in this order.
   */
  private static String[] EVALUATORS = new String[] { "json", "ognl", "xpath", "jxpath", "groovy" };

  public SplitterPropertiesPage(IMuleProject project, Composite parent) {
    super(project, parent);
    GridLayout layout = new GridLayout(1, false);
    setLayout(layout);
    createFields();
  }

  protected void createFields() {
    Composite wrapper = new Composite(this, SWT.NONE);
    GridLayout layout = new GridLayout(2, false);
    wrapper.setLayout(layout);
    wrapper.setLayoutData(new GridData(GridData.FILL_BOTH));

    Label evalLabel = new Label(wrapper, SWT.NONE);
    evalLabel.setText("Evaluator:");
    evalLabel.setToolTipText("Expression used by evaluator.");

    comboEvaluator = new ComboViewer(wrapper, SWT.SIMPLE | SWT.DROP_DOWN | SWT.READ_ONLY);
    comboEvaluator.setContentProvider(new ArrayContentProvider());
    // The elements are the plain strings of EVALUATORS, so the label provider just casts each one
    // and shows it unchanged.
    comboEvaluator.setLabelProvider(new StringLabelProvider());
    comboEvaluator.getCombo().setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    comboEvaluator.setInput(EVALUATORS);

    Label expLabel = new Label(wrapper, SWT.NONE);
    expLabel.setText("Expression:");
    expLabel.setToolTipText("Expression used by evaluator.");

    txtExpression = new Text(wrapper, SWT.BORDER);
    txtExpression.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    
  }

  public void loadFrom(IMessageFlowNode node, PropertyCollectionMap props) {
    SplitterProperties splitter = new SplitterProperties();
    splitter.loadFrom(props);
    // A stored evaluator shows as selected only if it equals one of the EVALUATORS entries; the
    // default empty string matches none.
    comboEvaluator.setSelection(new StructuredSelection(splitter.getEvaluator()));
    txtExpression.setText(splitter.getExpression());
  }

  public void saveTo(IMessageFlowNode node, PropertyCollectionMap props) {
    SplitterProperties splitter = new SplitterProperties();
    splitter.setExpression(txtExpression.getText());
    // An empty selection makes getFirstElement return null, and that null is then saved as the
    // evaluator.
    if (comboEvaluator.getSelection() != null) {
      // The cast assumes the viewer reports a StructuredSelection of strings, which holds because
      // its input is the EVALUATORS array.
      String selected = (String) ((StructuredSelection) comboEvaluator.getSelection()).getFirstElement();
      splitter.setEvaluator(selected);
    } else {
      splitter.setEvaluator("");
    }
    splitter.saveTo(props);
  }

  /**
   * Returns each element as its own label; the cast fails for anything but a String.
   */
  private class StringLabelProvider extends LabelProvider {
    public String getText(Object element) {
      return (String) element;
    }
  }
}
