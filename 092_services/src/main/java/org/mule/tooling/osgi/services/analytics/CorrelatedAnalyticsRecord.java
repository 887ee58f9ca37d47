/*
 * Base for records of type CORRELATED; subclasses supply all other data.
 */
package org.mule.tooling.osgi.services.analytics;

public abstract class CorrelatedAnalyticsRecord implements IAnalyticsRecord {

  @Override
  public RecordType getRecordType() {
    return RecordType.CORRELATED;
  }

}
