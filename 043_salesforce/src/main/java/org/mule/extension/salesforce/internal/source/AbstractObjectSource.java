/*
 * Polls Salesforce for records of one configured object type and hands each record to the Mule
 * polling runtime with its Id and a watermark value. `doStart` opens the connection and creates
 * empty request headers, and `poll`, `createQuery` and `getFields` depend on both. Each poll
 * builds a SOQL query, reads the first page through the subclass's query command, then follows
 * query locators until the result is done. Subclasses choose the watermark field, the query
 * command and extra WHERE conditions. The `mule.disableSdkComponentIgnore` property switches
 * between inclusive and exclusive watermark comparisons.
 */
package org.mule.extension.salesforce.internal.source;

import static java.lang.String.format;
import static java.lang.System.getProperty;
import static java.util.Collections.emptyMap;
import static java.util.stream.Collectors.toList;
import static org.mule.extension.helpers.logger.ConnectorLoggerImpl.newInstance;
import static org.mule.extension.helpers.logger.ConnectorLoggerImpl.quickMap;

import com.sforce.soap.partner.QueryResult;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.mule.extension.helpers.logger.ConnectorLogger;
import org.mule.extension.helpers.logger.MapBuilder;
import org.mule.extension.salesforce.api.RequestHeaders;
import org.mule.extension.salesforce.api.metadata.DescribeSObjectResult;
import org.mule.extension.salesforce.internal.config.SalesforceConfiguration;
import org.mule.extension.salesforce.internal.connection.SalesforceConnection;
import org.mule.extension.salesforce.internal.error.SalesforceErrorType;
import org.mule.extension.salesforce.internal.metadata.SObjectMetadataResolver;
import org.mule.extension.salesforce.internal.metadata.util.converter.impl.DateTimeValueConverter;
import org.mule.extension.salesforce.internal.operation.util.OperationUtil;
import org.mule.extension.salesforce.internal.operation.util.cmd.query.IQueryCmd;
import org.mule.extension.salesforce.internal.param.ReadTimeoutParams;
import org.mule.extension.salesforce.internal.service.util.SalesforceUtils;
import org.mule.runtime.api.connection.ConnectionException;
import org.mule.runtime.api.connection.ConnectionProvider;
import org.mule.runtime.api.exception.MuleException;
import org.mule.runtime.extension.api.annotation.metadata.MetadataKeyId;
import org.mule.runtime.extension.api.annotation.param.Config;
import org.mule.runtime.extension.api.annotation.param.Connection;
import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.Parameter;
import org.mule.runtime.extension.api.annotation.param.ParameterGroup;
import org.mule.runtime.extension.api.annotation.param.display.Summary;
import org.mule.runtime.extension.api.connectivity.oauth.AccessTokenExpiredException;
import org.mule.runtime.extension.api.exception.ModuleException;
import org.mule.runtime.extension.api.runtime.operation.Result;
import org.mule.runtime.extension.api.runtime.source.PollContext;
import org.mule.runtime.extension.api.runtime.source.PollContext.PollItem;
import org.mule.runtime.extension.api.runtime.source.PollingSource;
import org.mule.runtime.extension.api.runtime.source.SourceCallbackContext;

/**
 * Subclasses supply the watermark field, the query command and any extra conditions, and this
 * class builds and runs the query around them.
 */
public abstract class AbstractObjectSource extends PollingSource<Map<String, Object>, Serializable> {

  private static final ConnectorLogger logger = newInstance(AbstractObjectSource.class);

  /**
   * Field names that subclasses can return from `getWatermarkField`, one for creation time and one
   * for modification time.
   */
  protected static final String WATERMARK_FIELD_CREATED = "CreatedDate";
  protected static final String WATERMARK_FIELD_MODIFIED = "SystemModstamp";

  private final static String ID_FIELD = "Id";
  /**
   * Parses the user-supplied `since` value and formats the server timestamp when `since` is unset,
   * so both share this pattern.
   */
  private static final DateTimeFormatter MULE_DATETIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
  /**
   * Has no zone or fraction, so every use appends `LOGGER_0S` to build a complete SOQL datetime
   * literal.
   */
  public static final DateTimeFormatter SFDC_DATETIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

  /**
   * Read once at class load. When true, `createQuery` uses `>=` and formats `ZonedDateTime`
   * watermarks, and `poll` logs each query at info level.
   */
  private static boolean IGNORE_DISABLED = Boolean.parseBoolean(getProperty("mule.disableSdkComponentIgnore"));

  private static final String OPEN_PARENTHESES = "(";
  private static final String CLOSED_PARENTHESES = ")";

  private static final String LOGGER_SINCE = "since";
  private static final String LOGGER_CURRENT_WATERMARK = "currentWatermark";
  private static final String LOGGER_OBJECT_TYPE = "objectType";
  private static final String LOGGER_WATERMARK_IN_OS = "watermarkInOs";
  private static final String LOGGER_CONNECTION = "connection";
  private static final String LOGGER_POLLING_DATA = "polling data";
  /**
   * Appended to `SFDC_DATETIME_FORMAT` output to supply zero milliseconds and a zero offset.
   */
  private static final String LOGGER_0S = ".000+0000";

  @Parameter
  @MetadataKeyId(SObjectMetadataResolver.class)
  private String objectType;

  @Parameter
  @Optional
  private String triggersQuery;

  @ParameterGroup(name = "Read timeout")
  @Summary("If defined, it overwrites values in configuration.")
  private ReadTimeoutParams readTimeoutParams;

  /**
   * When null or empty, the first poll overwrites this with the server time. Later polls then
   * reuse that value instead of fetching the time again.
   */
  @Parameter
  @Optional
  @Summary("A date in the YYYY-MM-DD hh:mm:ss format")
  private String since;

  /**
   * Created with empty headers in `doStart`, and used for both the describe call and the queries.
   */
  private RequestHeaders requestHeaders;

  @Config
  private SalesforceConfiguration config;

  @Connection
  private ConnectionProvider<SalesforceConnection> connectionProvider;

  /**
   * Opened in `doStart` and released in `doStop`, and shared by every poll and describe call in
   * between.
   */
  private SalesforceConnection connection;

  @Override
  protected void doStart() throws MuleException {
    logger.debug("Starting the object source");
    // Must happen before the first poll, because `poll` and `getFields` dereference this
    // connection without a null check.
    this.connection = connectionProvider.connect();
    this.requestHeaders = new RequestHeaders();
    requestHeaders.setHeaders(emptyMap());
  }

  @Override
  protected void doStop() {
    logger.debug("Stopping the object source");
    connectionProvider.disconnect(connection);
  }

  @Override
  public void poll(PollContext<Map<String, Object>, Serializable> pollContext) {
    logger.debug("Object source is polling for more items");
    try {
      // Assigns the field rather than a local, so the server timestamp taken on the first poll
      // becomes the fixed lower bound for later polls.
      if (since == null || since.isEmpty()) {
        this.since = connection.getCoreService()
            .getServerTimestamp(readTimeoutParams)
            .format(MULE_DATETIME_FORMAT);

        logger.debug("Assigning default values to optional parameters", () -> quickMap(LOGGER_SINCE, since));
      }

      String query = createQuery(pollContext);

      logger.debug("The query command has been created", () -> quickMap("query", query));

      if(IGNORE_DISABLED){
        logger.info("New poll is being executed", "The query command has been created", () -> quickMap("query", query));
      }

      // Only the first page comes from the subclass command. Later pages use `queryMore` directly.
      QueryResult qResult = getQueryCommand().query(connection.getCoreService(),
                                                    query,
                                                    emptyMap(),
                                                    false,
                                                    OperationUtil.prepareHeaders(requestHeaders),
                                                    readTimeoutParams);

      List<Map<String, Object>> entities = SalesforceUtils.convertSObjectsToListOfMap(qResult.getRecords(), connection);
      // Read once before any item is accepted, so every item in this poll is matched against the
      // watermark stored before the poll began.
      java.util.Optional<Serializable> watermarkInOs = pollContext.getWatermark();
      // Each record becomes one poll item. Items the context rejects are passed to
      // `onRejectedItem`.
      entities.forEach(entity -> pollContext.accept(item -> {
        item.setResult(toResult(entity)).setId(getId(entity));
        setSameWatermarkType(watermarkInOs, extractWatermark(entity), item);
      }));

      // Paging is attempted only when the first response reported records.
      if (qResult.getSize() > 0) {
        logger.debug(format("First call to query returned %s records.", qResult.getSize()));

        // Each iteration fetches the page named by the previous result's locator, until Salesforce
        // marks the result done.
        while (!qResult.isDone()) {
          String queryLocator = qResult.getQueryLocator();
          logger.debug("Querying next page", () -> quickMap("queryLocator", queryLocator));
          qResult = connection.getCoreService().queryMore(queryLocator,
                                                          OperationUtil.prepareHeaders(requestHeaders),
                                                          readTimeoutParams);

          logger.debug(format("Retrieved %s records.", qResult.getRecords().length));

          entities = SalesforceUtils.convertSObjectsToListOfMap(qResult.getRecords(), connection);
          entities.forEach(entity -> pollContext.accept(item -> {
            item.setResult(toResult(entity)).setId(getId(entity));
            setSameWatermarkType(watermarkInOs, extractWatermark(entity), item);
          }));
        }
      }

    } catch (ModuleException ex) {
      // Errors that are not connectivity errors propagate to the caller after logging.
      logger.error(LOGGER_POLLING_DATA, ex, () -> quickMap(LOGGER_CONNECTION, connection));
      if (!ex.getType().equals(SalesforceErrorType.CONNECTIVITY)) {
        throw ex;
      }
      // connectivity errors are reported to the poll context instead of being rethrown
      pollContext.onConnectionException(new ConnectionException(ex.getCause(), connection));
    } catch (AccessTokenExpiredException ex) {
      // An expired token is reported as a connection exception rather than being rethrown.
      logger.error(LOGGER_POLLING_DATA, ex, () -> quickMap(LOGGER_CONNECTION, connection));
      pollContext.onConnectionException(new ConnectionException(ex, connection));
    } catch (Exception ex) {
      // Any other failure is logged with the connection and then rethrown unchanged.
      logger.error(LOGGER_POLLING_DATA, ex, () -> quickMap(LOGGER_CONNECTION, connection));
      throw ex;
    }
  }

  /**
   * Gives the item's watermark the same Java type as the watermark already stored. Mixing a
   * `String` and a `ZonedDateTime` would otherwise make them incomparable. With no stored
   * watermark, the record's value is used as is.
   */
  private void setSameWatermarkType(java.util.Optional<Serializable> watermarkInOs, Serializable currentWatermark, PollItem<Map<String, Object>, Serializable> item) {
    if (!watermarkInOs.isPresent()) {
      item.setWatermark(currentWatermark);
      return;
    }

    try {
      Serializable watermarkValueInOs = watermarkInOs.get();

      // A null record watermark throws here. The catch below then stores that null value
      // unchanged.
      if (watermarkValueInOs.getClass().equals(currentWatermark.getClass())) {
        item.setWatermark(currentWatermark);
      } else if (watermarkValueInOs instanceof String && currentWatermark instanceof ZonedDateTime) {
        logger.error("setting the watermark. Watermark in OS is of type String. Current item watermark is of type ZonedDateTime", null,
          () -> new MapBuilder()
          .withEntry(LOGGER_WATERMARK_IN_OS, watermarkInOs)
          .withEntry(LOGGER_CURRENT_WATERMARK, currentWatermark)
          .withEntry(LOGGER_OBJECT_TYPE, objectType)
          .withEntry(LOGGER_SINCE, since)
          .build());
        // Converts to the string form that `createQuery` also builds: the `SFDC_DATETIME_FORMAT`
        // output followed by `.000+0000`.
        item.setWatermark(((ZonedDateTime) currentWatermark).format(SFDC_DATETIME_FORMAT) + LOGGER_0S);
      } else if (watermarkValueInOs instanceof ZonedDateTime && currentWatermark instanceof String) {
        logger.error("setting the watermark. Watermark in OS is of type ZonedDateTime. Current item watermark is of type String", null,
          () -> new MapBuilder()
            .withEntry(LOGGER_WATERMARK_IN_OS, watermarkInOs)
            .withEntry(LOGGER_CURRENT_WATERMARK, currentWatermark)
            .withEntry(LOGGER_OBJECT_TYPE, objectType)
            .withEntry(LOGGER_SINCE, since)
            .build());
        // If the converter returns something other than a `ZonedDateTime`, the cast fails and the
        // catch below keeps the raw value.
        ZonedDateTime currentWatermarkToZonedDateTime = (ZonedDateTime) new DateTimeValueConverter().convertValue(currentWatermark);
        item.setWatermark(currentWatermarkToZonedDateTime);
      } else {
        logger.error("setting the same watermark as in OS. Current item watermark is of unknown type", null,
          () -> new MapBuilder()
            .withEntry(LOGGER_WATERMARK_IN_OS, watermarkInOs)
            .withEntry(LOGGER_CURRENT_WATERMARK, currentWatermark)
            .withEntry(LOGGER_OBJECT_TYPE, objectType)
            .withEntry(LOGGER_SINCE, since)
            .build());
        item.setWatermark(currentWatermark);
      }
    } catch (Exception ex) {
      logger.error("trying to match the watermark saved in ObjectStore with the watermark of the current entity", ex,
          () -> new MapBuilder()
            .withEntry(LOGGER_WATERMARK_IN_OS, watermarkInOs)
            .withEntry(LOGGER_CURRENT_WATERMARK, currentWatermark)
            .withEntry(LOGGER_OBJECT_TYPE, objectType)
            .withEntry(LOGGER_SINCE, since)
            .build());
      item.setWatermark(currentWatermark);
    }
  }

  @Override
  public void onRejectedItem(Result<Map<String, Object>, Serializable> result,
                             SourceCallbackContext sourceCallbackContext) {
    logger.debug("Polling context item rejected", result::getOutput);
  }

  /**
   * Produces `select <all fields> from <objectType>`, then `where` with conditions joined by
   * `and`. For example, with fields `Id,Name`, object `Account`, no stored watermark, `since` set
   * and the property false, it yields `select Id,Name from Account where <field> > <since as
   * yyyy-MM-dd'T'HH:mm:ss>.000+0000`.
   */
  public String createQuery(PollContext<Map<String, Object>, Serializable> pollContext) {
    // Describes the object on every call, so every field the object currently has is selected.
    String fields = String.join(",", getFields(objectType));
    final StringBuilder queryBuilder = new StringBuilder()
        .append("select ")
        .append(fields)
        .append(" from ")
        .append(objectType);

    List<String> whereConditions = new ArrayList<>();

    if (IGNORE_DISABLED) {
      // Uses an inclusive `>=` comparison. A `ZonedDateTime` is rendered without its zone plus a
      // fixed `+0000` suffix, and other types use `toString`.
      pollContext.getWatermark().ifPresent(watermark -> {
        if (watermark instanceof ZonedDateTime) {
          logger.debug("Watermark found as instanceof ZonedDateTime. Using expected format.");
          whereConditions.add(getWatermarkField() + " >= " + ((ZonedDateTime) watermark).format(SFDC_DATETIME_FORMAT) + LOGGER_0S);
        } else {
          logger.debug("Watermark found NOT as instanceof ZonedDateTime. Using toString().");
          whereConditions.add(getWatermarkField() + " >= " + watermark);
        }
      });

      // In this branch `since` applies only until a watermark has been stored.
      if (since != null && !pollContext.getWatermark().isPresent()) {
        LocalDateTime fromDateTime = LocalDateTime.parse(since, MULE_DATETIME_FORMAT);
        whereConditions.add(getWatermarkField() + " >= " + fromDateTime.format(SFDC_DATETIME_FORMAT) + LOGGER_0S);
      }
    } else {
      logger.debug("Ignore is not disabled. Using natural toString().");
      // Uses a strict `>` with the watermark's own `toString`. Here `since` is also added, so both
      // bounds are ANDed on every poll.
      pollContext.getWatermark().ifPresent(w -> whereConditions.add(getWatermarkField() + " > " + w));

      if (since != null) {
        LocalDateTime fromDateTime = LocalDateTime.parse(since, MULE_DATETIME_FORMAT);
        whereConditions.add(getWatermarkField() + " > " + fromDateTime.format(SFDC_DATETIME_FORMAT) + LOGGER_0S);
      }
    }

    // Subclass conditions go after the time bounds and before the trigger query.
    addExtraConditions(whereConditions);

    if (StringUtils.isNotEmpty(triggersQuery)) {
      // Parentheses keep any `or` inside the user's filter from escaping the surrounding `and`
      // join.
      whereConditions.add(OPEN_PARENTHESES + triggersQuery + CLOSED_PARENTHESES);
    }

    // With no conditions, the query selects every record of the object.
    if (!whereConditions.isEmpty()) {
      queryBuilder.append(" where ");
      queryBuilder.append(String.join(" and ", whereConditions));
    }

    return queryBuilder.toString();
  }

  protected abstract void addExtraConditions(List<String> whereConditions);

  protected abstract IQueryCmd getQueryCommand();

  protected abstract String getWatermarkField();

  /**
   * Returns the raw value of the subclass's watermark field, which is null if the record lacks
   * that field.
   */
  private Serializable extractWatermark(Map<String, Object> entity) {
    return (Serializable) entity.get(getWatermarkField());
  }

  /**
   * Lists the names of every field that the describe call returns, in the order it returns them.
   */
  private List<String> getFields(String entityType) {
    DescribeSObjectResult describeSObjectResult =
        connection.getMetadataService().describeSObject(entityType, requestHeaders.getHeaders(), readTimeoutParams);
    return describeSObjectResult.getFields()
        .stream()
        .map(DescribeSObjectResult.Field::getName)
        .collect(toList());
  }

  /**
   * Used as the item id, so the poll context can tell records apart by their Salesforce Id.
   */
  private static String getId(Map<String, Object> entity) {
    return (String) entity.get(ID_FIELD);
  }

  private static Result<Map<String, Object>, Serializable> toResult(Map<String, Object> entity) {
    return Result.<Map<String, Object>, Serializable>builder().output(entity).build();
  }
}
