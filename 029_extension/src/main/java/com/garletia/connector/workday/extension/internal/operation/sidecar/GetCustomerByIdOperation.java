/*
 * Reads one customer by WID from the Revenue Management service. The caller gives only an id; the
 * method builds the Get_Customers request from a fixed template, the configured version and the
 * escaped id, then sends it with the shared HEADER text through the inherited invoke.
 */
package com.garletia.connector.workday.extension.internal.operation.sidecar;

import com.garletia.connector.workday.extension.api.SoapAttributes;
import com.garletia.connector.workday.extension.internal.config.WorkdayConfig;
import com.garletia.connector.workday.extension.internal.config.param.ResponseTimeoutParameterGroup;
import com.garletia.connector.workday.extension.internal.connection.WorkdayConnection;
import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;
import com.garletia.connector.workday.extension.internal.operation.WorkdayOperation;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.mule.runtime.extension.api.annotation.param.Config;
import org.mule.runtime.extension.api.annotation.param.Connection;
import org.mule.runtime.extension.api.annotation.param.Content;
import org.mule.runtime.extension.api.annotation.param.MediaType;
import org.mule.runtime.extension.api.annotation.param.ParameterGroup;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Summary;
import org.mule.runtime.extension.api.runtime.operation.Result;
import org.apache.commons.text.StringEscapeUtils;
import org.mule.runtime.extension.api.annotation.param.display.Example;

/**
 * Reads one customer by its WID.
 */
public class GetCustomerByIdOperation extends WorkdayOperation {

  /**
   * Has two %s slots, filled in order with the API version for the wd:version attribute and the
   * WID placed inside a single Customer_Reference.
   */
  private static final String GET_CUSTOMERS_REQUEST =
      "<wd:Get_Customers_Request xmlns:wd=\"urn:com.workday/bsvc\" wd:version=\"%s\">"
          + "<wd:Request_References><wd:Customer_Reference><wd:ID wd:type=\"WID\">%s</wd:ID></wd:Customer_Reference>"
          + "</wd:Request_References></wd:Get_Customers_Request>";

  /**
   * REVENUE_MANAGEMENT is the service type the inherited invoke is given.
   */
  public GetCustomerByIdOperation() {
    super(ApiVersionServiceType.REVENUE_MANAGEMENT);
  }

  @MediaType("application/xml")
  @DisplayName("Get Customer By Id")
  @Summary("Operation used to get a customer by its WorkdayID.")
  public Result<InputStream, SoapAttributes> getCustomerById(@Config WorkdayConfig config,
                                                             @Connection WorkdayConnection connection,
                                                             @Example("1234567890abcdef1234567890abcdef") @DisplayName("Customer Id") String customerId,
                                                             @ParameterGroup(name = "Response Timeout Configuration") ResponseTimeoutParameterGroup responseTimeoutParameterGroup) {
    // escapeXml10 turns markup characters into entities so the id cannot close or add elements;
    // for example an id of a&b<c is inserted as a&amp;b&lt;c.
    String request = String.format(GET_CUSTOMERS_REQUEST, config.getVersion(), StringEscapeUtils.escapeXml10(customerId));
    // Both streams are wrapped fresh over UTF-8 bytes, so the built request is UTF-8 regardless of
    // config.getEncoding().
    return invoke(config, connection, "Get_Customers", new ByteArrayInputStream(HEADER.getBytes(StandardCharsets.UTF_8)),
                  new ByteArrayInputStream(request.getBytes(StandardCharsets.UTF_8)), responseTimeoutParameterGroup);
  }
}
