/*
 * Builds a sample upsert result from a real record ID fetched through
 * AbstractResultSampleDataProvider.getSampleId, paired with a random boolean, and returns it as a
 * map via SimpleUpsertResult; the boolean can differ between calls, so the sample is not
 * deterministic.
 */
package org.mule.extension.salesforce.internal.sampledata;

import java.util.Map;
import java.util.Random;

import org.mule.extension.salesforce.internal.operation.citizen.SimpleUpsertResult;
import org.mule.sdk.api.data.sample.SampleDataException;
import org.mule.sdk.api.data.sample.SampleDataProvider;
import org.mule.sdk.api.runtime.operation.Result;

public class UpsertResultSampleDataProvider extends AbstractResultSampleDataProvider implements SampleDataProvider<Map<String, Object>, Void> {

  @Override
  public String getId() {
    return this.getClass().getSimpleName();
  }

  @Override
  public Result<Map<String, Object>, Void> getSample() throws SampleDataException {
    SimpleUpsertResult simpleUpsertResult = new SimpleUpsertResult(getSampleId(), new Random().nextBoolean());
    return Result.<Map<String, Object>, Void>builder().output(simpleUpsertResult.toMap()).build();
  }
}
