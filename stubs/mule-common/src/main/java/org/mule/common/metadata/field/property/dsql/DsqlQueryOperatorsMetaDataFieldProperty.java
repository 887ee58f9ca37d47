// Stand-in for outside code: the older runtime's common MetaData API.
package org.mule.common.metadata.field.property.dsql;

import java.util.ArrayList;
import java.util.List;

import org.mule.common.metadata.field.property.MetaDataFieldProperty;
import org.mule.common.query.expression.Operator;

/** The comparison operators a DSQL filter may apply to a field. */
public class DsqlQueryOperatorsMetaDataFieldProperty implements MetaDataFieldProperty {

  private final List<Operator> supportedOperators;

  public DsqlQueryOperatorsMetaDataFieldProperty(List<Operator> supportedOperators) {
    this.supportedOperators = new ArrayList<>(supportedOperators);
  }

  public List<Operator> getSupportedOperators() {
    return supportedOperators;
  }
}
