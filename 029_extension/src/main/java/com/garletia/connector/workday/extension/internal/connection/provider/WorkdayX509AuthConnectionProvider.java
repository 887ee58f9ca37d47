/*
 * Supplies connections that sign requests with a key. The runtime fills three groups: the user,
 * the key store and the signature settings. initialise builds the HTTP client from the user group
 * alone. createConnection passes all three groups to the signing connection, together with new XML
 * signature, transformer and document-builder factories.
 */
package com.garletia.connector.workday.extension.internal.connection.provider;

import com.garletia.connector.workday.extension.internal.connection.WorkdayConnection;
import com.garletia.connector.workday.extension.internal.connection.X509AuthConnection;
import com.garletia.connector.workday.extension.internal.connection.provider.param.KeyStoreParameterGroup;
import com.garletia.connector.workday.extension.internal.connection.provider.param.SignatureParameterGroup;
import com.garletia.connector.workday.extension.internal.connection.provider.param.UsernameParameterGroup;

import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;

import org.mule.runtime.api.lifecycle.InitialisationException;
import org.mule.runtime.extension.api.annotation.Alias;
import org.mule.runtime.extension.api.annotation.param.ParameterGroup;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.http.api.client.HttpClient;

/**
 * Connects by signing each request with an X.509 key (WS-Security signature).
 */
@Alias("x509-authentication")
@DisplayName("X509 Authentication")
public class WorkdayX509AuthConnectionProvider extends AbstractConnectionProvider {

  @ParameterGroup(name = "Connection")
  private UsernameParameterGroup connectionParams;

  @ParameterGroup(name = "Key Store")
  private KeyStoreParameterGroup keyStoreParams;

  @ParameterGroup(name = "Signature")
  private SignatureParameterGroup signatureParams;

  @Override
  public void initialise() throws InitialisationException {
    initialiseHttpClient(connectionParams);
  }

  @Override
  protected WorkdayConnection createConnection(HttpClient httpClient) {
    // A new factory is made for each connection and set namespace-aware before it is handed over,
    // so the documents it builds keep element namespaces and local names.
    DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
    documentBuilderFactory.setNamespaceAware(true);
    // XMLSignatureFactory.getInstance("DOM") returns a DOM-based XML digital signature factory,
    // and throws NoSuchMechanismException if no installed provider supports DOM.
    return new X509AuthConnection(httpClient, connectionParams, keyStoreParams, signatureParams,
                                  XMLSignatureFactory.getInstance("DOM"), TransformerFactory.newInstance(),
                                  documentBuilderFactory, version, expressionExecutor, transformationService);
  }
}
