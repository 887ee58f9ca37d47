/*
 * Models a search response as nested serializable beans: the result holds a query id and a list of
 * records, each record holds a loose key-to-value map plus a snippet, and each snippet holds text
 * and a list of name/value pairs. The nested classes are static, so they keep no reference to an
 * enclosing instance and can be built and serialized on their own. Lists and maps start null and
 * are stored by their setters exactly as given.
 */
package org.mule.extension.salesforce.api.search;

import java.io.Serializable;
import java.util.Map;
import java.util.List;

/**
 * Result of a SOSL search: the query id and the records found.
 */
public class SearchResult implements Serializable {

  private static final long serialVersionUID = 1L;

  private String queryId;
  private List<SearchRecord> searchRecords;

  public String getQueryId() {
    return queryId;
  }

  public void setQueryId(String queryId) {
    this.queryId = queryId;
  }

  public List<SearchRecord> getSearchRecords() {
    return searchRecords;
  }

  public void setSearchRecords(List<SearchRecord> searchRecords) {
    this.searchRecords = searchRecords;
  }

  /**
   * One record found by a search, with its snippet.
   */
  public static class SearchRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Values are typed Object, so default serialization of the result throws
     * NotSerializableException if any value placed here is not itself serializable.
     */
    private Map<String, Object> record;
    private SearchSnippet snippet;

    public Map<String, Object> getRecord() {
      return record;
    }

    public void setRecord(Map<String, Object> record) {
      this.record = record;
    }

    public SearchSnippet getSnippet() {
      return snippet;
    }

    public void setSnippet(SearchSnippet snippet) {
      this.snippet = snippet;
    }

    /**
     * Text of a search snippet and the whole fields it shows.
     */
    public static class SearchSnippet implements Serializable {

      private static final long serialVersionUID = 1L;

      private String text;
      /**
       * Null until set. An empty list and an absent one are distinct states, and nothing here
       * merges them.
       */
      private List<NameValuePair> wholeFields;

      public String getText() {
        return text;
      }

      public void setText(String text) {
        this.text = text;
      }

      public List<NameValuePair> getWholeFields() {
        return wholeFields;
      }

      public void setWholeFields(List<NameValuePair> wholeFields) {
        this.wholeFields = wholeFields;
      }

      /**
       * A field name and its value.
       */
      public static class NameValuePair implements Serializable {

        private static final long serialVersionUID = 1L;

        private String name;
        private String value;

        public String getName() {
          return name;
        }

        public void setName(String name) {
          this.name = name;
        }

        public String getValue() {
          return value;
        }

        public void setValue(String value) {
          this.value = value;
        }
      }
    }
  }
}
