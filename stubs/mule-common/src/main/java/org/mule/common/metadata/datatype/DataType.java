// Stand-in for outside code: the older runtime's common MetaData API.
package org.mule.common.metadata.datatype;

/** The kind of data a metadata model describes, with the Java class that holds such data by default. */
public enum DataType {
  UNKNOWN("java.lang.Object"), STRING("java.lang.String"), NUMBER("java.lang.Number"), BOOLEAN("java.lang.Boolean"),
  DATE_TIME("java.util.Calendar"), POJO("java.lang.Object"), MAP("java.util.Map"), LIST("java.util.List"),
  XML("java.lang.String"), JSON("java.lang.String"), CSV("java.lang.String"), EXCEL("java.io.InputStream"),
  BYTE("java.lang.Byte"), INTEGER("java.lang.Integer"), LONG("java.lang.Long"), FLOAT("java.lang.Float"),
  DOUBLE("java.lang.Double"), DECIMAL("java.math.BigDecimal"), DATE("java.util.Date"), ENUM("java.lang.Enum"),
  VOID("java.lang.Void"), FLATFILE("java.lang.String");

  private final String defaultImplementationClass;

  DataType(String defaultImplementationClass) {
    this.defaultImplementationClass = defaultImplementationClass;
  }

  public String getDefaultImplementationClass() {
    return defaultImplementationClass;
  }
}
