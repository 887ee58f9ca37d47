// Stand-in for outside code: the older runtime's common MetaData API.
package org.mule.common.metadata;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import org.mule.common.metadata.datatype.DataType;

/**
 * The model of a JSON sample: an object gives a map of its fields, an array a list of its first element's model,
 * and a value its simple type (a number without a fraction is an integer).
 */
public class JSONSampleMetadataModelFactory {

  public MetaDataModel buildModel(String sample) {
    return model(JsonParser.parseString(sample), "root");
  }

  private MetaDataModel model(JsonElement element, String name) {
    if (element.isJsonObject()) {
      List<MetaDataField> fields = new ArrayList<>();
      for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
        fields.add(new DefaultMetaDataField(entry.getKey(), model(entry.getValue(), entry.getKey())));
      }
      return new DefaultDefinedMapMetaDataModel(fields, name);
    }
    if (element.isJsonArray()) {
      JsonArray array = element.getAsJsonArray();
      return new DefaultListMetaDataModel(array.size() == 0 ? new DefaultUnknownMetaDataModel() : model(array.get(0), name));
    }
    if (element.isJsonNull()) {
      return new DefaultUnknownMetaDataModel();
    }
    JsonPrimitive value = element.getAsJsonPrimitive();
    if (value.isBoolean()) {
      return new DefaultSimpleMetaDataModel(DataType.BOOLEAN);
    }
    if (value.isNumber()) {
      return new DefaultSimpleMetaDataModel(value.getAsString().matches("-?\\d+") ? DataType.INTEGER : DataType.DOUBLE);
    }
    return new DefaultSimpleMetaDataModel(DataType.STRING);
  }
}
