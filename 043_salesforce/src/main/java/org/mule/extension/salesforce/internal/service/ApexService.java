package org.mule.extension.salesforce.internal.service;

import com.garletia.connectors.commons.template.service.ConnectorService;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.mule.extension.salesforce.internal.param.ReadTimeoutParams;
import org.mule.extension.salesforce.internal.service.apex.rest.ApexClassType;
import org.mule.runtime.extension.api.runtime.operation.Result;

/**
 * Service class to handle all the custom Apex logic.
 *
 */
public interface ApexService extends ConnectorService {

  /**
   * Invokes a SOAP method, an Apex web service, using an Apex SOAP Client.
   *
   * @param apexClassName the class name to invoke.
   * @param methodName the API method name to invoke.
   * @param inputStream input message.
   * @param eventHeaders input custom header object.
   * @param readTimeout the maximum value bulk waits before stop processing a request
   * @return the result message (could be null).
   */
  InputStream invokeSoapMethod(String apexClassName, String methodName, InputStream inputStream, Map<String, Object> eventHeaders,
                               ReadTimeoutParams readTimeout);

  /**
   * Download WSDLFiles to a temp folder
   *
   * @param wsdlClassNames list of classes to download
   * @param readTimeout the maximum value bulk waits before stop processing a request
   * @return a list of WSDL download paths
   */
  List<URL> downloadWSDLFiles(List<String> wsdlClassNames, ReadTimeoutParams readTimeout);

  /**
   * Invokes a REST method exposed by an Apex class. The request map may hold body, headers,
   * cookies and queryParams entries, and a body may be a map or a list of maps. The result carries
   * the response map plus a string map of attributes. includeNulls is passed through to the
   * client.
   */
  Result<Map<String, Object>, Map<String, String>> invokeRestMethod(ApexClassType apexClass, Map<String, Object> request,
                                                                    ReadTimeoutParams readTimeout, boolean includeNulls);
}
