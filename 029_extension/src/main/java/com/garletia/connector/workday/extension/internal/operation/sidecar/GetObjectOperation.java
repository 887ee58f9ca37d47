/*
 * Reads one record of a chosen object type by WID. The ObjectSubType constant named by the caller
 * supplies the service and operation, and the same operation name also forms the root element of a
 * request built from a positional template. The caller therefore provides only the type and the
 * id.
 */
package com.garletia.connector.workday.extension.internal.operation.sidecar;

import com.garletia.connector.workday.extension.api.SoapAttributes;
import com.garletia.connector.workday.extension.internal.config.WorkdayConfig;
import com.garletia.connector.workday.extension.internal.config.param.ResponseTimeoutParameterGroup;
import com.garletia.connector.workday.extension.internal.connection.WorkdayConnection;
import com.garletia.connector.workday.extension.internal.metadata.sidecar.NewOrUpdatedRecordsMetadataResolver;
import com.garletia.connector.workday.extension.internal.model.ObjectSubType;
import com.garletia.connector.workday.extension.internal.service.WorkdayServiceImpl;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.text.StringEscapeUtils;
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
 * Reads one record of the chosen type by its WID. The type picks the service and operation.
 */
public class GetObjectOperation {

  /**
   * Positional slots: 1 is the operation name, used in the opening and closing root tags; 2 is the
   * API version; 3 is the reference element stem, used in the opening and closing tags; 4 is the
   * escaped WID. For operation name op and stem Worker, the root is wd:op_Request and the
   * reference is wd:Worker_Reference.
   */
  private static final String GET_REQUEST = "<wd:%1$s_Request xmlns:wd=\"urn:com.workday/bsvc\" wd:version=\"%2$s\">"
      + "<wd:Request_References><wd:%3$s_Reference><wd:ID wd:type=\"WID\">%4$s</wd:ID></wd:%3$s_Reference>"
      + "</wd:Request_References></wd:%1$s_Request>";

  /**
   * Shares NewOrUpdatedRecordsMetadataResolver with the create and update operations, so the same
   * type names are offered. The object id is plain text with no type resolver.
   */
  @MediaType("application/xml")
  @DisplayName("Get Object")
  @Summary("Reads one record of the chosen type by its WID.")
  public Result<InputStream, SoapAttributes> getObject(@Config WorkdayConfig config, @Connection WorkdayConnection connection,
                                                @MetadataKeyId(NewOrUpdatedRecordsMetadataResolver.class) @DisplayName("Object Type") String objectType,
                                                @DisplayName("Object Id") String objectId,
                                                @ParameterGroup(name = "Response Timeout Configuration") ResponseTimeoutParameterGroup responseTimeoutParameterGroup) {
    // Throws IllegalArgumentException for any type that is not an exact ObjectSubType constant
    // name.
    ObjectSubType subType = ObjectSubType.valueOf(objectType);
    // Only the WORKERS constant gets the Worker reference stem; every other constant gets
    // Job_Requisition. The request uses getService and getOperation rather than the create or
    // update pair, its body is UTF-8 bytes, and null fills the second stream slot.
    return new WorkdayServiceImpl(config, connection)
        .invoke(subType.getService(), subType.getOperation(), new ByteArrayInputStream(String.format(GET_REQUEST, subType.getOperation(), config.getVersion(), subType.name().equals("WORKERS") ? "Worker" : "Job_Requisition", StringEscapeUtils.escapeXml10(objectId)).getBytes(StandardCharsets.UTF_8)), null,
                responseTimeoutParameterGroup.getResponseTimeout(), responseTimeoutParameterGroup.getResponseTimeoutUnit(),
                config.getEncoding());
  }
}
