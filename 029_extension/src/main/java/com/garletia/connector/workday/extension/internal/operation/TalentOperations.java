/*
 * Exposes one Mule operation that posts a caller-built XML request to the talent SOAP category and
 * returns the response stream with its SOAP attributes. The constructor sets the service type, and
 * the method forwards every argument to the inherited invoke, which does the sending and reading.
 * The annotated metadata resolvers give design tools the operation names and the body, header and
 * output types.
 */
package com.garletia.connector.workday.extension.internal.operation;

import com.garletia.connector.workday.extension.api.SoapAttributes;
import com.garletia.connector.workday.extension.internal.config.WorkdayConfig;
import com.garletia.connector.workday.extension.internal.config.param.ResponseTimeoutParameterGroup;
import com.garletia.connector.workday.extension.internal.connection.WorkdayConnection;
import com.garletia.connector.workday.extension.internal.metadata.TalentHeaderMetadataResolver;
import com.garletia.connector.workday.extension.internal.metadata.TalentMetadataResolver;
import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

import java.io.InputStream;

import org.mule.runtime.extension.api.annotation.metadata.MetadataKeyId;
import org.mule.runtime.extension.api.annotation.metadata.OutputResolver;
import org.mule.runtime.extension.api.annotation.metadata.TypeResolver;
import org.mule.runtime.extension.api.annotation.param.Config;
import org.mule.runtime.extension.api.annotation.param.Connection;
import org.mule.runtime.extension.api.annotation.param.Content;
import org.mule.runtime.extension.api.annotation.param.MediaType;
import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.ParameterGroup;
import org.mule.runtime.extension.api.annotation.param.display.Summary;
import org.mule.runtime.extension.api.runtime.operation.Result;

/**
 * Operations of Workday APIs - Talent category
 *
 */
public class TalentOperations extends WorkdayOperation {

  /**
   * Gives the superclass the TALENT constant; calls through this instance target that category,
   * and the class holds no other state.
   */
  public TalentOperations() {
    super(ApiVersionServiceType.TALENT);
  }

  /**
   * The name chosen in operation is the metadata key that both the content type resolver and the
   * output resolver use. content is the primary payload, headers may be left out, and the timeout
   * values come in as one group.
   */
  @MediaType("application/xml")
  @OutputResolver(output = TalentMetadataResolver.class)
  @Summary("Operation to invoke Talent Web Service. This web service consists of operations for interfacing with the Workday Talent Management web service operations.")
  public Result<InputStream, SoapAttributes> talent(@Config WorkdayConfig config,
                                                    @Connection WorkdayConnection connection,
                                                    @MetadataKeyId(TalentMetadataResolver.class) String operation,
                                                    @Content(
                                                        primary = true) @TypeResolver(TalentMetadataResolver.class) InputStream content,
                                                    @Optional @Content @TypeResolver(TalentHeaderMetadataResolver.class) InputStream headers,
                                                    @ParameterGroup(
                                                        name = "Response Timeout Configuration") ResponseTimeoutParameterGroup responseTimeoutParameterGroup) {
    // headers is passed before content, the reverse of the parameter list, and must keep matching
    // invoke's signature; invoke's Result is returned unchanged.
    return invoke(config, connection, operation, headers, content, responseTimeoutParameterGroup);
  }
}
