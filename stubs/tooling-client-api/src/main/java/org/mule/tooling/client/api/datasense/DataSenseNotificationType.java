// Stand-in for outside code: org.mule.tooling.client.api.datasense.DataSenseNotificationType, with the members its callers use.
package org.mule.tooling.client.api.datasense;

import java.io.Serializable;

/** How serious a DataSense notification is, by the name DataSense gives it. */
public class DataSenseNotificationType implements Serializable {

  private final String value;

  public DataSenseNotificationType(String value) {
    this.value = value;
  }

  public static DataSenseNotificationType errorDataSenseNotificationType(String value) {
    return new DataSenseNotificationType(value);
  }

  public static DataSenseNotificationType fatalErrorDataSenseNotificationType(String value) {
    return new DataSenseNotificationType(value);
  }

  public static DataSenseNotificationType infoDataSenseNotificationType(String value) {
    return new DataSenseNotificationType(value);
  }

  public static DataSenseNotificationType warningDataSenseNotificationType(String value) {
    return new DataSenseNotificationType(value);
  }

  public boolean isError() {
    return "ERROR".equalsIgnoreCase(value);
  }

  public boolean isFatalError() {
    return "FATAL_ERROR".equalsIgnoreCase(value);
  }

  public boolean isWarning() {
    return "WARNING".equalsIgnoreCase(value);
  }

  public String getValue() {
    return value;
  }

  @Override
  public String toString() {
    return value;
  }
}
