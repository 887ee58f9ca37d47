/*
 * Supplies a sample ID result by reusing AbstractResultSampleDataProvider.getSampleId to fetch one
 * real record ID of the injected object type and wrapping it with SimpleResult as a map; query
 * failures propagate as SampleDataException.
 */
package org.mule.extension.salesforce.internal.sampledata;

import java.util.Map;

import org.mule.extension.salesforce.internal.operation.citizen.SimpleResult;
import org.mule.sdk.api.data.sample.SampleDataException;
import org.mule.sdk.api.data.sample.SampleDataProvider;
import org.mule.sdk.api.runtime.operation.Result;

public class IdResultSampleDataProvider extends AbstractResultSampleDataProvider
    implements SampleDataProvider<Map<String, Object>, Void> {

  /**
   * The simple class name keeps each provider's ID distinct.
   */
  @Override
  public String getId() {
    return this.getClass().getSimpleName();
  }

  @Override
  public Result<Map<String, Object>, Void> getSample() throws SampleDataException {
    SimpleResult simpleResult = new SimpleResult(getSampleId());
    return Result.<Map<String, Object>, Void>builder().output(simpleResult.toMap()).build();
  }
}
