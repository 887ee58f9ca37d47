// Stand-in for outside code (the DataMapper plug-in): org.garletia.mule.metadata.adaptor.MuleMetaDataGenerator, with the members its callers use.
package org.garletia.mule.metadata.adaptor;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.mule.common.metadata.DefaultDefinedMapMetaDataModel;
import org.mule.common.metadata.DefaultListMetaDataModel;
import org.mule.common.metadata.DefaultMetaData;
import org.mule.common.metadata.DefaultSimpleMetaDataModel;
import org.mule.common.metadata.DefaultUnknownMetaDataModel;
import org.mule.common.metadata.MetaData;
import org.mule.common.metadata.MetaDataModel;
import org.mule.common.metadata.datatype.DataType;
import org.mule.tooling.core.model.IMuleProject;

import com.garletia.mule.datamapper.ui.graph.IMetadataAccessor;
import com.garletia.mule.datamapper.ui.graph.SimpleMetadataFieldType;
import com.garletia.mule.datamapper.ui.utils.TreeMetadataUtils;
import com.tordarel.gui.model.FieldMetadata;
import com.tordarel.gui.model.GraphMetadata;

/** The Mule metadata of one side of a mapping: its first record as a map of its fields. */
public class MuleMetaDataGenerator {

  /** Null when the side has no record. */
  public static MetaData generateMetaData(IMetadataAccessor<?> accessor, IMuleProject muleProject) {
    List<GraphMetadata> records = accessor.getMetadata();
    if (records.isEmpty()) {
      return null;
    }
    return new DefaultMetaData(model(records.get(0).getFields()));
  }

  private static MetaDataModel model(List<FieldMetadata> fields) {
    Map<String, MetaDataModel> models = new LinkedHashMap<String, MetaDataModel>();
    for (FieldMetadata field : fields) {
      if (!TreeMetadataUtils.isInternalField(field)) {
        MetaDataModel model = field.getFields() != null && !field.getFields().isEmpty() ? model(field.getFields()) : simple(field.getType());
        models.put(field.getName(), field.isRepeated() ? new DefaultListMetaDataModel(model) : model);
      }
    }
    return new DefaultDefinedMapMetaDataModel(models);
  }

  private static MetaDataModel simple(String typeName) {
    SimpleMetadataFieldType type = SimpleMetadataFieldType.fromTypeName(typeName);
    if (type == null) {
      return new DefaultUnknownMetaDataModel();
    }
    switch (type) {
    case Calendar:
      return new DefaultSimpleMetaDataModel(DataType.DATE_TIME);
    default:
      return new DefaultSimpleMetaDataModel(DataType.valueOf(type.name().toUpperCase()));
    }
  }
}
