/*
 * Base for SINGLE records; every getCorrelationId call returns a fresh random UUID, so no two
 * calls match.
 */
package org.mule.tooling.osgi.services.analytics;

import java.util.UUID;

public abstract class SingleAnalyticsRecord implements IAnalyticsRecord {

  @Override
  public RecordType getRecordType() {
    return RecordType.SINGLE;
  }

  @Override
  public String getCorrelationId() {
    return UUID.randomUUID().toString();
  }
}
