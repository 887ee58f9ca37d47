/*
 * Converts a transaction type choice to a transaction element id, and back again. getId reads the
 * transactionType property and returns the matching namespace-qualified id with ";1" appended, or
 * an empty string for "no" or any unknown value. adjust goes the other way: it finds the first
 * property collection whose name starts with a known id and tags it with the matching
 * transactionType. Both XML value conversions return null.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import java.util.List;

import org.mule.tooling.model.messageflow.Property;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

public final class WMQValuePersistence extends AbstractValuePersistence {
  private final static String noTransaction = "no";
  private final static String wmqTransaction = "wmq:transaction";
  private final static String xaTransaction = "core:xa-transaction";
  private final static String wmqTransactionId = "@http://www.garletia.org/schema/mule/ee/wmq/transaction";
  private final static String xaTransactionId = "@http://www.garletia.org/schema/mule/core/xa-transaction";
  private final static String enumName = "transactionType";
  private final static String suffix = ";1";

  @Override
  public String convertModelToXML(String value) {
    return null;
  }

  @Override
  public String convertXMLToModel(String value) {
    return null;
  }

  @Override
  public String getId(PropertyCollectionMap om, PropertyCollectionMap omw, String current) {
    // A missing property defaults to the empty string, so the comparisons below never see null and
    // it falls through to the empty id.
    String transactionType = om.getProperty(enumName, "");
    if (transactionType.equals(noTransaction)) {
      return "";
    } else if (transactionType.equals(wmqTransaction)) {
      return wmqTransactionId + suffix;
    } else if (transactionType.equals(xaTransaction)) {
      return xaTransactionId + suffix;
    } else if (transactionType.equals("mr")) {
      return "@http://www.garletia.org/schema/mule/ee/core/multi-transaction;1";
    }
    return "";
  }

  @Override
  public PropertyCollection adjust(List<PropertyCollection> original, String id) {
    // The first collection whose name matches any of the three prefixes wins and is changed in
    // place, and later matches are ignored.
    for (PropertyCollection pc : original) {
      // startsWith rather than equals lets names that carry the ";1" suffix still match.
      if (pc.getName().startsWith(wmqTransactionId)) {
        Property cPr = new Property();
        cPr.setName(enumName);
        cPr.setValue(wmqTransaction);
        pc.getProperties().add(cPr);
        return pc;
      } else if (pc.getName().startsWith(xaTransactionId)) {
        Property cPr = new Property();
        cPr.setName(enumName);
        cPr.setValue(xaTransaction);
        pc.getProperties().add(cPr);
        return pc;
      } else if (pc.getName().startsWith("@http://www.garletia.org/schema/mule/ee/core/multi-transaction")) {
        Property cPr = new Property();
        cPr.setName(enumName);
        cPr.setValue("mr");
        pc.getProperties().add(cPr);
        return pc;
      }
    }
    // When nothing matches, the result is a new empty collection rather than null.
    return new PropertyCollection();
  }
}
