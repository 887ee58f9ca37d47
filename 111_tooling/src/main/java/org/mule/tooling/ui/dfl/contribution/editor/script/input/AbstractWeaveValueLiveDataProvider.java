/*
 * Turns a DataWeave value, which subclasses supply through getValue, into live-data text and
 * styling for a tree node. The selector expression picks out the part of the value that belongs to
 * this node. getLiveData and getStyle both go through getSelectedValue, so each call selects again
 * from a fresh getValue result.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script.input;

import java.util.Optional;

import org.eclipse.jface.viewers.StyledString;
import org.mule.tooling.dfl.ui.graphical.livedata.DataWeaveValueSelectorExpression;
import org.mule.tooling.dfl.ui.graphical.livedata.ILiveDataProvider;
import org.mule.tooling.dfl.ui.module.DataWeaveValueUIHelper;
import org.mule.weave.v2.runtime.ArrayDataWeaveValue;
import org.mule.weave.v2.runtime.DataWeaveValue;
import org.mule.weave.v2.runtime.SimpleDataWeaveValue;

public abstract class AbstractWeaveValueLiveDataProvider implements ILiveDataProvider {

  private DataWeaveValueSelectorExpression expression;

  public AbstractWeaveValueLiveDataProvider(DataWeaveValueSelectorExpression expression)
  {
    this.expression = expression;
  }

  /**
   * May return null, which getSelectedValue treats as no value and answers with an empty Optional
   * instead of calling the selector.
   */
  protected abstract DataWeaveValue getValue();


  /**
   * Only simple values produce text. A simple value gives its string, so 42 gives "42". An array
   * gives its first element in brackets, such as "[42]", when that element is simple. Empty
   * arrays, arrays whose head is not simple, and other value kinds give an empty result.
   */
  @Override
  public Optional<String> getLiveData() {
    Optional<? extends DataWeaveValue> selectedValueOption = this.getSelectedValue();
    if(selectedValueOption.isPresent()) {
      DataWeaveValue selectedValue = selectedValueOption.get();
      if(selectedValue instanceof SimpleDataWeaveValue) {
        return Optional.of(((SimpleDataWeaveValue) selectedValue).valueAsString());
      } else if(selectedValue instanceof ArrayDataWeaveValue) {
        ArrayDataWeaveValue arrayDataWeaveValue = (ArrayDataWeaveValue) selectedValue;
        if(arrayDataWeaveValue.head().isDefined()) {
          DataWeaveValue arrayItem = arrayDataWeaveValue.head().get();
          if(arrayItem instanceof SimpleDataWeaveValue) {
            return Optional.of("[" + ((SimpleDataWeaveValue) arrayItem).valueAsString() + "]");
          }
        }
      }
    }
    return Optional.empty();
  }

  public Optional<DataWeaveValue> getSelectedValue() {
    DataWeaveValue dataWeaveValue = getValue();
    if (dataWeaveValue != null) {
      return expression.select(dataWeaveValue);
    }
    return Optional.empty();
  }

  @Override
  public StyledString.Styler getStyle() {
    Optional<DataWeaveValue> selectedValue = getSelectedValue();
    if(selectedValue.isPresent()) {
      return DataWeaveValueUIHelper.getStyler(selectedValue.get());
    }
    return ILiveDataProvider.super.getStyle();
  }
}
