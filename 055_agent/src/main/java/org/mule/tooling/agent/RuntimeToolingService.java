/*
 * Declares the operations for driving a remote runtime tooling API. A caller first sets the
 * endpoint, timeouts, SSL, proxy and token, then deploys and disposes applications and domains
 * from files or streams. Deployed artifacts, looked up by name, can then be queried for
 * connectivity, metadata, sample data, value providers, message history and DataWeave previews. A
 * second family needs no deployment: createDeclarationSession returns an id, the session-scoped
 * methods take it as their first argument, and disposeDeclarationSession ends the session. The
 * only implemented member is the File-based deployApplication overload without a domain, which
 * delegates to the domain-aware overload.
 */
package org.mule.tooling.agent;

import com.garletia.agent.domain.tooling.BundleDescriptor;
import com.garletia.agent.domain.tooling.dataweave.model.PreviewRequest;
import com.garletia.agent.domain.tooling.dataweave.model.PreviewResponse;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.mule.runtime.api.meta.model.operation.OperationModel;
import org.mule.runtime.api.meta.model.source.SourceModel;
import org.mule.runtime.api.metadata.MetadataKeysContainer;
import org.mule.runtime.api.metadata.descriptor.ComponentMetadataDescriptor;
import org.mule.runtime.api.metadata.descriptor.ComponentMetadataTypesDescriptor;
import org.mule.runtime.api.metadata.resolving.MetadataResult;
import org.mule.runtime.api.value.ValueResult;
import org.mule.runtime.app.declaration.api.ArtifactDeclaration;
import org.mule.runtime.app.declaration.api.ComponentElementDeclaration;
import org.mule.runtime.app.declaration.api.ParameterizedElementDeclaration;
import org.mule.tooling.agent.rest.client.tooling.applications.applicationName.messageHistory.AgentTrackingNotificationResponse;
import org.mule.tooling.api.request.session.DeclarationSessionCreationRequest;
import org.mule.tooling.api.sampledata.SampleDataMessageModelResult;
import org.mule.tooling.client.api.configuration.agent.proxy.ProxyConfig;
import org.mule.tooling.client.api.configuration.ssl.SslConfiguration;
import org.mule.tooling.client.api.connectivity.ConnectionValidationResult;
import org.mule.tooling.client.api.connectivity.ConnectivityTestingObjectNotFoundException;
import org.mule.tooling.client.api.connectivity.UnsupportedConnectivityTestingObjectException;
import org.mule.tooling.client.api.exception.DeploymentException;
import org.mule.tooling.client.api.exception.NoSuchApplicationException;
import org.mule.tooling.client.api.exception.ServiceUnavailableException;

public interface RuntimeToolingService {

  /**
   * Sets the endpoint and all connection settings in one call; SSL and proxy settings are
   * Optional, and the token is a plain String.
   */
  void setToolingApiUrl(URL toolingApiUrl, long connectTimeout, long readTimeout, Optional<SslConfiguration> sslConfiguration,
                        Optional<ProxyConfig> proxyConfig, String authorizationToken);

  void setMuleVersion(String version);

  boolean isOperational();

  /**
   * Declares DeploymentException and ServiceUnavailableException as the two checked failures of
   * deployment; the meaning of the returned String is left to implementations.
   */
  String deployApplication(String id, File application, String domainName, Map<String, String> deploymentProperties)
      throws DeploymentException, ServiceUnavailableException;

  default String deployApplication(String id, File application, Map<String, String> deploymentProperties)
      throws DeploymentException, ServiceUnavailableException {
    // Passes null as domainName, so every implementation of the four-argument File overload must
    // accept a null domain.
    return deployApplication(id, application, null, deploymentProperties);
  }

  String deployDomain(String id, File domain, Map<String, String> deploymentProperties) throws DeploymentException,
      ServiceUnavailableException;

  /**
   * Stream-based counterparts of the File overloads; unlike the File pair, the stream overload
   * without a domain is abstract rather than delegating.
   */
  String deployApplication(String id, InputStream application, Map<String, String> deploymentProperties)
      throws DeploymentException, ServiceUnavailableException;

  String deployApplication(String id, InputStream application, String domainName, Map<String, String> deploymentProperties)
      throws DeploymentException, ServiceUnavailableException;

  String deployDomain(String id, InputStream domain, Map<String, String> deploymentProperties) throws DeploymentException,
      ServiceUnavailableException;

  void disposeApplication(String appName) throws ServiceUnavailableException;

  void disposeDomain(String domainName) throws ServiceUnavailableException;

  /**
   * Tests the connection of the configuration named by configId inside a deployed application
   * within the given timeout. Separate checked exceptions cover a missing application, a
   * configuration that cannot be tested and one that is not found.
   */
  ConnectionValidationResult testConnectionApplication(String application, String configId, long timeout)
      throws NoSuchApplicationException, UnsupportedConnectivityTestingObjectException,
      ConnectivityTestingObjectNotFoundException, ServiceUnavailableException;

  /**
   * The domain variant declares the same NoSuchApplicationException as the application variant.
   */
  ConnectionValidationResult testConnectionDomain(String domain, String configId, long timeout) throws NoSuchApplicationException,
      UnsupportedConnectivityTestingObjectException, ConnectivityTestingObjectNotFoundException, ServiceUnavailableException;

  /**
   * Tests connectivity without a deployed artifact: bundle descriptors and an artifact declaration
   * describe the configuration, and globalElement picks which element to test.
   */
  ConnectionValidationResult testConnection(List<BundleDescriptor> descriptors, ArtifactDeclaration declaration,
                                            String globalElement, long timeout)
      throws UnsupportedConnectivityTestingObjectException, ConnectivityTestingObjectNotFoundException,
      ServiceUnavailableException;

  /**
   * The result comes wrapped in MetadataResult, and only ServiceUnavailableException is declared
   * as thrown.
   */
  MetadataResult<MetadataKeysContainer> getMetadataKeysApplication(String application, String configId, long timeout)
      throws ServiceUnavailableException;

  MetadataResult<MetadataKeysContainer> getMetadataKeysDomain(String application, String configId, long timeout)
      throws ServiceUnavailableException;

  MetadataResult<ComponentMetadataDescriptor<OperationModel>> getOperationMetadata(String appName, String opName, long timeout)
      throws ServiceUnavailableException;

  MetadataResult<ComponentMetadataDescriptor<SourceModel>> getSourceMetadata(String appName, String opName, long timeout)
      throws ServiceUnavailableException;

  SampleDataMessageModelResult getSampleDataApplication(String application, String body, long timeout)
      throws ServiceUnavailableException;

  /**
   * Cache disposal is keyed by the artifact and a contextId and declares no checked exception.
   */
  void disposeApplicationMetadataCache(String application, String contextId);

  void disposeDomainMetadataCache(String application, String contextId);

  /**
   * Of the three message-history methods, only enabling declares NoSuchApplicationException.
   */
  void enableMessageHistory(String appName) throws NoSuchApplicationException;

  void disableMessageHistory(String appName);

  List<AgentTrackingNotificationResponse> consumeMessageHistoryNotifications(String appName, int max);

  PreviewResponse runDataWeaveApplication(String appName, PreviewRequest request);

  PreviewResponse runDataWeaveDomain(String domainName, PreviewRequest request);

  ValueResult getValuesApplication(String appName, String providerName, String contextId);

  ValueResult getValuesDomain(String domainName, String providerName, String contextId);

  /**
   * Creates a new declaration session
   * 
   * @param creationRequest creation request
   * @return the id of the created session
   */
  String createDeclarationSession(DeclarationSessionCreationRequest creationRequest);

  /**
   * Disposes a declaration session
   * 
   * @param sessionId the session id to destroy.
   */
  void disposeDeclarationSession(String sessionId);

  /**
   * Session-scoped lookup that takes the id returned by createDeclarationSession; getFieldValues
   * below adds a fieldName to the same parameter lookup.
   */
  ValueResult getValues(String sessionId, ParameterizedElementDeclaration element, String parameterName);

  ValueResult getFieldValues(String sessionId, ParameterizedElementDeclaration element, String parameterName, String fieldName);

  /**
   * forceRefresh is chosen per call here and in getComponentMetadata; getSampleData has no such
   * flag.
   */
  MetadataResult<MetadataKeysContainer> getComponentMetadataKeys(String sessionId, ComponentElementDeclaration element,
                                                                 boolean forceRefresh);

  /**
   * Unlike the declaration-based testConnection above, this overload picks the element by name
   * within an existing session.
   */
  ConnectionValidationResult testConnection(String sessionId, String elementName);

  MetadataResult<ComponentMetadataTypesDescriptor> getComponentMetadata(String sessionId, ComponentElementDeclaration element,
                                                                        boolean forceRefresh);

  SampleDataMessageModelResult getSampleData(String sessionId, ComponentElementDeclaration element);
}
