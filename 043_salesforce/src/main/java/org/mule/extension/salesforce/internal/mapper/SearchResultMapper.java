/*
 * Converts a partner SOAP search result into the client-facing SearchResult. Private map overloads
 * walk down through each search record, its snippet, and the snippet's whole-field name/value
 * pairs. Each record's SObject is turned into a map by SalesforceUtils, using the connection given
 * at construction. That connection is the only state the mapper holds, and every call shares it.
 */
package org.mule.extension.salesforce.internal.mapper;

import com.sforce.soap.partner.NameValuePair;
import com.sforce.soap.partner.SearchRecord;
import com.sforce.soap.partner.SearchSnippet;
import com.sforce.soap.partner.sobject.SObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.mule.extension.salesforce.api.search.SearchResult;
import org.mule.extension.salesforce.internal.connection.SalesforceConnection;
import org.mule.extension.salesforce.internal.service.util.SalesforceUtils;

public class SearchResultMapper {

  /**
   * Passed to SalesforceUtils whenever a record's SObject is converted to a map.
   */
  private SalesforceConnection salesforceConnection;

  public SearchResultMapper(SalesforceConnection salesforceConnection) {
    this.salesforceConnection = salesforceConnection;
  }

  /**
   * The query id is always copied. Search records are set only when Salesforce returned an array,
   * so a null array leaves the client list unset, while an empty array yields an empty list.
   */
  public SearchResult map(com.sforce.soap.partner.SearchResult searchResultFromSalesforce) {
    SearchResult searchResultExposedToClient = new SearchResult();
    searchResultExposedToClient.setQueryId(searchResultFromSalesforce.getQueryId());
    if (searchResultFromSalesforce.getSearchRecords() != null) {
      List<SearchResult.SearchRecord> searchRecordsExposedToClient = new ArrayList<>();
      for (SearchRecord searchRecordFromSalesforce : searchResultFromSalesforce.getSearchRecords()) {
        searchRecordsExposedToClient.add(map(searchRecordFromSalesforce));
      }
      searchResultExposedToClient.setSearchRecords(searchRecordsExposedToClient);
    }
    return searchResultExposedToClient;
  }

  /**
   * Fills the record and the snippet independently; either one stays unset when Salesforce omits
   * it.
   */
  private SearchResult.SearchRecord map(SearchRecord searchRecordFromSalesforce) {
    SearchResult.SearchRecord searchRecordExposedToClient = new SearchResult.SearchRecord();
    if (searchRecordFromSalesforce.getRecord() != null) {
      // The single SObject is wrapped in a one-element array so the list conversion can be reused,
      // and only the first resulting map is kept. An empty conversion result leaves the record
      // unset.
      List<Map<String, Object>> records =
          SalesforceUtils.convertSObjectsToListOfMap(new SObject[] {searchRecordFromSalesforce.getRecord()}, salesforceConnection);
      if (!CollectionUtils.isEmpty(records)) {
        searchRecordExposedToClient.setRecord(records.get(0));
      }
    }
    if (searchRecordFromSalesforce.getSnippet() != null) {
      searchRecordExposedToClient.setSnippet(map(searchRecordFromSalesforce.getSnippet()));
    }
    return searchRecordExposedToClient;
  }

  /**
   * The text is always copied. Whole fields are set only when at least one pair is present, so
   * both a null array and an empty one leave the field unset.
   */
  private SearchResult.SearchRecord.SearchSnippet map(SearchSnippet searchSnippetFromSalesforce) {
    SearchResult.SearchRecord.SearchSnippet searchSnippetExposedToClient = new SearchResult.SearchRecord.SearchSnippet();
    searchSnippetExposedToClient.setText(searchSnippetFromSalesforce.getText());
    if (searchSnippetFromSalesforce.getWholeFields() != null && searchSnippetFromSalesforce.getWholeFields().length > 0) {
      List<SearchResult.SearchRecord.SearchSnippet.NameValuePair> nameValuePairsExposedToClient = new ArrayList<>();
      for (NameValuePair nameValuePairFromSalesforce : searchSnippetFromSalesforce.getWholeFields()) {
        nameValuePairsExposedToClient.add(map(nameValuePairFromSalesforce));
      }
      searchSnippetExposedToClient.setWholeFields(nameValuePairsExposedToClient);
    }
    return searchSnippetExposedToClient;
  }

  /**
   * Copies the name and the value unchanged into a new client pair.
   */
  private SearchResult.SearchRecord.SearchSnippet.NameValuePair map(NameValuePair wholeFieldFromSalesforce) {
    SearchResult.SearchRecord.SearchSnippet.NameValuePair nameValuePairExposedToClient =
        new SearchResult.SearchRecord.SearchSnippet.NameValuePair();
    nameValuePairExposedToClient.setName(wholeFieldFromSalesforce.getName());
    nameValuePairExposedToClient.setValue(wholeFieldFromSalesforce.getValue());
    return nameValuePairExposedToClient;
  }
}
