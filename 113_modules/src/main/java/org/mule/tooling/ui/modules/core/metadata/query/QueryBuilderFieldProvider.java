/*
 * Looks up the fields of one metadata model by name, flattening the model through
 * MetadataHelpers.collectFields on every call. The model can be swapped with setMetadataModel, and
 * later lookups use the new one.
 */
package org.mule.tooling.ui.modules.core.metadata.query;

import java.util.Collection;
import java.util.List;

import org.mule.common.metadata.MetaDataField;
import org.mule.common.metadata.MetaDataModel;
import org.mule.common.metadata.datatype.DataType;
import org.mule.tooling.ui.modules.core.metadata.MetadataHelpers;

public class QueryBuilderFieldProvider {

  private MetaDataModel metadataModel;

  public QueryBuilderFieldProvider(MetaDataModel metadataModel) {
    this.metadataModel = metadataModel;
  }

  /**
   * Scans every collected field without stopping early, so when names repeat the last match wins.
   * Returns null when no field matches.
   */
  public MetaDataField getFieldByName(String name) {
    if(name == null) {
      throw new IllegalArgumentException("name parameter is null");
    }
    List<MetaDataField> fields = MetadataHelpers.collectFields(metadataModel);
    MetaDataField targetField = null;
    for (MetaDataField field : fields) {
      if (name.equals(field.getName())) {
        targetField = field;
      }
    }
    return targetField;
  }

  /**
   * Callers must pass the name of an existing field, because the lookup result is used here
   * without a null check.
   */
  public DataType getFieldType(String name) {
    MetaDataField fieldByName = getFieldByName(name);
    return fieldByName.getMetaDataModel().getDataType();
  }

  public Collection<MetaDataField> getFields() {
    return MetadataHelpers.collectFields(metadataModel);
  }

  public MetaDataModel getMetadataModel() {
    return metadataModel;
  }

  public void setMetadataModel(MetaDataModel metadataModel) {
    this.metadataModel = metadataModel;
  }
}
