/*
 * Defines the connector's single Mule SDK configuration, named sfdc-config. Class annotations
 * attach the operation classes, the five message sources and the six connection providers, so
 * every listed operation and source runs against an instance of this class. The SDK injects the
 * two timeout fields and the Apex parameter group, while the three-argument constructor sets the
 * same fields directly. The getters are the only read path, and the two timeout getters replace
 * null with 0 and SECONDS, so callers get usable values whichever way the object was built.
 */
package org.mule.extension.salesforce.internal.config;

import java.util.concurrent.TimeUnit;

import org.mule.extension.salesforce.internal.connection.provider.BasicConnectionProvider;
import org.mule.extension.salesforce.internal.connection.provider.JWTConnectionProvider;
import org.mule.extension.salesforce.internal.connection.provider.OAuthConnectionProvider;
import org.mule.extension.salesforce.internal.connection.provider.OAuthUsernamePasswordConnectionProvider;
import org.mule.extension.salesforce.internal.connection.provider.OauthClientCredentialsConnectionProvider;
import org.mule.extension.salesforce.internal.connection.provider.SAMLConnectionProvider;
import org.mule.extension.salesforce.internal.param.ApexSettingsParams;
import org.mule.extension.salesforce.internal.source.DeletedObjectSource;
import org.mule.extension.salesforce.internal.source.ModifiedObjectSource;
import org.mule.extension.salesforce.internal.source.NewObjectSource;
import org.mule.extension.salesforce.internal.source.ReplayStreamingChannelSource;
import org.mule.extension.salesforce.internal.source.ReplayTopicSource;
import org.mule.runtime.extension.api.annotation.Configuration;
import org.mule.runtime.extension.api.annotation.Operations;
import org.mule.runtime.extension.api.annotation.Sources;
import org.mule.runtime.extension.api.annotation.connectivity.ConnectionProviders;
import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.Parameter;
import org.mule.runtime.extension.api.annotation.param.ParameterGroup;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Placement;
import org.mule.runtime.extension.api.annotation.param.display.Summary;

/**
 * The connector's one configuration: it lists the operations, sources and connection providers, and holds the
 * default read timeout and the Apex settings that the metadata resolvers and sample-data providers read.
 */
@Configuration(name = "sfdc-config")
@Operations({
    // Written fully qualified and grouped by package: apex, bulk v1, bulk v2, citizen, core,
    // metadata and utility. A class left out of this list is not exposed by this configuration, so
    // a new operation must be added here as well as written.
    org.mule.extension.salesforce.internal.operation.apex.InvokeApexRestMethodOperation.class,
    org.mule.extension.salesforce.internal.operation.apex.InvokeApexSoapMethodOperation.class,
    org.mule.extension.salesforce.internal.operation.bulk.v1.AbortJobOperation.class,
    org.mule.extension.salesforce.internal.operation.bulk.v1.BatchInfoListOperation.class,
    org.mule.extension.salesforce.internal.operation.bulk.v1.BatchInfoOperation.class,
    org.mule.extension.salesforce.internal.operation.bulk.v1.BatchResultOperation.class,
    org.mule.extension.salesforce.internal.operation.bulk.v1.BatchResultStreamOperation.class,
    org.mule.extension.salesforce.internal.operation.bulk.v1.CloseJobOperation.class,
    org.mule.extension.salesforce.internal.operation.bulk.v1.CreateBatchForQueryOperation.class,
    org.mule.extension.salesforce.internal.operation.bulk.v1.CreateBatchOperation.class,
    org.mule.extension.salesforce.internal.operation.bulk.v1.CreateBatchStreamOperation.class,
    org.mule.extension.salesforce.internal.operation.bulk.v1.CreateJobOperation.class,
    org.mule.extension.salesforce.internal.operation.bulk.v1.JobInfoOperation.class,
    org.mule.extension.salesforce.internal.operation.bulk.v1.QueryResultListOperation.class,
    org.mule.extension.salesforce.internal.operation.bulk.v1.QueryResultStreamByIdOperation.class,
    org.mule.extension.salesforce.internal.operation.bulk.v2.AbortJobBulkApiV2Operation.class,
    org.mule.extension.salesforce.internal.operation.bulk.v2.AbortQueryJobBulkApiV2Operation.class,
    org.mule.extension.salesforce.internal.operation.bulk.v2.CreateJobBulkApiV2Operation.class,
    org.mule.extension.salesforce.internal.operation.bulk.v2.CreateQueryJobBulkApiV2Operation.class,
    org.mule.extension.salesforce.internal.operation.bulk.v2.DeleteJobBulkApiV2Operation.class,
    org.mule.extension.salesforce.internal.operation.bulk.v2.DeleteQueryJobBulkApiV2Operation.class,
    org.mule.extension.salesforce.internal.operation.bulk.v2.GetAllJobsBulkApiV2Operation.class,
    org.mule.extension.salesforce.internal.operation.bulk.v2.GetAllQueryBulkApiV2JobsOperation.class,
    org.mule.extension.salesforce.internal.operation.bulk.v2.GetJobStateBulkApiV2Operation.class,
    org.mule.extension.salesforce.internal.operation.bulk.v2.GetQueryJobInfoBulkApiV2Operation.class,
    org.mule.extension.salesforce.internal.operation.bulk.v2.GetQueryJobResultsBulkApiV2Operation.class,
    org.mule.extension.salesforce.internal.operation.bulk.v2.RetrieveJobFailedResultsBulkApiV2Operation.class,
    org.mule.extension.salesforce.internal.operation.bulk.v2.RetrieveJobSuccessfulResultsBulkApiV2Operation.class,
    org.mule.extension.salesforce.internal.operation.bulk.v2.RetrieveJobUnprocessedResultsBulkApiV2Operation.class,
    org.mule.extension.salesforce.internal.operation.citizen.CitizenSidecarOperations.class,
    org.mule.extension.salesforce.internal.operation.core.ConvertLeadOperation.class,
    org.mule.extension.salesforce.internal.operation.core.CreateOperation.class,
    org.mule.extension.salesforce.internal.operation.core.DeleteOperation.class,
    org.mule.extension.salesforce.internal.operation.core.FindDuplicatesByIdsOperation.class,
    org.mule.extension.salesforce.internal.operation.core.FindDuplicatesOperation.class,
    org.mule.extension.salesforce.internal.operation.core.MergeMultipleOperation.class,
    org.mule.extension.salesforce.internal.operation.core.MergeOperation.class,
    org.mule.extension.salesforce.internal.operation.core.PublishPlatformEventMessageOperation.class,
    org.mule.extension.salesforce.internal.operation.core.PublishStreamingChannelOperation.class,
    org.mule.extension.salesforce.internal.operation.core.PublishTopicOperation.class,
    org.mule.extension.salesforce.internal.operation.core.PushGenericEventOperation.class,
    org.mule.extension.salesforce.internal.operation.core.QueryAllOperation.class,
    org.mule.extension.salesforce.internal.operation.core.QueryOperation.class,
    org.mule.extension.salesforce.internal.operation.core.QueryXmlStreamOperation.class,
    org.mule.extension.salesforce.internal.operation.core.RetrieveOperation.class,
    org.mule.extension.salesforce.internal.operation.core.SearchOperation.class,
    org.mule.extension.salesforce.internal.operation.core.UpdateOperation.class,
    org.mule.extension.salesforce.internal.operation.core.UpsertOperation.class,
    org.mule.extension.salesforce.internal.operation.metadata.UpdateMetadataOperation.class,
    org.mule.extension.salesforce.internal.operation.metadata.UpsertMetadataOperation.class,
    org.mule.extension.salesforce.internal.operation.utility.ChangeOwnPasswordOperation.class,
    org.mule.extension.salesforce.internal.operation.utility.GetDeletedOperation.class,
    org.mule.extension.salesforce.internal.operation.utility.GetServerTimestampOperation.class,
    org.mule.extension.salesforce.internal.operation.utility.GetUpdatedOperation.class,
    org.mule.extension.salesforce.internal.operation.utility.GetUserInfoOperation.class,
    org.mule.extension.salesforce.internal.operation.utility.ResetPasswordOperation.class,
    org.mule.extension.salesforce.internal.operation.utility.SetPasswordOperation.class
})
@Sources({NewObjectSource.class, ModifiedObjectSource.class, DeletedObjectSource.class, ReplayStreamingChannelSource.class,
    ReplayTopicSource.class})
@ConnectionProviders({BasicConnectionProvider.class, OAuthConnectionProvider.class, OAuthUsernamePasswordConnectionProvider.class,
    OauthClientCredentialsConnectionProvider.class, JWTConnectionProvider.class, SAMLConnectionProvider.class})
public class SalesforceConfiguration {

  // Boxed Integer, so a direct constructor call may pass null. The SDK fills the declared default
  // of 0 when the user sets nothing, and getReadTimeout covers the null case. The number is read
  // in the unit held by readTimeoutUnit, e.g. 30 with MINUTES is TimeUnit.MINUTES.toMillis(30) =
  // 1,800,000 ms.
  @Parameter
  @Optional(defaultValue = "0")
  @DisplayName("Read timeout")
  @Summary("Default amount of time that the operations wait for a response. A value of 0 means no timeout.")
  @Placement(tab = Placement.ADVANCED_TAB)
  private Integer readTimeout;

  // Any java.util.concurrent.TimeUnit constant is accepted, including NANOSECONDS and DAYS. The
  // default SECONDS matches the fallback in getReadTimeoutUnit. DisplayName and Placement on these
  // fields change only how the parameter is shown, not its value.
  @Parameter
  @Optional(defaultValue = "SECONDS")
  @DisplayName("Read timeout time unit")
  @Placement(tab = Placement.ADVANCED_TAB)
  private TimeUnit readTimeoutUnit;

  // @ParameterGroup makes the fields of ApexSettingsParams appear as parameters of this
  // configuration under the Apex group, rather than as one nested object.
  @ParameterGroup(name = "Apex")
  private ApexSettingsParams apexParameters;

  // Needed because declaring the three-argument constructor removes Java's implicit no-argument
  // one. It leaves every field null until set.
  public SalesforceConfiguration() {}

  // Stores the arguments without checks. Nulls are tolerated for the two timeout fields because
  // their getters fall back, but a null apexParameters is returned as null.
  public SalesforceConfiguration(Integer readTimeout, TimeUnit readTimeoutUnit, ApexSettingsParams apexParameters) {
    this.readTimeout = readTimeout;
    this.readTimeoutUnit = readTimeoutUnit;
    this.apexParameters = apexParameters;
  }

  // Returns 0 for null, so callers can unbox without a NullPointerException; e.g. new
  // SalesforceConfiguration(null, null, p).getReadTimeout() gives 0.
  public Integer getReadTimeout() {
    return readTimeout == null ? 0 : readTimeout;
  }

  // Falls back to SECONDS, the same value as the declared default, so an unset unit behaves the
  // same whether the SDK or the constructor built the object.
  public TimeUnit getReadTimeoutUnit() {
    return readTimeoutUnit == null ? TimeUnit.SECONDS : readTimeoutUnit;
  }

  // Has no fallback, unlike the timeout getters. It returns whatever was injected or passed, null
  // included, so callers must handle a null group when the object was built by the constructor.
  public ApexSettingsParams getApexParameters() {
    return apexParameters;
  }
}
