// Stand-in for outside code: the older runtime's common MetaData API.
package org.mule.common.metadata.datatype;

/** The kind of data a metadata model describes. */
public enum DataType {
  UNKNOWN, STRING, NUMBER, BOOLEAN, DATE_TIME, POJO, MAP, LIST, XML, JSON, CSV, EXCEL
}
