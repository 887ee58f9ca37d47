/*
 * Converts Partner SOAP find-duplicates results into the connector's own DTO tree by walking three
 * nested levels: each result holds duplicate results, each duplicate result holds match results,
 * and each match result holds match records. Errors at the result and match-result levels go
 * through resolveErrorDTOs. Match records go through the public static resolveMatchRecordsDTOs,
 * which turns each record's sObject into a map and converts its additional-information pairs and
 * field diffs with two further static helpers. A null or empty input list yields an empty list
 * rather than null.
 */
package org.mule.extension.salesforce.internal.mapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.mule.extension.salesforce.api.core.Error;
import org.mule.extension.salesforce.api.utility.AdditionalInformationMap;
import org.mule.extension.salesforce.api.utility.DuplicateResult;
import org.mule.extension.salesforce.api.utility.FieldDiff;
import org.mule.extension.salesforce.api.utility.FindDuplicatesResult;
import org.mule.extension.salesforce.api.utility.MatchRecord;
import org.mule.extension.salesforce.api.utility.MatchResult;
import org.mule.extension.salesforce.internal.metadata.util.converter.FieldValueConverterService;
import org.mule.extension.salesforce.internal.metadata.util.converter.FieldValueConverterServiceImpl;
import org.mule.extension.salesforce.internal.service.util.SalesforceUtils;

public class FindDuplicatesResultMapper {
  /**
   * Maps instance of {@link List<com.sforce.soap.partner.FindDuplicatesResult>} to {@link List<FindDuplicatesResult>}
   *
   * @param findDuplicatesResultFromSalesforce
   *        A {@link List<com.sforce.soap.partner.FindDuplicatesResult>} that represents the result of the find duplicates
   *        operation that is provided by the Salesforce Partner WSDL.
   * @return {@link List<FindDuplicatesResult>}
   */
  public List<FindDuplicatesResult> map(List<com.sforce.soap.partner.FindDuplicatesResult> findDuplicatesResultFromSalesforce) {
    // The list is created before the emptiness check so that a null or empty input still returns
    // an empty, mutable list.
    List<FindDuplicatesResult> findDuplicatesResultsExposedToClient = new ArrayList<>();
    if (!CollectionUtils.isEmpty(findDuplicatesResultFromSalesforce)) {

      // Each input result produces exactly one output result, in the same order as the input.
      for (com.sforce.soap.partner.FindDuplicatesResult wsFindDuplicatesResult : findDuplicatesResultFromSalesforce) {
        FindDuplicatesResult finalFindDuplicatesResult = new FindDuplicatesResult();
        finalFindDuplicatesResult.setSuccess(wsFindDuplicatesResult.getSuccess());
        finalFindDuplicatesResult.setErrors(resolveErrorDTOs(wsFindDuplicatesResult.getErrors()));

        // The duplicate-results array is read for its length without a check, so it must be
        // non-null here; errors are checked for emptiness, but this array is not.
        List<DuplicateResult> findDuplicatesResults = new ArrayList<>(wsFindDuplicatesResult.getDuplicateResults().length);

        for (com.sforce.soap.partner.DuplicateResult wsDuplicateResult : wsFindDuplicatesResult.getDuplicateResults()) {
          DuplicateResult duplicateResult = new DuplicateResult();
          duplicateResult.setAllowSave(wsDuplicateResult.getAllowSave());
          duplicateResult.setDuplicateRule(wsDuplicateResult.getDuplicateRule());
          duplicateResult.setDuplicateRuleEntityType(wsDuplicateResult.getDuplicateRuleEntityType());
          duplicateResult.setErrorMessage(wsDuplicateResult.getErrorMessage());

          // Same precondition one level down: the match-results array must be non-null, because
          // its length sizes the list.
          List<MatchResult> matchResults = new ArrayList<>(wsDuplicateResult.getMatchResults().length);

          for (com.sforce.soap.partner.MatchResult wsMatchResult : wsDuplicateResult.getMatchResults()) {
            MatchResult matchResult = new MatchResult();
            matchResult.setEntityType(wsMatchResult.getEntityType());
            matchResult.setMatchEngine(wsMatchResult.getMatchEngine());
            matchResult.setRule(wsMatchResult.getRule());
            matchResult.setSize(wsMatchResult.getSize());
            matchResult.setSuccess(wsMatchResult.getSuccess());
            // Match-level errors use the same helper as the top-level errors, so an empty error
            // array yields an empty list here too.
            matchResult.setErrors(resolveErrorDTOs(wsMatchResult.getErrors()));
            matchResult.setMatchRecords(resolveMatchRecordsDTOs(wsMatchResult.getMatchRecords()));

            matchResults.add(matchResult);
          }

          duplicateResult.setMatchResults(matchResults);

          findDuplicatesResults.add(duplicateResult);
        }

        finalFindDuplicatesResult.setDuplicateResults(findDuplicatesResults);

        findDuplicatesResultsExposedToClient.add(finalFindDuplicatesResult);
      }

    }

    return findDuplicatesResultsExposedToClient;
  }

  /**
   * Returns the shared immutable empty list for a null or zero-length array; otherwise builds one
   * Error per element, preserving order.
   */
  private List<Error> resolveErrorDTOs(com.sforce.soap.partner.Error[] wsErrors) {
    if (ArrayUtils.isEmpty(wsErrors)) {
      return Collections.emptyList();
    }

    List<Error> errors = new ArrayList<>(wsErrors.length);

    for (com.sforce.soap.partner.Error wsError : wsErrors) {
      Error error = new Error();
      // Arrays.asList gives a fixed-size list backed by the SOAP fields array, so callers cannot
      // add to or remove from it.
      error.setFields(Arrays.asList(wsError.getFields()));
      error.setMessage(wsError.getMessage());
      // The status code enum is stored by its toString form; the Mule Error keeps it as a plain
      // string.
      error.setStatusCode(wsError.getStatusCode().toString());

      errors.add(error);
    }

    return errors;
  }


  /**
   * Map {@Link MatchRecord<MatchRecord>} Salesforce DTO to {@Link List<MatchRecord>} Mule DTO
   *
   * @param wsMatchRecords An array of {@Link MatchRecord<MatchRecord>}
   * @return {@Link List<MatchRecord>}
   */
  public static List<MatchRecord> resolveMatchRecordsDTOs(com.sforce.soap.partner.MatchRecord[] wsMatchRecords) {
    // A null or zero-length array returns the immutable empty list, which matches the behaviour of
    // the error helper.
    if (ArrayUtils.isEmpty(wsMatchRecords)) {
      return Collections.emptyList();
    }

    List<MatchRecord> matchRecords = new ArrayList<>(wsMatchRecords.length);

    for (com.sforce.soap.partner.MatchRecord wsMatchRecord : wsMatchRecords) {
      MatchRecord matchRecord = new MatchRecord();
      matchRecord.setMatchConfidence(wsMatchRecord.getMatchConfidence());
      // A new converter is built for each record and handed to SalesforceUtils.toMap, which turns
      // the record's sObject into the map stored on the DTO; the raw Map cast drops the generic
      // types.
      FieldValueConverterService fieldValueConverterService = new FieldValueConverterServiceImpl();
      //TODO make sure we are converting with the correct types
      matchRecord.setRecord((Map) SalesforceUtils.toMap(wsMatchRecord.getRecord(), fieldValueConverterService));
      matchRecord.setAdditionalInformation(resolveAdditionalInformationMapDTOs(wsMatchRecord.getAdditionalInformation()));
      matchRecord.setFieldDiffs(resolveFieldDiffsDTOs(wsMatchRecord.getFieldDiffs()));

      matchRecords.add(matchRecord);
    }

    return matchRecords;
  }

  /**
   * Unlike its sibling helpers, this has no empty-array shortcut, so a zero-length array yields a
   * new empty mutable list instead of the shared immutable one.
   */
  private static List<FieldDiff> resolveFieldDiffsDTOs(com.sforce.soap.partner.FieldDiff[] sfFieldDiffs) {
    List<FieldDiff> results = new ArrayList<>();

    for (com.sforce.soap.partner.FieldDiff sfFieldDiff : sfFieldDiffs) {
      FieldDiff fieldDiffDTO = new FieldDiff();
      fieldDiffDTO.setName(sfFieldDiff.getName());
      fieldDiffDTO.setDifference(resolveDifferenceType(sfFieldDiff.getDifference()));

      results.add(fieldDiffDTO);
    }

    return results;
  }

  private static org.mule.extension.salesforce.api.utility.DifferenceType resolveDifferenceType(com.sforce.soap.partner.DifferenceType sfDifferenceType) {
    // Maps by constant name, so both enums must declare the same names: a Partner constant whose
    // toString is X becomes the Mule constant X, and a name with no match makes valueOf throw
    // IllegalArgumentException.
    return org.mule.extension.salesforce.api.utility.DifferenceType.valueOf(sfDifferenceType.toString());
  }

  /**
   * Copies each name/value pair one to one and keeps the input order; a null or empty array
   * returns the immutable empty list.
   */
  private static List<AdditionalInformationMap> resolveAdditionalInformationMapDTOs(com.sforce.soap.partner.AdditionalInformationMap[] wsAdditionalInformationMaps) {
    if (ArrayUtils.isEmpty(wsAdditionalInformationMaps)) {
      return Collections.emptyList();
    }

    List<AdditionalInformationMap> additionalInformationMapDTOs = new ArrayList<>(wsAdditionalInformationMaps.length);

    for (com.sforce.soap.partner.AdditionalInformationMap wsAdditionalInformationMap : wsAdditionalInformationMaps) {
      AdditionalInformationMap additionalInformationMapDTO = new AdditionalInformationMap();
      additionalInformationMapDTO.setName(wsAdditionalInformationMap.getName());
      additionalInformationMapDTO.setValue(wsAdditionalInformationMap.getValue());

      additionalInformationMapDTOs.add(additionalInformationMapDTO);
    }

    return additionalInformationMapDTOs;
  }

}
