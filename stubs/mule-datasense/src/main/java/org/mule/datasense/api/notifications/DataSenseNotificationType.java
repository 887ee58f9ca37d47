// Stand-in for outside code: org.mule.datasense.api.notifications.DataSenseNotificationType, with the members its callers use.
package org.mule.datasense.api.notifications;

public enum DataSenseNotificationType {
  ERROR, FATAL_ERROR, INFO, WARNING
}
