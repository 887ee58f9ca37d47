/*
 * Represents a path into a DataWeave value as a list of selectors. A path starts from
 * rootExpression and grows through attribute, field and array; each of these copies the list and
 * returns a new expression, leaving the one it was called on unchanged. select applies the steps
 * in order, feeding each result into the next.
 */
package org.mule.tooling.dfl.ui.graphical.livedata;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.xml.namespace.QName;

import org.mule.weave.v2.runtime.DataWeaveValue;

/**
 * Class in charge of representing an expression to access
 * to a data weave value.
 */
public class DataWeaveValueSelectorExpression {


  private List<DataWeaveValueSelector> expressions;

  private DataWeaveValueSelectorExpression(List<DataWeaveValueSelector> expressions) {
    this.expressions = expressions;
  }

  /**
   * Example: rootExpression().field(a).array() on {a: [1, 2]} first selects the array [1, 2] and
   * then its head, giving 1. The first step that finds nothing ends the walk with empty.
   */
  public Optional<DataWeaveValue> select(DataWeaveValue value) {
    DataWeaveValue acumulator = value;
    for (DataWeaveValueSelector valueOutlineNavigatonSelector : expressions) {
      Optional<DataWeaveValue> result = valueOutlineNavigatonSelector.select(acumulator);
      if (!result.isPresent()) {
        return result;
      }
      acumulator = result.get();
    }
    // With no steps the input itself is returned, and a null input gives empty.
    return Optional.ofNullable(acumulator);
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    for (DataWeaveValueSelector dataWeaveValueSelector : expressions) {
      builder.append(dataWeaveValueSelector.toString());
    }
    return builder.toString();
  }

  public static DataWeaveValueSelectorExpression rootExpression() {
    return new DataWeaveValueSelectorExpression(new ArrayList<>());
  }

  public DataWeaveValueSelectorExpression attribute(QName name) {
    ArrayList<DataWeaveValueSelector> newExpressions = new ArrayList<>(this.expressions);
    // QName reports an empty namespace URI when none was given, and the selector treats a blank
    // namespace as unqualified.
    newExpressions.add(DataWeaveValueSelector.selectAttribute(name.getLocalPart(), name.getNamespaceURI()));
    return new DataWeaveValueSelectorExpression(newExpressions);
  }

  public DataWeaveValueSelectorExpression field(QName name) {
    ArrayList<DataWeaveValueSelector> newExpressions = new ArrayList<>(this.expressions);
    newExpressions.add(DataWeaveValueSelector.selectField(name.getLocalPart(), name.getNamespaceURI()));
    return new DataWeaveValueSelectorExpression(newExpressions);
  }

  public DataWeaveValueSelectorExpression array() {
    ArrayList<DataWeaveValueSelector> newExpressions = new ArrayList<>(this.expressions);
    newExpressions.add(DataWeaveValueSelector.selectItem());
    return new DataWeaveValueSelectorExpression(newExpressions);
  }
}
