// Stand-in for outside code: the older runtime's common MetaData API.
package org.mule.common.metadata;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

import org.mule.common.metadata.datatype.DataType;

/** Builds the metadata model of a Java type. */
public class MetaDataModelFactory {

  private static final MetaDataModelFactory INSTANCE = new MetaDataModelFactory();

  public static MetaDataModelFactory getInstance() {
    return INSTANCE;
  }

  public MetaDataModel getMetadataModel(Type type) {
    if (type instanceof GenericArrayType) {
      return new DefaultListMetaDataModel(getMetadataModel(((GenericArrayType) type).getGenericComponentType()), true);
    }
    if (type instanceof ParameterizedType) {
      ParameterizedType parameterized = (ParameterizedType) type;
      Class<?> raw = (Class<?>) parameterized.getRawType();
      Type[] arguments = parameterized.getActualTypeArguments();
      if (Collection.class.isAssignableFrom(raw)) {
        return new DefaultListMetaDataModel(getMetadataModel(arguments[0]), false);
      }
      if (Map.class.isAssignableFrom(raw)) {
        return new DefaultParameterizedMapMetaDataModel(getMetadataModel(arguments[0]), getMetadataModel(arguments[1]),
                                                        raw.getName());
      }
      return getMetadataModel(raw);
    }
    if (!(type instanceof Class)) {
      return new DefaultUnknownMetaDataModel();
    }
    Class<?> clazz = (Class<?>) type;
    if (clazz.isArray()) {
      return new DefaultListMetaDataModel(getMetadataModel(clazz.getComponentType()), true);
    }
    if (clazz == String.class || clazz == char.class || clazz == Character.class) {
      return new DefaultSimpleMetaDataModel(DataType.STRING);
    }
    if (clazz == boolean.class || clazz == Boolean.class) {
      return new DefaultSimpleMetaDataModel(DataType.BOOLEAN);
    }
    if (Number.class.isAssignableFrom(clazz) || (clazz.isPrimitive() && clazz != void.class)) {
      return new DefaultSimpleMetaDataModel(DataType.NUMBER);
    }
    if (Date.class.isAssignableFrom(clazz)) {
      return new DefaultSimpleMetaDataModel(DataType.DATE_TIME);
    }
    if (Collection.class.isAssignableFrom(clazz)) {
      return new DefaultListMetaDataModel(new DefaultUnknownMetaDataModel(), false);
    }
    if (clazz == Object.class || clazz == void.class) {
      return new DefaultUnknownMetaDataModel();
    }
    return new DefaultPojoMetaDataModel(clazz.getName());
  }
}
