/*
 * Sends analytics events for the publish-to-Exchange flow. Start and completion share one private
 * builder that adds the project type and organization id only when known, plus tag and category
 * counts as strings. The save-to-POM event is sent on its own, carrying just the chosen flag.
 */
package org.mule.tooling.maven.ui.wizards;

import java.util.Optional;

import org.mule.tooling.core.analytics.AnalyticsRecordsFactory;
import org.mule.tooling.core.analytics.Events;
import org.mule.tooling.core.auth.Organization;
import org.mule.tooling.core.m2.ProjectType;

public class ExchangeMetrics {

  public void trackPublishToExchangeCompleted(Optional<ProjectType> projectType, Organization organization,
                                              int amountTags, int amountCategories) {
    trackPublishToExchange(Events.PUBLISH_TO_EXCHANGE_COMPLETED, projectType, organization, amountTags, amountCategories);
  }

  public void trackPublishToExchangeStart(Optional<ProjectType> projectType, Organization organization,
                                          int amountTags, int amountCategories) {
    trackPublishToExchange(Events.PUBLISH_TO_EXCHANGE, projectType, organization, amountTags, amountCategories);
  }

  public void trackPublishToExchangeSaveToPom(boolean areChangesSavedToPom) {
    // The flag is sent as text, so a true choice sends "saved" with "true".
    AnalyticsRecordsFactory.single(Events.PUBLISH_TO_EXCHANGE_SAVE_TO_POM, new String[] {"saved", String.valueOf(areChangesSavedToPom)}).track();
  }

  private void trackPublishToExchange(String metricId, Optional<ProjectType> projectType, Organization organization,
                                      int amountTags, int amountCategories) {
    AnalyticsRecordsFactory event = AnalyticsRecordsFactory.single(metricId);
    // An empty project type or a null organization leaves that metadata key out rather than
    // failing.
    if (projectType.isPresent()) {
      event.addMetadata("projectType", projectType.get().toString());
    }
    if (organization != null) {
      event.addMetadata("organizationId", organization.getId());
    }
    // The counts are always sent, even when they are zero.
    event.addMetadata("PublishToExchangeAmountTags", String.valueOf(amountTags));
    event.addMetadata("PublishToExchangeAmountCategories", String.valueOf(amountCategories));

    event.track();
  }

}
