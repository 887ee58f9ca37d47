/*
 * Defines single navigation steps through a DataWeave value: an object field, an attribute, or the
 * first array item, each with or without a namespace. Every step returns an empty Optional when it
 * does not apply, so steps can be chained without null checks. Each step's toString renders a path
 * fragment, and DataWeaveValueSelectorExpression joins these fragments into a readable path.
 */
package org.mule.tooling.dfl.ui.graphical.livedata;

import java.util.Optional;

import org.apache.commons.lang.StringUtils;
import org.mule.weave.v2.runtime.ArrayDataWeaveValue;
import org.mule.weave.v2.runtime.DataWeaveValue;
import org.mule.weave.v2.runtime.ObjectDataWeaveValue;

import scala.Option;

public interface DataWeaveValueSelector {

  /**
   * Returns the value reached by this step, or empty when the input has no such member.
   */
  Optional<DataWeaveValue> select(DataWeaveValue value);

  static DataWeaveValueSelector selectField(String name) {
    return new ObjectDataWeaveValueSelector(name);
  }

  static DataWeaveValueSelector selectField(String name, String namespace) {
    return new ObjectDataWeaveValueSelector(name, namespace);
  }

  static DataWeaveValueSelector selectAttribute(String name, String namespace) {
    return new AttributeDataWeaveValueSelector(name, namespace);
  }

  static DataWeaveValueSelector selectAttribute(String name) {
    return new AttributeDataWeaveValueSelector(name);
  }

  static DataWeaveValueSelector selectItem() {
    return new ArrayDataWeaveValueSelector();
  }

  /**
   * Steps into an object field; any input that is not an ObjectDataWeaveValue yields empty.
   */
  class ObjectDataWeaveValueSelector implements DataWeaveValueSelector {

    private String name;
    private String nameSpace;

    public ObjectDataWeaveValueSelector(String name) {
      this.name = name;
    }

    public ObjectDataWeaveValueSelector(String name, String nameSpace) {
      this.name = name;
      this.nameSpace = nameSpace;
    }

    @Override
    public Optional<DataWeaveValue> select(DataWeaveValue value) {
      if (value instanceof ObjectDataWeaveValue) {
        ObjectDataWeaveValue objectNavigator = (ObjectDataWeaveValue) value;
        Option<DataWeaveValue> selection;
        // A null, empty or whitespace namespace picks the unqualified lookup; otherwise the lookup
        // is qualified by the namespace.
        if (StringUtils.isBlank(nameSpace)) {
          selection = objectNavigator.select(name);
        } else {
          selection = objectNavigator.select(name, nameSpace);
        }
        // Turns the Scala Option from the runtime into a Java Optional.
        if (selection.isEmpty()) {
          return Optional.empty();
        } else {
          return Optional.of(selection.get());
        }
      } else {
        return Optional.empty();
      }
    }

    @Override
    public String toString() {
      if (StringUtils.isEmpty(nameSpace)) {
        // For name "id" this renders ".id"; with namespace "ns" it renders ".{ns}id".
        return "." + this.name;
      } else {
        return ".{" + this.nameSpace + "}" + this.name;
      }
    }

  }

  /**
   * Unlike field selection, no type check is made, because selectAttribute is called on any
   * DataWeaveValue.
   */
  class AttributeDataWeaveValueSelector implements DataWeaveValueSelector {

    private String name;
    private String nameSpace;

    public AttributeDataWeaveValueSelector(String name) {
      this.name = name;
    }

    public AttributeDataWeaveValueSelector(String name, String nameSpace) {
      this.name = name;
      this.nameSpace = nameSpace;
    }

    @Override
    public Optional<DataWeaveValue> select(DataWeaveValue value) {
      Option<DataWeaveValue> selection;
      if (StringUtils.isBlank(nameSpace)) {
        selection = value.selectAttribute(name);
      } else {
        // The namespace is wrapped in a Scala Option because the runtime overload takes one.
        selection = value.selectAttribute(name, Option.apply(nameSpace));
      }

      if (selection.isEmpty()) {
        return Optional.empty();
      } else {
        return Optional.of(selection.get());
      }
    }

    @Override
    public String toString() {
      if (StringUtils.isEmpty(nameSpace)) {
        // For name "id" this renders ".@id"; with namespace "ns" it renders ".@{ns}id".
        return ".@" + this.name;
      } else {
        return ".@{" + this.nameSpace + "}" + this.name;
      }
    }
  }

  /**
   * Only the head of the array is chosen, so a path through an array follows its first element; an
   * empty array or a non-array input yields empty.
   */
  class ArrayDataWeaveValueSelector implements DataWeaveValueSelector {

    @Override
    public Optional<DataWeaveValue> select(DataWeaveValue value) {
      if (value instanceof ArrayDataWeaveValue) {
        ArrayDataWeaveValue arrayValue = (ArrayDataWeaveValue) value;
        Option<DataWeaveValue> selection = arrayValue.head();
        if (selection.isEmpty()) {
          return Optional.empty();
        } else {
          return Optional.of(selection.get());
        }
      } else {
        return Optional.empty();
      }
    }

    @Override
    public String toString() {
      return "[_]";
    }
  }
}
