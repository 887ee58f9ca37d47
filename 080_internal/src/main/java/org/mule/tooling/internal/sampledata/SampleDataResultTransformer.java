/*
 * Static conversion from the runtime's sample data outcome to the tooling's result type. A runtime
 * failure is copied field by field. A success is serialized by MuleEventTransformer, whose two
 * serialization exceptions are mapped to the two public failure codes declared here. Every path
 * returns a result; none throws to the caller, except when a failed result carries no failure.
 */
package org.mule.tooling.internal.sampledata;

import java.nio.charset.Charset;

import org.mule.runtime.api.el.ExpressionLanguage;
import org.mule.runtime.api.sampledata.SampleDataFailure;
import org.mule.runtime.api.sampledata.SampleDataResult;
import org.mule.tooling.api.sampledata.SampleDataMessageModelFailure;
import org.mule.tooling.api.sampledata.SampleDataMessageModelResult;
import org.mule.tooling.internal.utils.MuleEventTransformer;

/**
 * Turns the runtime's sample data result into the message model the tooling client reads. A message that cannot
 * be serialized, or is larger than the allowed payload size, becomes a failure result.
 */
public class SampleDataResultTransformer {

  public static final String CONTENT_LIMIT_ERROR = "CONTENT_LIMIT_ERROR";
  public static final String SERIALIZATION_ERROR = "SERIALIZATION_ERROR";
  /**
   * Given as the collection limit on every call, so only maxPayloadSize varies between calls.
   */
  private static final long NO_COLLECTION_LIMIT = -1;

  private SampleDataResultTransformer() {}

  public static SampleDataMessageModelResult toComponentSampleDataResult(SampleDataResult sampleDataResult,
                                                                         ExpressionLanguage expressionLanguage,
                                                                         long maxPayloadSize) {
    if (!sampleDataResult.isSuccess()) {
      // A result that is not a success is expected to carry its failure; Optional.get throws
      // NoSuchElementException if it does not.
      SampleDataFailure failure = sampleDataResult.getFailure().get();
      return new SampleDataMessageModelResult(new SampleDataMessageModelFailure(failure.getMessage(), failure.getReason(),
                                                                                failure.getFailureCode()));
    }
    try {
      // An empty sample is passed on as null. The JVM default charset is used, so the bytes of
      // text content depend on the platform running the tooling.
      return new SampleDataMessageModelResult(MuleEventTransformer.buildMessageModel(sampleDataResult.getSampleData().orElse(null),
                                                                                     maxPayloadSize, NO_COLLECTION_LIMIT,
                                                                                     expressionLanguage,
                                                                                     Charset.defaultCharset(), true));
    } catch (SampleDataContentLimitSerializationException e) {
      return failure(e, CONTENT_LIMIT_ERROR);
    } catch (SampleDataSerializationException e) {
      return failure(e, SERIALIZATION_ERROR);
    }
  }

  /**
   * The exception's message becomes the failure message and the cause's message becomes the
   * reason, tagged with the given code.
   */
  private static SampleDataMessageModelResult failure(SampleDataSerializationException e, String failureCode) {
    // Uses the cause when there is one, else the exception itself. For example, a wrapped
    // exception whose cause says "too big" gives the reason "too big". String.valueOf turns a null
    // message into the text "null".
    Throwable reason = e.getCause() != null ? e.getCause() : e;
    return new SampleDataMessageModelResult(new SampleDataMessageModelFailure(e.getMessage(), String.valueOf(reason.getMessage()),
                                                                              failureCode));
  }
}
