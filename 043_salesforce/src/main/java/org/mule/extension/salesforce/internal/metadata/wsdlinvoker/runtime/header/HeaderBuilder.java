/*
 * Declares one callback that fills a SOAP header from a service definition and reports failures as
 * a SoapHeaderException.
 */
package org.mule.extension.salesforce.internal.metadata.wsdlinvoker.runtime.header;

import javax.xml.soap.SOAPHeader;

import org.mule.extension.salesforce.internal.error.exception.metadata.wsdlinvoker.SoapHeaderException;
import org.mule.extension.salesforce.internal.metadata.wsdlinvoker.runtime.ServiceDefinition;

/**
 * Interface to any class that fills up SOAP headers
 */
public interface HeaderBuilder {

  void build(SOAPHeader header, ServiceDefinition serviceDefinition) throws SoapHeaderException;
}
