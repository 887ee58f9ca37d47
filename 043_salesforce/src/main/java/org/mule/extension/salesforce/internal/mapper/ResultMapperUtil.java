/*
 * Static helpers that turn Salesforce errors and results from three APIs (Bulk async, partner SOAP
 * and metadata SOAP) into the connector's Error and Result types. The public map overloads are
 * chosen by the argument's type. The partner-error path descends through private overloads: from a
 * DuplicateError to its DuplicateResult, then to its MatchResult array, then to each match's
 * errors and records. The match records are handed to FindDuplicatesResultMapper. Every method
 * builds new objects and no state is kept between calls.
 */
package org.mule.extension.salesforce.internal.mapper;

import com.sforce.soap.partner.DuplicateError;
import com.sforce.soap.partner.DuplicateResult;
import com.sforce.soap.partner.MatchResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.mule.extension.salesforce.api.core.Error;
import org.mule.extension.salesforce.api.core.Result;
import org.mule.extension.salesforce.api.core.SimpleError;

public class ResultMapperUtil {

  /**
   * The private constructor keeps this a static-only helper that cannot be instantiated.
   */
  private ResultMapperUtil() {}

  /**
   * Maps a Bulk API result. Errors are set only when the array holds at least one entry, so for a
   * successful result the client Result's errors are never set. The SOAP overloads differ: they
   * always supply a list.
   */
  public static Result map(com.sforce.async.Result resultFromSalesforce) {
    Result resultExposedToClient = new Result();
    resultExposedToClient.setId(resultFromSalesforce.getId());
    resultExposedToClient.setSuccess(resultFromSalesforce.isSuccess());
    if ((resultFromSalesforce.getErrors() != null) && resultFromSalesforce.getErrors().length > 0) {
      List<Error> errorsExposedToClient = new ArrayList<>();
      for (com.sforce.async.Error errorFromSalesforce : resultFromSalesforce.getErrors()) {
        errorsExposedToClient.add(map(errorFromSalesforce));
      }
      resultExposedToClient.setErrors(errorsExposedToClient);
    }
    return resultExposedToClient;
  }

  /**
   * Returns a new list in every case, empty when the array is null or has length zero, so callers
   * can pass the result straight to setErrors. For example, two errors where the second is a
   * DuplicateError give a two-element list in which only the second entry carries a duplicate
   * result.
   */
  public static List<Error> map(com.sforce.soap.partner.Error[] errorsFromSalesforce) {
    ArrayList<Error> errors = new ArrayList<>();
    if (errorsFromSalesforce != null && errorsFromSalesforce.length > 0) {
      for (com.sforce.soap.partner.Error errorFromSalesforce : errorsFromSalesforce) {
        Error errorExposedToClient = new Error();
        // The status code enum is stored in its string form, and a null code stays null instead of
        // throwing on toString.
        errorExposedToClient.setStatusCode(errorFromSalesforce.getStatusCode() != null
            ? errorFromSalesforce.getStatusCode().toString() : null);
        errorExposedToClient.setMessage(errorFromSalesforce.getMessage());
        errorExposedToClient.setFields(Arrays.asList(errorFromSalesforce.getFields()));
        // Only DuplicateError instances carry duplicate-rule details, so the cast is guarded by
        // instanceof and plain errors leave the duplicate result unset.
        if (errorFromSalesforce instanceof DuplicateError) {
          DuplicateResult duplicateResult = ((DuplicateError) errorFromSalesforce).getDuplicateResult();
          errorExposedToClient.setDuplicateResult(map(duplicateResult));
        }
        errors.add(errorExposedToClient);
      }
    }

    return errors;
  }

  /**
   * Copies the duplicate-rule fields, then maps the match results through the MatchResult array
   * overload, which is picked by the argument's static type.
   */
  private static org.mule.extension.salesforce.api.core.DuplicateResult map(DuplicateResult salesforceDuplicateResult) {
    org.mule.extension.salesforce.api.core.DuplicateResult result = new org.mule.extension.salesforce.api.core.DuplicateResult();
    result.setAllowSave(salesforceDuplicateResult.getAllowSave());
    result.setDuplicateRule(salesforceDuplicateResult.getDuplicateRule());
    result.setDuplicateRuleEntityType(salesforceDuplicateResult.getDuplicateRuleEntityType());
    result.setErrorMessage(salesforceDuplicateResult.getErrorMessage());
    result.setMatchResults(map(salesforceDuplicateResult.getMatchResults()));
    return result;
  }

  private static List<org.mule.extension.salesforce.api.core.MatchResult> map(MatchResult[] salesforceMatchResults) {
    List<org.mule.extension.salesforce.api.core.MatchResult> results = new ArrayList<>();
    // Each match result becomes one client MatchResult, in the same order. Its errors use the
    // SimpleError form, and its matched records are converted by
    // FindDuplicatesResultMapper.resolveMatchRecordsDTOs.
    for (MatchResult sfMatchResult : salesforceMatchResults) {
      org.mule.extension.salesforce.api.core.MatchResult ourMatchResult = new org.mule.extension.salesforce.api.core.MatchResult();
      ourMatchResult.setRule(sfMatchResult.getRule());
      ourMatchResult.setSize(sfMatchResult.getSize());
      ourMatchResult.setSuccess(sfMatchResult.getSuccess());
      ourMatchResult.setEntityType(sfMatchResult.getEntityType());
      ourMatchResult.setMatchEngine(sfMatchResult.getMatchEngine());
      ourMatchResult.setErrors(mapToSimpleErrorList(sfMatchResult.getErrors()));
      ourMatchResult.setMatchRecords(FindDuplicatesResultMapper.resolveMatchRecordsDTOs(sfMatchResult.getMatchRecords()));

      results.add(ourMatchResult);
    }
    return results;
  }

  /**
   * Builds SimpleError entries, which unlike Error have no duplicate result.
   */
  private static List<SimpleError> mapToSimpleErrorList(com.sforce.soap.partner.Error[] sfErrors) {
    List<SimpleError> results = new ArrayList<>();
    for (com.sforce.soap.partner.Error sfError : sfErrors) {
      org.mule.extension.salesforce.api.core.SimpleError simpleError = new SimpleError();
      simpleError.setFields(Arrays.asList(sfError.getFields()));
      simpleError.setMessage(sfError.getMessage());
      // The status code is set only when present, so a missing code leaves the SimpleError's field
      // untouched rather than setting it explicitly to null.
      if (sfError.getStatusCode() != null) {
        simpleError.setStatusCode(sfError.getStatusCode().toString());
      }
      results.add(simpleError);
    }
    return results;
  }

  /**
   * Performs the same conversion as the partner overload, but for metadata API errors, and has no
   * duplicate-result branch. A null or empty input again gives an empty list.
   */
  public static List<Error> map(com.sforce.soap.metadata.Error[] errorsFromSalesforce) {
    List<Error> errors = new ArrayList<>();
    if (errorsFromSalesforce != null && errorsFromSalesforce.length > 0) {
      for (com.sforce.soap.metadata.Error errorFromSalesforce : errorsFromSalesforce) {
        Error errorExposedToClient = new Error();
        errorExposedToClient.setStatusCode(errorFromSalesforce.getStatusCode() != null
            ? errorFromSalesforce.getStatusCode().toString() : null);
        errorExposedToClient.setMessage(errorFromSalesforce.getMessage());
        errorExposedToClient.setFields(Arrays.asList(errorFromSalesforce.getFields()));
        errors.add(errorExposedToClient);
      }
    }

    return errors;
  }

  /**
   * Converts one Bulk API error for the async Result overload, handling a null status code the
   * same way as the other overloads.
   */
  private static Error map(com.sforce.async.Error errorFromSalesforce) {
    Error errorExposedToClient = new Error();
    errorExposedToClient
        .setStatusCode(errorFromSalesforce.getStatusCode() != null ? errorFromSalesforce.getStatusCode().toString() : null);
    errorExposedToClient.setMessage(errorFromSalesforce.getMessage());
    errorExposedToClient.setFields(Arrays.asList(errorFromSalesforce.getFields()));
    return errorExposedToClient;
  }

}
