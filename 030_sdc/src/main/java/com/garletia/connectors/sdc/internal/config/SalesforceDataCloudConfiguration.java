/*
 * Declares the connector's main configuration under the name sdc-config and binds the listed
 * operation classes and three connection providers to it. It adds no fields or methods and
 * inherits everything from RestConfiguration. Operations therefore get their connection from
 * whichever provider the user picks: JWT bearer, username-password or client credentials. Adding
 * an operation takes only a new entry in the Operations list, and an operation class left out of
 * that list is not offered by this configuration.
 */
package com.garletia.connectors.sdc.internal.config;

import com.garletia.connectivity.salesforcecdpconnector.rest.commons.api.configuration.RestConfiguration;
import com.garletia.connectors.sdc.internal.connection.provider.custom.ClientCredentialsConnectionProvider;
import com.garletia.connectors.sdc.internal.connection.provider.custom.JwtBearerFlowConnectionProvider;
import com.garletia.connectors.sdc.internal.connection.provider.custom.UserNamePasswordConnectionProvider;
import com.garletia.connectors.sdc.internal.operation.DeleteBulkJobOperation;
import com.garletia.connectors.sdc.internal.operation.DeleteObjectsOperation;
import com.garletia.connectors.sdc.internal.operation.GetAllBulkJobsOperation;
import com.garletia.connectors.sdc.internal.operation.GetAllCalculatedInsightMetadataOperation;
import com.garletia.connectors.sdc.internal.operation.GetBulkJobOperation;
import com.garletia.connectors.sdc.internal.operation.GetCalculatedInsightMetadataOperation;
import com.garletia.connectors.sdc.internal.operation.GetCalculatedInsightWithFiltersFieldsAndLimitOperation;
import com.garletia.connectors.sdc.internal.operation.GetComputedViewForProfileOperation;
import com.garletia.connectors.sdc.internal.operation.GetMetaByCategoryOperation;
import com.garletia.connectors.sdc.internal.operation.GetMetaOperation;
import com.garletia.connectors.sdc.internal.operation.GetNextBatchAnsiSqlV2Operation;
import com.garletia.connectors.sdc.internal.operation.GetParentAndChildOperation;
import com.garletia.connectors.sdc.internal.operation.GetParentOperation;
import com.garletia.connectors.sdc.internal.operation.GetParentWithFiltersOperation;
import com.garletia.connectors.sdc.internal.operation.InsertObjectsOperation;
import com.garletia.connectors.sdc.internal.operation.QueryAnsiSqlV2Operation;
import com.garletia.connectors.sdc.internal.operation.QueryOperation;
import com.garletia.connectors.sdc.internal.operation.UploadDataBulkJobOperation;
import com.garletia.connectors.sdc.internal.operation.custom.CreateBulkJobOperation;
import com.garletia.connectors.sdc.internal.operation.custom.UpdateBulkOperationJobOperation;

import org.mule.runtime.extension.api.annotation.Configuration;
import org.mule.runtime.extension.api.annotation.Operations;
import org.mule.runtime.extension.api.annotation.connectivity.ConnectionProviders;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;

/**
 * The display name is what tooling shows, while the Configuration name sdc-config is the
 * identifier in the extension model, so changing it changes the name that existing configurations
 * refer to.
 */
@DisplayName("config")
@Configuration(name = "sdc-config")
@Operations({
		// Operations from the base operation package and from the custom subpackage sit side by
		// side here, and each class must appear in this list to be offered under this
		// configuration.
		InsertObjectsOperation.class,
		DeleteObjectsOperation.class,
		QueryOperation.class,
		QueryAnsiSqlV2Operation.class,
		GetNextBatchAnsiSqlV2Operation.class,
		CreateBulkJobOperation.class,
		GetBulkJobOperation.class,
		GetAllBulkJobsOperation.class,
		UpdateBulkOperationJobOperation.class,
		DeleteBulkJobOperation.class,
		UploadDataBulkJobOperation.class,
		GetAllCalculatedInsightMetadataOperation.class,
		GetCalculatedInsightMetadataOperation.class,
		GetCalculatedInsightWithFiltersFieldsAndLimitOperation.class,
		GetMetaByCategoryOperation.class,
		GetMetaOperation.class,
		GetParentWithFiltersOperation.class,
		GetParentOperation.class,
		GetParentAndChildOperation.class,
		GetComputedViewForProfileOperation.class
})
@ConnectionProviders({ JwtBearerFlowConnectionProvider.class, UserNamePasswordConnectionProvider.class, ClientCredentialsConnectionProvider.class })
public class SalesforceDataCloudConfiguration extends RestConfiguration {
}
