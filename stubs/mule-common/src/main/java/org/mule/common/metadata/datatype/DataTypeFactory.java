// Stand-in for outside code: the older runtime's common MetaData API.
package org.mule.common.metadata.datatype;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

/** Tells the data type of a Java class. */
public class DataTypeFactory {

  private static final DataTypeFactory INSTANCE = new DataTypeFactory();

  public static DataTypeFactory getInstance() {
    return INSTANCE;
  }

  public DataType getDataType(Class<?> clazz) {
    if (clazz == String.class || clazz == char.class || clazz == Character.class) {
      return DataType.STRING;
    }
    if (clazz == boolean.class || clazz == Boolean.class) {
      return DataType.BOOLEAN;
    }
    if (clazz == int.class || clazz == Integer.class || clazz == short.class || clazz == Short.class) {
      return DataType.INTEGER;
    }
    if (clazz == long.class || clazz == Long.class) {
      return DataType.LONG;
    }
    if (clazz == double.class || clazz == Double.class) {
      return DataType.DOUBLE;
    }
    if (clazz == float.class || clazz == Float.class) {
      return DataType.FLOAT;
    }
    if (clazz == byte.class || clazz == Byte.class) {
      return DataType.BYTE;
    }
    if (clazz == BigDecimal.class) {
      return DataType.DECIMAL;
    }
    if (Number.class.isAssignableFrom(clazz)) {
      return DataType.NUMBER;
    }
    if (Date.class.isAssignableFrom(clazz)) {
      return DataType.DATE;
    }
    if (Calendar.class.isAssignableFrom(clazz)) {
      return DataType.DATE_TIME;
    }
    if (clazz.isEnum()) {
      return DataType.ENUM;
    }
    if (clazz.isArray() || Collection.class.isAssignableFrom(clazz)) {
      return DataType.LIST;
    }
    if (Map.class.isAssignableFrom(clazz)) {
      return DataType.MAP;
    }
    if (clazz == void.class || clazz == Void.class) {
      return DataType.VOID;
    }
    return DataType.POJO;
  }
}
