/*
 * Polls Workday for records of one subtype changed within a date range and emits each as a flow
 * item. doStart turns the configured time zone into an offset, fixes the start instant, opens a
 * connection and builds the service on it. Each poll asks WorkdayRecordRetriever for a map of ID
 * to record stream, wraps every record in a Get response envelope, runs the subtype's script over
 * it and accepts the result under that ID. doStop releases the connection. poll depends on the
 * timezone, updatedFrom, connection and service fields, so doStart must run first.
 */
package com.garletia.connector.workday.extension.internal.source.sidecar;

import com.garletia.connector.workday.extension.internal.config.WorkdayConfiguration;
import com.garletia.connector.workday.extension.internal.config.param.ResponseTimeoutParameterGroup;
import com.garletia.connector.workday.extension.internal.connection.WorkdayConnection;
import com.garletia.connector.workday.extension.internal.error.exception.WorkdayException;
import com.garletia.connector.workday.extension.internal.metadata.sidecar.NewOrUpdatedRecordsMetadataResolver;
import com.garletia.connector.workday.extension.internal.model.ObjectSubType;
import com.garletia.connector.workday.extension.internal.service.WorkdayServiceImpl;
import com.garletia.connector.workday.extension.internal.source.WorkdayRecordRetriever;
import com.garletia.connector.workday.extension.internal.source.sidecar.sampledata.NewOrUpdateSourceSampleDataProvider;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;
import java.time.temporal.ChronoUnit;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.mule.runtime.api.connection.ConnectionProvider;
import org.mule.runtime.api.exception.MuleException;
import org.mule.runtime.api.util.Pair;
import org.mule.runtime.extension.api.annotation.Alias;
import org.mule.runtime.extension.api.annotation.metadata.MetadataKeyId;
import org.mule.runtime.extension.api.annotation.metadata.MetadataScope;
import org.mule.runtime.extension.api.annotation.param.Config;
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
import org.mule.sdk.api.annotation.data.sample.SampleData;

/**
 * Polls the records of one type created or changed since the start and hands each on, reshaped by
 * the same script as its sample data, keyed by its WID.
 */
@Alias(value = "new-or-updated-records-listener", description = "Listener for new or updated records.")
@MediaType("application/xml")
@DisplayName("On New Or Updated Records")
@Summary("Initiates a flow when a record of the chosen type is created or updated.")
@ClusterSupport(SourceClusterSupport.NOT_SUPPORTED)
@MetadataScope(outputResolver = NewOrUpdatedRecordsMetadataResolver.class,
    keysResolver = NewOrUpdatedRecordsMetadataResolver.class)
@SampleData(NewOrUpdateSourceSampleDataProvider.class)
public class NewOrUpdatedRecordsSource extends PollingSource<InputStream, Void> {

  /**
   * Request template with six %s slots, which getWorkdayRecords fills: the request name appears
   * twice, plus the version, the Updated_From and Updated_Through bounds, and the page number.
   * Each page asks for at most 999 records.
   */
  private static final String TRANSACTION_RANGE_REQUEST =
      "<bsvc:%s_Request xmlns:bsvc=\"urn:com.workday/bsvc\" bsvc:version=\"%s\">\n"
          + "  <bsvc:Request_Criteria>\n"
          + "   <bsvc:Transaction_Log_Criteria_Data>\n"
          + "       <bsvc:Transaction_Date_Range_Data>\n"
          + "           <bsvc:Updated_From>%s</bsvc:Updated_From>\n"
          + "           <bsvc:Updated_Through>%s</bsvc:Updated_Through>\n"
          + "       </bsvc:Transaction_Date_Range_Data>\n"
          + "   </bsvc:Transaction_Log_Criteria_Data>\n"
          + "  </bsvc:Request_Criteria>\n"
          + "  <bsvc:Response_Filter>\n"
          + "     <bsvc:Count>999</bsvc:Count>\n"
          + "     <bsvc:Page>%s</bsvc:Page>\n"
          + "  </bsvc:Response_Filter>\n"
          + "</bsvc:%s_Request>";

  /**
   * Must be the name of an ObjectSubType constant, because poll resolves it with valueOf, which
   * throws IllegalArgumentException for any other text. It is also the metadata key the resolver
   * uses.
   */
  @Parameter
  @Placement(order = 1)
  @Summary("The Workday record type that applies to this input source.")
  @MetadataKeyId
  private String objectType;

  /**
   * Expected without an offset, because doStart appends the zone offset. For example,
   * "2020-01-01T00:00:00.000" under zone "UTC+05:30" becomes "2020-01-01T00:00:00.000+05:30".
   */
  @Parameter
  @Optional
  @Example("2020-01-01T00:00:00.000")
  @Placement(tab = "Advanced")
  @Summary("Required date format is 'yyyy-MM-dd'T'HH:mm:ss.SSS'")
  private String updatedFrom;

  @Config
  private WorkdayConfiguration config;

  @ParameterGroup(name = "Response Timeout Configuration")
  private ResponseTimeoutParameterGroup responseTimeoutParameterGroup;

  @Connection
  private ConnectionProvider<WorkdayConnection> connectionProvider;

  /**
   * Set by doStart and read by poll; the connection is handed back to connectionProvider in
   * doStop.
   */
  private WorkdayConnection connection;
  private WorkdayServiceImpl service;
  private String timezone;
  private final WorkdayRecordRetriever workdayRecordRetriever = new WorkdayRecordRetriever();

  @Override
  protected void doStart() throws MuleException {
    // Only names that start with "UTC" are accepted; any other value stops the source from
    // starting with a TRANSFORMATION error.
    timezone = config.getTimeZone();
    if (!timezone.startsWith("UTC")) {
      throw new WorkdayException("Incorrect format of time zone provided", MuleErrors.TRANSFORMATION, null);
    }
    // Reduces the name to a bare offset: "UTC" becomes "+00:00", and "UTC-03:00" becomes "-03:00",
    // the text after the last "UTC".
    timezone = timezone.equals("UTC") ? "+00:00" : StringUtils.substringAfterLast(timezone, "UTC");
    // Overwrites the field. Without a configured value, the range starts at the current time in
    // that offset minus 15 seconds, rendered through the temporal value's toString.
    updatedFrom = updatedFrom == null
        ? workdayRecordRetriever.getCurrentDateTimeWithOffset(timezone).minus(15, ChronoUnit.SECONDS).toString()
        : updatedFrom + timezone;
    // Opened once here and shared by every poll, both through the service and directly for the
    // script transform.
    connection = connectionProvider.connect();
    service = new WorkdayServiceImpl(config, connection);
  }

  @Override
  public void poll(PollContext<InputStream, Void> pollContext) {
    // When the runtime is stopping the source, no request is sent and no items are emitted.
    if (pollContext.isSourceStopping()) {
      return;
    }
    ObjectSubType subType = ObjectSubType.valueOf(objectType);
    // WORKERS gets the worker-details script; every other subtype gets the job-requisition script.
    String script = ObjectSubType.WORKERS.equals(subType) ? NewOrUpdateSourceSampleDataProvider.GET_WORKER_DETAILS_SCRIPT
        : NewOrUpdateSourceSampleDataProvider.GET_JOB_REQUISITIONS_DETAILS_SCRIPT;
    // The pair's first element maps each record's ID to its XML stream; only that map is read
    // here.
    Pair<Map<String, InputStream>, java.util.Optional<com.garletia.connector.workday.extension.api.SoapAttributes>> records =
        workdayRecordRetriever.getWorkdayRecords(TRANSACTION_RANGE_REQUEST, subType.getService(), subType.getOperation(),
                                                 timezone, config.getVersion(), config.getEncoding(), updatedFrom, service,
                                                 responseTimeoutParameterGroup.getResponseTimeout(),
                                                 responseTimeoutParameterGroup.getResponseTimeoutUnit());
    // Each map entry becomes its own poll item, so one poll can emit many items.
    records.getFirst().forEach((id, record) -> pollContext.accept(item -> {
      // The script reads a whole Get response, so each record goes to it inside one.
      String response = subType.getOperation() + "_Response";
      // Three streams are joined so the record is read in place rather than copied: the opening
      // tags, the record itself, and the closing tags. For WORKERS the operation is Get_Workers,
      // so the record sits inside <wd:Get_Workers_Response><wd:Response_Data>.
      InputStream wrapped = new SequenceInputStream(Collections.enumeration(List.of(
          new ByteArrayInputStream(("<wd:" + response + " xmlns:wd=\"urn:com.workday/bsvc\"><wd:Response_Data>")
              .getBytes(StandardCharsets.UTF_8)),
          record, new ByteArrayInputStream(("</wd:Response_Data></wd:" + response + ">").getBytes(StandardCharsets.UTF_8)))));
      // The script's output becomes the item payload with no attributes. A script failure
      // propagates out of accept and ends this poll.
      item.setResult(Result.<InputStream, Void>builder().output(connection.transformResult(script, wrapped)).build());
      // The item is identified by the record's map key.
      item.setId(id);
    }));
  }

  /**
   * Rejected items are dropped without any action.
   */
  @Override
  public void onRejectedItem(Result<InputStream, Void> result, SourceCallbackContext callbackContext) {
  }

  @Override
  protected void doStop() {
    // Returns the connection opened in doStart.
    connectionProvider.disconnect(connection);
  }
}
