/*
 * Maps the agent's sample data outcome onto the client API result, which carries either the sample
 * data or the failure's message, reason and failure code.
 */
package org.mule.tooling.client.internal.utils;

import org.mule.tooling.api.sampledata.SampleDataMessageModelFailure;
import org.mule.tooling.api.sampledata.SampleDataMessageModelResult;
import org.mule.tooling.client.api.sampledata.ComponentSampleDataFailure;
import org.mule.tooling.client.api.sampledata.ComponentSampleDataResult;

/** Turns the sample data the agent gives into the API's result. */
public final class SampleDataUtils {

  private SampleDataUtils() {}

  public static ComponentSampleDataResult toComponentSampleDataResult(SampleDataMessageModelResult result) {
    if (result.isSuccess()) {
      // A success may still have no sample data; the result then carries null.
      return new ComponentSampleDataResult(result.getSampleData().orElse(null));
    }
    // A result that is not a success is taken to hold a failure, and get() throws if it holds
    // none.
    SampleDataMessageModelFailure failure = result.getFailure().get();
    return new ComponentSampleDataResult(new ComponentSampleDataFailure(failure.getMessage(), failure.getReason(),
                                                                        failure.getFailureCode()));
  }
}
