/*
 * Shared base for sample-data providers. A subclass calls getSample with a service, operation,
 * request template and script. getSample formats the template with the configured API version and
 * invokes the operation over the injected connection, with a fixed 60-second timeout and the
 * configured encoding. It then runs the script over the response body. Any RuntimeException along
 * the way becomes a SampleDataException of kind UNKNOWN that names the operation and keeps the
 * cause.
 */
package com.garletia.connector.workday.extension.internal.source.sidecar.sampledata;

import com.garletia.connector.workday.extension.internal.config.WorkdayConfig;
import com.garletia.connector.workday.extension.internal.connection.WorkdayConnection;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.mule.runtime.extension.api.annotation.param.Config;
import org.mule.runtime.extension.api.annotation.param.Connection;
import org.mule.sdk.api.data.sample.SampleDataException;
import org.mule.sdk.api.data.sample.SampleDataProvider;
import org.mule.sdk.api.runtime.operation.Result;

/**
 * Fetches one record with a request template (its %s takes the API version) and reshapes it with a
 * DataWeave script.
 */
public abstract class AbstractSampleDataProvider implements SampleDataProvider<InputStream, Void> {

  /**
   * Injected by the runtime before getSample runs; tests set it by reflection.
   */
  @Connection
  private WorkdayConnection connection;

  @Config
  private WorkdayConfig config;

  protected Result<InputStream, Void> getSample(String serviceName, String operation, String requestTemplate,
                                                String script)
      throws SampleDataException {
    try {
      // The version is the only format argument, so a template with two or more %s throws
      // MissingFormatArgumentException, which the catch below converts.
      String request = String.format(requestTemplate, config.getVersion());
      InputStream record = connection.invoke(serviceName, operation,
                                             new ByteArrayInputStream(request.getBytes(StandardCharsets.UTF_8)), null,
                                             60, TimeUnit.SECONDS, config.getEncoding())
          .getOutput();
      // The script output is the sample; an exception from the expression language becomes the
      // cause of the SampleDataException.
      return Result.<InputStream, Void>builder().output(connection.transformResult(script, record)).build();
    } catch (RuntimeException e) {
      // Only unchecked exceptions are converted; the message is built from the operation name and
      // the cause's message.
      throw new SampleDataException("Unable to get sample data from " + operation + ": " + e.getMessage(),
                                    SampleDataException.UNKNOWN, e);
    }
  }
}
