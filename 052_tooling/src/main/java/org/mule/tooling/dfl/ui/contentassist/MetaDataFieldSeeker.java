/*
 * Finds the metadata model of a named field inside a Mule metadata model, so a path can be
 * followed one step at a time. getFieldByName dispatches on the runtime class of the model, with
 * the field name as a second argument, to the getData overload that fits best. Lists and
 * parameterized maps pass the lookup on to their element or value model, so a field of "items"
 * where items is a list of records is looked up in the record. Model types with no overload give
 * null.
 */
package org.mule.tooling.dfl.ui.contentassist;

import java.util.Collections;

import org.eclipse.xtext.util.PolymorphicDispatcher;
import org.mule.common.metadata.DefaultDefinedMapMetaDataModel;
import org.mule.common.metadata.DefaultListMetaDataModel;
import org.mule.common.metadata.DefaultParameterizedMapMetaDataModel;
import org.mule.common.metadata.DefaultPojoMetaDataModel;
import org.mule.common.metadata.DefaultQueryResultMetaDataModel;
import org.mule.common.metadata.DefaultStructuredMetadataModel;
import org.mule.common.metadata.DefaultXmlMetaDataModel;
import org.mule.common.metadata.MetaDataField;
import org.mule.common.metadata.MetaDataModel;

public class MetaDataFieldSeeker {

  /**
   * Returns null when no two-argument getData overload fits the model's runtime type, so callers
   * must check for null.
   */
  private final static class MetaDataFieldSeekerHandler implements PolymorphicDispatcher.ErrorHandler<MetaDataModel> {
    @Override
    public MetaDataModel handle(java.lang.Object[] args, Throwable throwable) {
      return null;
    }
  }
  /**
   * Matches only getData methods with exactly two parameters, the model and the field name.
   */
  private static PolymorphicDispatcher<MetaDataModel> metadataSeeker = new PolymorphicDispatcher<MetaDataModel>("getData", 2, 2, Collections.singletonList(new MetaDataFieldSeeker()), new MetaDataFieldSeekerHandler());

  public static MetaDataModel getFieldByName(MetaDataModel model, String fieldName) {
    return metadataSeeker.invoke(model, fieldName);
  }

  public MetaDataModel getData(DefaultXmlMetaDataModel model, String fieldName) {
    // Looks the field up by name in the model itself and returns the model describing that field's
    // value.
    final MetaDataField field = model.getFieldByName(fieldName);
    return field.getMetaDataModel();
  }

  public MetaDataModel getData(DefaultStructuredMetadataModel model, String fieldName) {
    final MetaDataField field = model.getFieldByName(fieldName);
    return field.getMetaDataModel();
  }

  public MetaDataModel getData(DefaultDefinedMapMetaDataModel model, String fieldName) {
    final MetaDataField field = model.getFieldByName(fieldName);
    return field.getMetaDataModel();
  }

  public MetaDataModel getData(DefaultPojoMetaDataModel model, String fieldName) {
    final MetaDataField field = model.getFieldByName(fieldName);
    return field.getMetaDataModel();
  }

  public MetaDataModel getData(DefaultQueryResultMetaDataModel model, String fieldName) {
    final MetaDataField field = model.getFieldByName(fieldName);
    return field.getMetaDataModel();
  }

  public MetaDataModel getData(DefaultParameterizedMapMetaDataModel model, String fieldName) {
    // A map's keys are not fixed, so any field name resolves against the model of the map's
    // values, recursing if that is itself a list or map.
    return metadataSeeker.invoke(model.getValueMetaDataModel(), fieldName);
  }

  public MetaDataModel getData(DefaultListMetaDataModel model, String fieldName) {
    // Looks inside the list's element model, so names index into elements rather than into the
    // list.
    return metadataSeeker.invoke(model.getElementModel(), fieldName);
  }
}
