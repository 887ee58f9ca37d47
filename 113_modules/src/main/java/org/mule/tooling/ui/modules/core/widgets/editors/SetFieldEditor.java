/*
 * Edits an attribute whose value is a delimiter-joined subset of fixed enum options, which appear
 * as captions in a multiple-selection combo. The constructor copies option captions and values
 * into parallel lists, whose indices match the combo's selection flags and the helper's option
 * order. getValue joins the values of checked options with the helper's delimiter. setValue splits
 * a string the same way, trims each part and checks the matching options.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditorVisitor;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.EnumOption;
import org.mule.tooling.ui.modules.core.widgets.meta.SetAttributeHelper;

/**
 * A field editor for a delimited set of values. A multiple-selection
 * combo is used to pick the values.
 */
public final class SetFieldEditor extends LabelledFieldEditor {

  final MultipleSelectionsCombo cc;
  /**
   * Captions shown in the combo and the stored values, in option order, so one index addresses an
   * option, its caption, its value and its selection flag.
   */
  final List<String> items;
  final List<String> values;

  public SetFieldEditor(AttributeContext ctx, AttributeHelper atr, Composite parent) {
    super(ctx, atr, parent);

    Composite mainComposite = (Composite) control;
    // The helper must be a SetAttributeHelper; any other type fails here with ClassCastException.
    SetAttributeHelper setHelper = (SetAttributeHelper) atr;
    List<EnumOption> options = setHelper.getOptions();

    this.items = new ArrayList<String>();
    this.values = new ArrayList<String>();
    for (EnumOption option : options) {
      items.add(option.caption);
      values.add(option.value);
    }

    cc = MultipleSelectionsCombo.create(mainComposite, atr.getDescription(), items);
  }

  @Override
  protected Control internalCreateControl(Composite parent) {
    return createMainComposite(parent);
  }

  private Control createMainComposite(Composite parent) {
    Composite mainComposite = new Composite(parent, SWT.CENTER);
    // FillLayout gives the composite's children its whole area.
    mainComposite.setLayout(new FillLayout());

    return mainComposite;
  }

  @Override
  public String getValue() {
    SetAttributeHelper setHelper = (SetAttributeHelper) attributeHelper;
    String delimiter = setHelper.getDelimiter();
    boolean[] selected = cc.getSelected();
    List<EnumOption> options = setHelper.getOptions();

    StringBuilder sb = new StringBuilder();
    // The output follows option order, not the order in which options were checked, and is empty
    // when nothing is selected. Example: options a, b, c with a and c selected and delimiter ";"
    // give "a;c".
    for (int i = 0; i < selected.length; i++) {
      if (selected[i]) {
        if (sb.length() != 0) {
          sb.append(delimiter);
        }
        sb.append(options.get(i).value);
      }
    }

    return sb.toString();
  }

  /**
   * Splits on every occurrence of the literal delimiter and keeps empty pieces. For example,
   * "a,,b," with "," yields "a", "", "b", "", and an empty input yields one empty element.
   */
  public static List<String> split(String orig, String delimiter) {
    List<String> result = new LinkedList<String>();

    String tail = orig;
    while (true) {
      int index = tail.indexOf(delimiter);

      if (index != -1) {
        result.add(tail.substring(0, index));
        tail = tail.substring(index + delimiter.length());
      } else {
        result.add(tail);
        break;
      }
    }

    return result;
  }

  @Override
  public void setValue(String value) {
    SetAttributeHelper setHelper = (SetAttributeHelper) attributeHelper;
    String delimiter = setHelper.getDelimiter();
    boolean[] selected = cc.getSelected();
    List<String> selectedValues = split(value, delimiter);

    // Trimming lets "a, b" match the stored values "a" and "b".
    for (int i = 0; i < selectedValues.size(); i++) {
      selectedValues.set(i, selectedValues.get(i).trim());
    }

    // Only turns options on: parts with no matching value are ignored, and options already
    // selected stay selected even when absent from the new value.
    for (String v : selectedValues) {
      int index = values.indexOf(v);
      if (index != -1) {
        if (!selected[index]) {
          cc.switchItem(index);
        }
      }
    }

    cc.refresh();
  }
  
  /**
   * Double dispatch: calls the visitor's visit overload for this editor type.
   */
  @Override
public void accept(IFieldEditorVisitor visitor) {
	visitor.visit(this);
}
}
