/*
 * Declares the calls made to a Workday SOAP web service, chosen by web service name and operation,
 * with a per-call response timeout and encoding. invoke returns the raw reply with its SOAP
 * attributes. invokeAndTransform also applies an expression to the reply and returns only the
 * transformed payload.
 */
package com.garletia.connector.workday.extension.internal.service;

import com.garletia.connector.workday.extension.api.SoapAttributes;
import com.garletia.connectors.commons.template.service.ConnectorService;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import org.mule.runtime.api.connection.ConnectionException;
import org.mule.runtime.extension.api.runtime.operation.Result;

public interface WorkdayService extends ConnectorService {

  Result<InputStream, SoapAttributes> invoke(String webServiceName,
                                             String operation,
                                             InputStream request,
                                             InputStream response,
                                             int responseTimeout,
                                             TimeUnit responseTimeoutUnit,
                                             String encoding)
      throws ConnectionException;


  /**
   * Takes the same inputs as invoke plus an expression applied to the reply. The result carries no
   * attributes (Void), so SOAP attributes are not available to callers of this method.
   */
  Result<InputStream, Void> invokeAndTransform(String webServiceName,
                                               String operation,
                                               InputStream request,
                                               InputStream response,
                                               int responseTimeout,
                                               TimeUnit responseTimeoutUnit,
                                               String encoding,
                                               String expression)
      throws ConnectionException;
}
