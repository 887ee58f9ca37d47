/*
 * Produces a made-up delete result: it builds an ID-shaped string locally, with no Salesforce
 * call, and returns it wrapped by SimpleResult as a map. The single SecureRandom instance feeds
 * the number choice, the letter choice and the RandomString tail.
 */
package org.mule.extension.salesforce.internal.sampledata;

import java.security.SecureRandom;
import java.util.Map;
import java.util.Random;

import org.mule.extension.salesforce.internal.operation.citizen.SimpleResult;
import org.mule.extension.salesforce.internal.service.util.RandomString;
import org.mule.sdk.api.data.sample.SampleDataException;
import org.mule.sdk.api.data.sample.SampleDataProvider;
import org.mule.sdk.api.runtime.operation.Result;

public class DeleteIdResultSampleDataProvider implements SampleDataProvider<Map<String, Object>, Void> {

  /**
   * Two zeros, a two-digit number, one letter, four zeros, then the random tail; drawing 42 and C
   * gives an ID starting 0042C0000, and %02d never pads because the number is always two digits.
   */
  private static final String RANDOM_ID_FORMAT = "00%02d%c0000%s";

  @Override
  public String getId() {
    return this.getClass().getSimpleName();
  }

  private Random random = new SecureRandom();

  @Override
  public Result<Map<String, Object>, Void> getSample() throws SampleDataException {
    RandomString randomString = new RandomString(9, random);

    String generatedId = String.format(RANDOM_ID_FORMAT,
                                       random.nextInt(80) + 10, // the numbers between 10 and 89
                                       "ABCDEFGHIJKLMNOPQRSTUVWXYZ".charAt(random.nextInt(25)), // the letters between A and Y
                                       randomString.nextString());

    SimpleResult simpleResult = new SimpleResult(generatedId);

    return Result.<Map<String, Object>, Void>builder().output(simpleResult.toMap()).build();
  }
}
