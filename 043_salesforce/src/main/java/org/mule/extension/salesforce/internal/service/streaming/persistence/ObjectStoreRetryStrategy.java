/*
 * Runs a piece of ObjectStore work up to totalNumberOfRetries times, sleeping
 * delayBetweenRetriesInMillis after each failed attempt. Failures before the last attempt are
 * logged and swallowed. The last attempt runs outside the loop, so its ObjectStoreException
 * reaches the caller. For example, with 3 retries the loop makes attempts 1 and 2, then attempt 3
 * runs unguarded. With 1 or fewer, the loop is skipped and the work runs exactly once.
 */
package org.mule.extension.salesforce.internal.service.streaming.persistence;

import static org.mule.extension.helpers.logger.ConnectorLoggerImpl.quickMap;

import org.mule.extension.helpers.logger.ConnectorLogger;
import org.mule.extension.helpers.logger.ConnectorLogger.TraceKeywords;
import org.mule.extension.helpers.logger.ConnectorLoggerImpl;
import org.mule.runtime.api.store.ObjectStoreException;

public class ObjectStoreRetryStrategy {

  private final static ConnectorLogger logger = ConnectorLoggerImpl.newInstance(ObjectStoreRetryStrategy.class);

  private final int delayBetweenRetriesInMillis;
  private final int totalNumberOfRetries;

  public ObjectStoreRetryStrategy(int delayBetweenRetriesInMillis, int totalNumberOfRetries) {
    this.delayBetweenRetriesInMillis = delayBetweenRetriesInMillis;
    this.totalNumberOfRetries = totalNumberOfRetries;
  }


  /**
   * Tries to change ObjectStore contents for the number of retries and interval given to this strategy
   *
   * @param work the work to be done
   */
  public void executeWithRetry(StreamingObjectStoreProcedure work) throws ObjectStoreException {
    // retry the change operation
    int currentAttempt = 0;

    // Leaves the final attempt for the code after the loop.
    while (currentAttempt < totalNumberOfRetries - 1) {
      try {
        logger.trace(TraceKeywords.ENTERING, "ObjectStore change attempt " + (currentAttempt + 1) + "/" + totalNumberOfRetries);
        work.execute();
        // Success ends the whole call at once, so no further attempt runs.
        return;
      } catch (ObjectStoreException e) {
        logger.info("An ObjectStoreException occurred while running attempt " + (currentAttempt + 1) + "/" + totalNumberOfRetries
          + ". Error was: " + e, "Retrying");
        currentAttempt++;
        try {
          Thread.sleep(delayBetweenRetriesInMillis);
        } catch (InterruptedException ex) {
          logger.info("The thread has been interrupted", "Exiting", () -> quickMap("exception", ex));
          // Returns without error even though the work has not succeeded.
          return;
        }
      }
    }

    int finalCurrentAttempt = currentAttempt;
    logger.info("All previous attempts have failed", "This is the last try",
                () -> quickMap("currentAttempt", finalCurrentAttempt + 1, "totalNumberOfRetries", totalNumberOfRetries));
    // last attempt, any exception is propagated to the caller
    work.execute();
  }
}
