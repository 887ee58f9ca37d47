package org.mule.extension.salesforce.internal.service.util;

import static java.lang.String.format;
import static java.util.stream.Collectors.toMap;
import static org.mule.extension.helpers.logger.ConnectorLoggerImpl.quickMap;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.opencsv.CSVReader;
import com.opencsv.CSVReaderBuilder;
import com.opencsv.RFC4180Parser;
import com.opencsv.RFC4180ParserBuilder;
import com.opencsv.exceptions.CsvException;
import com.sforce.async.JobInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.mule.extension.helpers.logger.ConnectorLogger;
import org.mule.extension.helpers.logger.ConnectorLoggerImpl;
import org.mule.extension.salesforce.api.bulk.ConcurrencyMode;
import org.mule.extension.salesforce.api.bulk.ContentType;
import org.mule.extension.salesforce.api.bulk.CreateJobRequest;
import org.mule.extension.salesforce.api.bulk.JobFailedRecordResults;
import org.mule.extension.salesforce.api.bulk.JobSuccessfulRecordResult;
import org.mule.extension.salesforce.api.bulk.JobUnprocessedRecordResult;
import org.mule.extension.salesforce.api.bulk.OperationEnum;
import org.mule.extension.salesforce.internal.error.SalesforceErrorType;
import org.mule.runtime.extension.api.exception.ModuleException;

/**
 * Contains common operations for using the Bulk API.
 *
 */
public class BulkApiUtil {
  private static final ConnectorLogger logger = ConnectorLoggerImpl.newInstance(BulkApiUtil.class);

  private static final String SF_ID = "sf__Id";

  private static final String SF_ERROR = "sf__Error";

  private static final String SF_CREATED = "sf__Created";

  private static final String STRING_WITH_QUOTES_PATTERN = "\"%s\"";

  private BulkApiUtil() {}

  /**
   * Utility method to create a JSON input stream.
   * 
   * @param objects The objects used to create the json.
   * @return A JSON formatted InputStream.
   */
  public static InputStream createJsonFromMap(List<Map<String, Object>> objects) {
    // serializeNulls keeps keys whose value is null as JSON null rather than dropping them.
    final Gson objectMapper = new GsonBuilder().serializeNulls().create();
    return new ByteArrayInputStream(objectMapper.toJson(objects).getBytes());
  }

  /**
   * Create a CSV stream based on the objects passed in. The keys of the first {@link Map} in the list become the header row.
   * Every map, the first included, becomes a value row. All maps are assumed to have the same keys in the same order.
   * 
   * @param objects The records used to create the CSV.
   * @return A CSV formatted InputStream.
   */
  public static InputStream createCsvFromMap(final List<Map<String, Object>> objects) {
    // The list must be non-empty and the first map must have at least one key; otherwise get(0) or
    // setCharAt(-1) throws. Values are cast to String, so any other value type throws
    // ClassCastException.
    StringBuilder result = new StringBuilder();

    // create header row
    for (String key : objects.get(0).keySet()) {
      result = result.append(key);
      result = result.append(",");
    }
    // Turns the trailing comma into the line end, e.g. keys a and b give "a,b\n".
    result.setCharAt(result.length() - 1, '\n');

    // create result rows
    for (Map<String, Object> currMap : objects) {
      for (Map.Entry<String, Object> entry : currMap.entrySet()) {
        // escapeCsv quotes values that contain a comma, quote, CR or LF, and doubles inner quotes:
        // x,"y becomes "x,""y". Columns line up with the header only if each map iterates its keys
        // in the header order.
        result = result.append(StringEscapeUtils.escapeCsv((String) entry.getValue()));
        result = result.append(",");
      }

      // overwrite trailing comma with new line
      result.setCharAt(result.length() - 1, '\n');
    }

    return new ByteArrayInputStream(result.toString().getBytes(StandardCharsets.UTF_8));
  }

  /**
   * Create a list of maps from a CSV string whose first row holds the column names.
   *
   * @param csv The CSV content to parse.
   * @param columnDelimiter character used as delimiter for the received CSV parameters
   * @return A list of Map objects which were created from the Csv.
   */
  public static List<Map<String, String>> createMapFromCsv(String csv, CSVColumnDelimiter columnDelimiter) {
    try {
      long readStart = System.currentTimeMillis();
      // Only the first character of the delimiter is used, so every delimiter must be a single
      // character.
      RFC4180Parser csvParser = new RFC4180ParserBuilder().withSeparator(columnDelimiter.getCharacter().charAt(0)).build();
      CSVReader csvReader = new CSVReaderBuilder(new StringReader(csv)).withCSVParser(csvParser).build();
      List<String[]> csvReaderResults = csvReader.readAll();
      // The first row becomes the header. Empty CSV content leaves no row to remove, and remove(0)
      // throws IndexOutOfBoundsException, which is not caught here.
      String[] headers = csvReaderResults.remove(0);
      // Cells are paired with headers by index. A duplicate header name keeps the first column's
      // value. LinkedHashMap keeps the column order. A row shorter than the header throws
      // ArrayIndexOutOfBoundsException, and cells past the header length are dropped.
      List<Map<String, String>> result = csvReaderResults.stream().map(recordObject -> IntStream.range(0, headers.length).boxed()
          .collect(toMap(i -> headers[i], i -> recordObject[i], (e1, e2) -> e1, LinkedHashMap::new)))
          .collect(Collectors.toList());

      // The elapsed time covers both parsing and mapping to maps.
      logger.debug("Csv parsed",
                   () -> quickMap("recordCount", result.size(), "elapsedMilliseconds",
                                  (System.currentTimeMillis() - readStart)));

      return result;
    } catch (CsvException | IOException e) {
      throw new ModuleException("Unable to parse CSV result", SalesforceErrorType.FAULTY_RESPONSE, e);
    }

  }

  /**
   * Enums are converted by constant name, so each connector constant must have the same name in
   * the com.sforce.async enum, or valueOf throws IllegalArgumentException. A null argument leaves
   * that JobInfo field unset.
   */
  public static JobInfo createJobInfo(OperationEnum operation, String type, String externalIdFieldName, ContentType contentType,
                                      ConcurrencyMode concurrencyMode) {
    final JobInfo jobInfo = new JobInfo();
    jobInfo.setObject(type);

    if (operation != null) {
      jobInfo.setOperation(com.sforce.async.OperationEnum.valueOf(operation.name()));
    }
    if (externalIdFieldName != null) {
      jobInfo.setExternalIdFieldName(externalIdFieldName);
    }
    if (contentType != null) {
      jobInfo.setContentType(com.sforce.async.ContentType.valueOf(contentType.name()));
    }
    if (concurrencyMode != null) {
      jobInfo.setConcurrencyMode(com.sforce.async.ConcurrencyMode.valueOf(concurrencyMode.name()));
    }
    return jobInfo;
  }

  /**
   * A null request leaves the external id field, content type and concurrency mode unset.
   */
  public static JobInfo createJobInfo(OperationEnum operation, String type, CreateJobRequest createJobRequest) {
    if (createJobRequest != null) {
      return createJobInfo(operation, type, createJobRequest.getExternalIdFieldName(), createJobRequest.getContentType(),
                           createJobRequest.getConcurrencyMode());
    } else {
      return createJobInfo(operation, type, null, null, null);
    }
  }

  /**
   * Resolves the column delimiter of the given CSV ({@code apiResponse}) from the characters found between the quoted sf__Id
   * column name and the quoted sf__Created (or, if absent, sf__Error) column name.
   * 
   * @param apiResponse API response string containing CSV column names separated by columnDelimiter
   * @return column delimiter string used as separator in given {@code apiResponse}, COMMA if none is recognized
   */
  public static String resolveV2JobColumnDelimiter(String apiResponse) {
    if (StringUtils.isBlank(apiResponse)) {
      return CSVColumnDelimiter.COMMA.getCharacter();
    }

    String extractedColumnDelimiter;
    // The delimiter is read between the quoted sf__Id name and the quoted name that follows it.
    // Without sf__Created, sf__Error is expected next. Example: "sf__Id"|"sf__Created" yields "|".
    if (apiResponse.contains(SF_CREATED)) {
      extractedColumnDelimiter = StringUtils.substringBetween(apiResponse, format(STRING_WITH_QUOTES_PATTERN, SF_ID),
                                                              format(STRING_WITH_QUOTES_PATTERN, SF_CREATED));
    } else {
      extractedColumnDelimiter = StringUtils.substringBetween(apiResponse, format(STRING_WITH_QUOTES_PATTERN, SF_ID),
                                                              format(STRING_WITH_QUOTES_PATTERN, SF_ERROR));
    }

    // substringBetween gives null when either marker is missing. fromString maps null,
    // multi-character or unknown text to COMMA.
    return CSVColumnDelimiter.fromString(extractedColumnDelimiter).getCharacter();
  }

  /**
   * Create a {@link JobFailedRecordResults} object mapping sf__Error & sf__Id fields from the fields of a record retrieved
   * from a Bulk v2 job.
   * 
   * @param originalFields Properties of the record received in the stream
   * 
   * @return A {@link JobFailedRecordResults}
   */
  public static JobFailedRecordResults mapToJobFailedRecordResults(Map<String, String> originalFields) {
    final JobFailedRecordResults jobFailedRecordResults = new JobFailedRecordResults(originalFields);

    // map to errorMessage and id fields
    jobFailedRecordResults.setId(jobFailedRecordResults.getOriginalFields().get(SF_ID));
    jobFailedRecordResults.setErrorMessage(jobFailedRecordResults.getOriginalFields().get(SF_ERROR));

    // remove error message and id from original fields
    jobFailedRecordResults.getOriginalFields().remove(SF_ID);
    // These removals must stay after the reads above; removing first would leave the id and error
    // message null.
    jobFailedRecordResults.getOriginalFields().remove(SF_ERROR);

    return jobFailedRecordResults;
  }

  /**
   * Create a {@link JobSuccessfulRecordResult} object mapping sf__Created & sf__Id fields from the fields of a record
   * retrieved from a Bulk v2 job.
   * 
   * @param originalFields Properties of the record received in the stream
   * 
   * @return A {@link JobSuccessfulRecordResult}
   */
  public static JobSuccessfulRecordResult mapToJobSuccessfulRecordResult(Map<String, String> originalFields) {

    final JobSuccessfulRecordResult jobSuccessfulRecordResult = new JobSuccessfulRecordResult(originalFields);

    // map to created and id fields
    jobSuccessfulRecordResult.setId(jobSuccessfulRecordResult.getOriginalFields().get(SF_ID));
    // Boolean.valueOf is true only for "true" in any case; a missing or other value gives false.
    jobSuccessfulRecordResult.setCreated(Boolean.valueOf(jobSuccessfulRecordResult.getOriginalFields().get(SF_CREATED)));

    // remove created and id fields from original fields
    jobSuccessfulRecordResult.getOriginalFields().remove(SF_ID);
    // These removals must stay after the reads above, or the id would be null and created would be
    // false.
    jobSuccessfulRecordResult.getOriginalFields().remove(SF_CREATED);

    return jobSuccessfulRecordResult;
  }

  /**
   * Create a {@link JobUnprocessedRecordResult} object from the fields of a record retrieved from a Bulk v2 job.
   * 
   * @param originalFields Properties of the record received in the stream
   * 
   * @return A {@link JobUnprocessedRecordResult}
   */
  public static JobUnprocessedRecordResult mapToJobUnprocessedRecordResult(Map<String, String> originalFields) {
    // No sf__ fields are extracted; the fields are passed on unchanged.
    return new JobUnprocessedRecordResult(originalFields);
  }

}
