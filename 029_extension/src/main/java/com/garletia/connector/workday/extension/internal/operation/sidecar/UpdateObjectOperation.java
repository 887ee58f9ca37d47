/*
 * Works as the change counterpart of Create Object. The caller picks an object type and supplies a
 * change request, and the matching ObjectSubType gives the update service and update operation. A
 * WorkdayServiceImpl is built from config and connection on every call instead of inheriting from
 * WorkdayOperation.
 */
package com.garletia.connector.workday.extension.internal.operation.sidecar;

import com.garletia.connector.workday.extension.api.SoapAttributes;
import com.garletia.connector.workday.extension.internal.config.WorkdayConfig;
import com.garletia.connector.workday.extension.internal.config.param.ResponseTimeoutParameterGroup;
import com.garletia.connector.workday.extension.internal.connection.WorkdayConnection;
import com.garletia.connector.workday.extension.internal.metadata.sidecar.NewOrUpdatedRecordsMetadataResolver;
import com.garletia.connector.workday.extension.internal.model.ObjectSubType;
import com.garletia.connector.workday.extension.internal.service.WorkdayServiceImpl;

import java.io.InputStream;

import org.mule.runtime.extension.api.annotation.metadata.MetadataKeyId;
import org.mule.runtime.extension.api.annotation.param.Config;
import org.mule.runtime.extension.api.annotation.param.Connection;
import org.mule.runtime.extension.api.annotation.param.Content;
import org.mule.runtime.extension.api.annotation.param.MediaType;
import org.mule.runtime.extension.api.annotation.param.ParameterGroup;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Summary;
import org.mule.runtime.extension.api.runtime.operation.Result;

/**
 * Changes a record of the chosen type with its change request. The type picks the service and operation.
 */
public class UpdateObjectOperation {

  /**
   * Uses the same metadata key resolver as the create and get operations, so the same type names
   * are offered; each must equal an ObjectSubType constant name.
   */
  @MediaType("application/xml")
  @DisplayName("Update Object")
  @Summary("Changes a record of the chosen type with its change request.")
  public Result<InputStream, SoapAttributes> updateObject(@Config WorkdayConfig config, @Connection WorkdayConnection connection,
                                                @MetadataKeyId(NewOrUpdatedRecordsMetadataResolver.class) @DisplayName("Object Type") String objectType,
                                                @Content(primary = true) InputStream content,
                                                @ParameterGroup(name = "Response Timeout Configuration") ResponseTimeoutParameterGroup responseTimeoutParameterGroup) {
    // The lookup is case-sensitive; an unlisted name throws IllegalArgumentException before any
    // request is built.
    ObjectSubType subType = ObjectSubType.valueOf(objectType);
    // The body goes out untouched with null for the second stream. The timeout and its unit come
    // from the parameter group, and the encoding from the config.
    return new WorkdayServiceImpl(config, connection)
        .invoke(subType.getUpdateService(), subType.getUpdateOperation(), content, null,
                responseTimeoutParameterGroup.getResponseTimeout(), responseTimeoutParameterGroup.getResponseTimeoutUnit(),
                config.getEncoding());
  }
}
