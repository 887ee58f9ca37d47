/*
 * Holds the three inputs for creating or updating a topic, which the SDK injects as parameters.
 * Unlike the result beans nearby, it does not implement Serializable.
 */
package org.mule.extension.salesforce.api.stream;

import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.Parameter;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Summary;

/**
 * The PushTopic to create or update: its name, the SOQL query whose matching records it streams, and a description.
 */
public class PublishTopicRequest {

  @Parameter
  @DisplayName("Topic name")
  private String topicName;

  /**
   * The summary text is shown to users only. Nothing here checks that the query is valid SOQL, so
   * an invalid query is stored as given.
   */
  @Parameter
  @Summary("The SOQL query that selects the records whose changes the topic streams.")
  private String query;

  @Parameter
  @Optional
  private String description;

  public String getTopicName() {
    return topicName;
  }

  public void setTopicName(String topicName) {
    this.topicName = topicName;
  }

  public String getQuery() {
    return query;
  }

  public void setQuery(String query) {
    this.query = query;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }
}
