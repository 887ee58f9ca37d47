/*
 * Polls Workday's transaction log for instances of a chosen object type created, modified or
 * deleted since a start time, and emits each returned record as a separate flow message. doStart
 * must run before poll: it opens the connection, builds the WorkdayServiceImpl, reads version and
 * time zone from the configuration and turns updatedFrom into a timestamp with an offset. poll
 * hands the request template and these values to WorkdayRecordRetriever and accepts one item per
 * record. doStop disconnects the connection opened in doStart.
 */
package com.garletia.connector.workday.extension.internal.source;

import com.garletia.connector.workday.extension.api.SoapAttributes;
import com.garletia.connector.workday.extension.internal.config.WorkdayConfiguration;
import com.garletia.connector.workday.extension.internal.config.param.ResponseTimeoutParameterGroup;
import com.garletia.connector.workday.extension.internal.connection.WorkdayConnection;
import com.garletia.connector.workday.extension.internal.error.exception.WorkdayException;
import com.garletia.connector.workday.extension.internal.metadata.ModifiedObjectsMetadataResolver;
import com.garletia.connector.workday.extension.internal.model.ObjectType;
import com.garletia.connector.workday.extension.internal.service.WorkdayServiceImpl;

import java.io.InputStream;
import java.time.temporal.ChronoUnit;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.mule.runtime.api.connection.ConnectionProvider;
import org.mule.runtime.api.exception.MuleException;
import org.mule.runtime.api.util.Pair;
import org.mule.runtime.extension.api.annotation.Alias;
import org.mule.runtime.extension.api.annotation.metadata.MetadataKeyId;
import org.mule.runtime.extension.api.annotation.metadata.MetadataScope;
import org.mule.runtime.extension.api.annotation.param.Config;
import org.mule.runtime.extension.api.annotation.param.ConfigOverride;
import org.mule.runtime.extension.api.annotation.param.Connection;
import org.mule.runtime.extension.api.annotation.param.MediaType;
import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.Parameter;
import org.mule.runtime.extension.api.annotation.param.ParameterGroup;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Example;
import org.mule.runtime.extension.api.annotation.param.display.Placement;
import org.mule.runtime.extension.api.annotation.param.display.Summary;
import org.mule.runtime.extension.api.annotation.source.ClusterSupport;
import org.mule.runtime.extension.api.annotation.source.SourceClusterSupport;
import org.mule.runtime.extension.api.error.MuleErrors;
import org.mule.runtime.extension.api.runtime.operation.Result;
import org.mule.runtime.extension.api.runtime.source.PollContext;
import org.mule.runtime.extension.api.runtime.source.PollingSource;
import org.mule.runtime.extension.api.runtime.source.SourceCallbackContext;

@Alias(value = "modified-objects-listener", description = "Listener for new and modified objects.")
@MediaType("application/xml")
@DisplayName("On Modified Objects")
@Summary("Initiates a flow when an instance of the specified Workday object type is created, modified, or deleted.")
@ClusterSupport(SourceClusterSupport.NOT_SUPPORTED)
@MetadataScope(outputResolver = ModifiedObjectsMetadataResolver.class, keysResolver = ModifiedObjectsMetadataResolver.class)
public class ModifiedObjectsSource extends PollingSource<InputStream, SoapAttributes> {

  /**
   * Format template whose %s slots are, in order, the operation name prefix, the API version,
   * Updated_From, Updated_Through, the page number and the operation name prefix again. It asks
   * for up to 999 entries per page, and WorkdayRecordRetriever fills in the slots.
   */
  private final String transactionRangeRequest = "<bsvc:%s_Request xmlns:bsvc=\"urn:com.workday/bsvc\" bsvc:version=\"%s\">\n"
      + "  <bsvc:Request_Criteria>\n"
      + "   <bsvc:Transaction_Log_Criteria_Data>\n"
      + "       <bsvc:Transaction_Date_Range_Data>\n"
      + "           <bsvc:Updated_From>%s</bsvc:Updated_From>\n"
      + "           <bsvc:Updated_Through >%s</bsvc:Updated_Through>\n"
      + "       </bsvc:Transaction_Date_Range_Data>\n"
      + "   </bsvc:Transaction_Log_Criteria_Data>\n"
      + "  </bsvc:Request_Criteria>\n"
      + "  <bsvc:Response_Filter>\n"
      + "     <bsvc:Count>999</bsvc:Count>\n"
      + "     <bsvc:Page>%s</bsvc:Page>\n"
      + "  </bsvc:Response_Filter>\n"
      + "</bsvc:%s_Request>";

  /**
   * When true, each item is stamped with the wall-clock time at emission, so watermark ordering
   * follows when records were emitted and not any date returned by Workday.
   */
  @Parameter
  @Optional(defaultValue = "false")
  @Placement(tab = "Advanced")
  private boolean watermarkEnabled = false;

  /**
   * Local date-time without an offset; doStart appends the configured offset, so
   * "2020-01-01T00:00:00.000" with time zone "UTC+02:00" becomes "2020-01-01T00:00:00.000+02:00".
   * It is assigned only in doStart, so every poll passes the same start.
   */
  @Parameter
  @Optional
  @Example("2020-01-01T00:00:00.000")
  @Placement(tab = "Advanced")
  @Summary("Required date format is 'yyyy-MM-dd'T'HH:mm:ss.SSS'")
  private String updatedFrom;

  @Config
  private WorkdayConfiguration config;

  @Parameter
  @Optional
  @ConfigOverride
  @Placement(tab = "Advanced")
  @Summary("Value which overrides default runtime encoding value. " +
      "The value has to be one of the standard encoding values, e.g. UTF-8.")
  private String encoding;

  @ParameterGroup(name = "Response Timeout Configuration")
  ResponseTimeoutParameterGroup responseTimeoutParameterGroup;

  @Connection
  private ConnectionProvider<WorkdayConnection> connectionProvider;

  /**
   * Must equal the name of an ObjectType constant, because poll resolves it with
   * ObjectType.valueOf.
   */
  @Parameter
  @Placement(order = 1)
  @Summary("The Workday object type that applies to this input source.")
  @MetadataKeyId
  private String objectType;

  private WorkdayConnection connection;
  private WorkdayServiceImpl service;
  private String version;
  private String timezone;
  /**
   * One retriever serves the whole lifetime: it gives the default start time in doStart and
   * fetches records in each poll.
   */
  private final WorkdayRecordRetriever workdayRecordRetriever = new WorkdayRecordRetriever();

  @Override
  public void doStart() throws MuleException {
    connection = connectionProvider.connect();
    service = new WorkdayServiceImpl(config, connection);
    version = config.getVersion();
    timezone = config.getTimeZone();

    if (timezone.startsWith("UTC")) {
      // Reduces the zone to a bare offset by keeping only what follows the last "UTC": "UTC"
      // becomes "+00:00" and "UTC-05:00" becomes "-05:00".
      timezone = timezone.equals("UTC") ? "+00:00" : StringUtils.substringAfterLast(timezone, "UTC");

      if (updatedFrom == null) {
        // Without a configured start, polling covers changes from 15 seconds before the current
        // time in that offset onward.
        updatedFrom = workdayRecordRetriever.getCurrentDateTimeWithOffset(timezone)
            .minus(15, ChronoUnit.SECONDS).toString();
      } else {
        updatedFrom = updatedFrom + timezone;
      }
    } else {
      // Any zone not beginning with UTC stops the source from starting.
      throw new WorkdayException("Incorrect format of time zone provided", MuleErrors.TRANSFORMATION, null);
    }
  }

  @Override
  public void poll(PollContext<InputStream, SoapAttributes> pollContext) {
    // Skips the Workday call entirely once the runtime is stopping the source.
    if (pollContext.isSourceStopping()) {
      return;
    }

    // An unknown name throws IllegalArgumentException here, before any request is made.
    ObjectType modifiedObjectsType = ObjectType.valueOf(objectType);

    Pair<Map<String, InputStream>, java.util.Optional<SoapAttributes>> workdayRecords =
        workdayRecordRetriever.getWorkdayRecords(transactionRangeRequest, modifiedObjectsType.getService(),
                                                 modifiedObjectsType.getOperation(), timezone, version, encoding, updatedFrom,
                                                 service, responseTimeoutParameterGroup.getResponseTimeout(),
                                                 responseTimeoutParameterGroup.getResponseTimeoutUnit());

    // Each map entry becomes one item whose id is the map key, so the runtime can tell records
    // apart.
    workdayRecords.getFirst().forEach((entityId, entityValue) -> pollContext.accept(item -> {
      // All items of one poll share the same attributes. An empty SoapAttributes is used when the
      // retriever returned none.
      item.setResult(Result.<InputStream, SoapAttributes>builder().output(entityValue)
          .attributes(workdayRecords.getSecond().orElse(new SoapAttributes())).build());
      item.setId(entityId);

      if (watermarkEnabled) {
        item.setWatermark(System.currentTimeMillis());
      }
    }));

  }

  /**
   * Rejected items are dropped with no further action.
   */
  @Override
  public void onRejectedItem(Result<InputStream, SoapAttributes> result, SourceCallbackContext callbackContext) {

  }

  @Override
  public void doStop() {
    // Releases the connection opened in doStart through the same provider.
    connectionProvider.disconnect(connection);
  }
}
