/*
 * setToolingApiUrl must come first. It builds a JAX-RS client with timeouts, SSL, proxy and an
 * authorization filter, and roots a Tooling resource tree at the URL; until then every call except
 * isOperational throws IllegalStateException. Each remote method walks the tree to its resource
 * and sends the request inside call or run, which turn the agent's error answers and connection
 * failures into tooling exceptions. Deployments also pass through deploy, which turns the agent's
 * errors into DeploymentException. Connectivity and operation metadata answers are converted from
 * the API's responses into the client API's types.
 */
package org.mule.tooling.agent.rest.client;

import static java.util.Collections.emptyList;
import static java.util.Collections.emptyMap;
import static java.util.Collections.emptySet;
import static java.util.Objects.requireNonNull;
import static java.util.stream.Collectors.toList;

import com.garletia.agent.domain.tooling.BundleDescriptor;
import com.garletia.agent.domain.tooling.dataweave.model.PreviewRequest;
import com.garletia.agent.domain.tooling.dataweave.model.PreviewResponse;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.ws.rs.ProcessingException;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.client.ClientProperties;
import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.meta.model.OutputModel;
import org.mule.runtime.api.meta.model.operation.OperationModel;
import org.mule.runtime.api.meta.model.source.SourceModel;
import org.mule.runtime.api.metadata.MetadataKeysContainer;
import org.mule.runtime.api.metadata.descriptor.ComponentMetadataDescriptor;
import org.mule.runtime.api.metadata.descriptor.ComponentMetadataTypesDescriptor;
import org.mule.runtime.api.metadata.resolving.MetadataResult;
import org.mule.runtime.api.value.ValueResult;
import org.mule.runtime.app.declaration.api.ArtifactDeclaration;
import org.mule.runtime.extension.api.model.ImmutableOutputModel;
import org.mule.runtime.extension.api.model.operation.ImmutableOperationModel;
import org.mule.runtime.app.declaration.api.ComponentElementDeclaration;
import org.mule.runtime.app.declaration.api.ParameterizedElementDeclaration;
import org.mule.tooling.agent.RuntimeToolingService;
import org.mule.tooling.agent.rest.client.exceptions.ToolingAgentHandlerException;
import org.mule.tooling.agent.rest.client.filter.AuthorizationRequestFilter;
import org.mule.tooling.agent.rest.client.tooling.Tooling;
import org.mule.tooling.agent.rest.client.tooling.applications.applicationId.components.componentId.connection.model.ConnectivityTestingResponse;
import org.mule.tooling.agent.rest.client.tooling.applications.applicationName.messageHistory.AgentTrackingNotificationResponse;
import org.mule.tooling.agent.rest.client.tooling.applications.model.ApplicationsGETResponse;
import org.mule.tooling.agent.rest.client.tooling.applications.model.ApplicationsPUTBody;
import org.mule.tooling.agent.rest.client.tooling.domains.model.DomainsPUTBody;
import org.mule.tooling.api.request.session.DeclarationSessionCreationRequest;
import org.mule.tooling.api.request.session.model.Dependency;
import org.mule.tooling.api.request.values.FieldValuesRequest;
import org.mule.tooling.api.request.values.ValuesRequest;
import org.mule.tooling.api.sampledata.SampleDataMessageModelResult;
import org.mule.tooling.client.api.configuration.agent.proxy.ProxyConfig;
import org.mule.tooling.client.api.configuration.ssl.SslConfiguration;
import org.mule.tooling.client.api.connectivity.ConnectionValidationResult;
import org.mule.tooling.client.api.exception.DeploymentException;
import org.mule.tooling.client.api.exception.ServiceUnavailableException;
import org.mule.tooling.client.api.exception.ToolingException;

/**
 * {@link RuntimeToolingService} over the REST tooling API of the runtime's agent. Every call goes through the
 * resource tree rooted at {@link Tooling}; errors the agent answers become {@link ToolingException}s and an agent
 * that cannot be reached a {@link ServiceUnavailableException}.
 */
public class RestAgentToolingService implements RuntimeToolingService {

  private static final boolean VERBOSE_ERRORS = true;

  /**
   * Kept for isOperational, which reaches the root directly, and for the messages of toString and
   * ServiceUnavailableException.
   */
  private URL toolingApiUrl;
  /**
   * Milliseconds, as given to setToolingApiUrl; the timeout of the calls that are not given one of
   * their own.
   */
  private int readTimeout;
  /**
   * Read here only by toString.
   */
  private String muleVersion;
  private Client client;
  private Tooling tooling;

  @Override
  public void setToolingApiUrl(URL toolingApiUrl, long connectTimeout, long readTimeout,
                               Optional<SslConfiguration> sslConfiguration, Optional<ProxyConfig> proxyConfig,
                               String authorizationToken) {
    // Checked first, so a null URL fails before any client is built and the previous configuration
    // stays in place.
    requireNonNull(toolingApiUrl, "toolingApiUrl cannot be null");
    ClientBuilder builder = ClientBuilder.newBuilder()
        .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
        .readTimeout(readTimeout, TimeUnit.MILLISECONDS);
    // An SslConfiguration whose context is null leaves the builder's default, since mapping to
    // null gives an empty Optional.
    sslConfiguration.map(SslConfiguration::getSslContext).ifPresent(builder::sslContext);
    proxyConfig.ifPresent(proxy -> {
      builder.property(ClientProperties.PROXY_URI, "http://" + proxy.getHost() + ":" + proxy.getPort());
      // Credentials are set only when a username is given; the password is passed as it is, null
      // included.
      if (proxy.getUsername() != null) {
        builder.property(ClientProperties.PROXY_USERNAME, proxy.getUsername());
        builder.property(ClientProperties.PROXY_PASSWORD, proxy.getPassword());
      }
    });
    // The filter is built with the token as given and registered on the new client.
    Client client = builder.register(new AuthorizationRequestFilter(authorizationToken)).build();
    // The previous resource tree, if there is one, is disposed before the fields are replaced; the
    // first configuration has none.
    if (tooling != null) {
      tooling.dispose();
    }
    this.toolingApiUrl = toolingApiUrl;
    // Narrowed to int, the type the resource calls take for their timeout.
    this.readTimeout = (int) readTimeout;
    this.client = client;
    this.tooling = new Tooling(stripTrailingSlash(toolingApiUrl.toString()), client);
  }

  private static String stripTrailingSlash(String url) {
    // Removes one slash only; "a//" becomes "a/".
    return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
  }

  @Override
  public void setMuleVersion(String version) {
    this.muleVersion = version;
  }

  /**
   * True when the agent answers its tooling API's root.
   */
  @Override
  public boolean isOperational() {
    // Before setToolingApiUrl there is no client, so this answers false rather than throwing.
    if (tooling == null) {
      return false;
    }
    try {
      // Goes to the root URL as given, trailing slash kept, and not through the resource tree or
      // call, so an unreachable agent gives false instead of an exception.
      Response response = client.target(toolingApiUrl.toString()).request().get();
      // Only 2xx counts; for example, 401 or 503 gives false.
      return response.getStatusInfo().getFamily() == Response.Status.Family.SUCCESSFUL;
    } catch (ProcessingException e) {
      return false;
    }
  }

  /**
   * The ids of the deployed applications, in the order the agent lists them.
   */
  public List<String> listApplicationsId() {
    return call(() -> tooling().applications.get(VERBOSE_ERRORS, readTimeout).stream()
        .map(ApplicationsGETResponse::getApplicationId).collect(toList()));
  }

  @Override
  public String deployApplication(String id, File application, String domainName, Map<String, String> deploymentProperties) {
    // read runs here, before deploy, so an unreadable file's DeploymentException is thrown
    // directly. A folder sends only its location, with null content.
    ApplicationsPUTBody body = new ApplicationsPUTBody(id, application.getAbsolutePath(), domainName)
        .withContent(read(application)).withDeploymentProperties(deploymentProperties);
    return deploy(() -> tooling().applications.put(body, VERBOSE_ERRORS, readTimeout).getApplicationId());
  }

  @Override
  public String deployApplication(String id, InputStream application, Map<String, String> deploymentProperties) {
    // Deploys with no domain, passing null as domainName.
    return deployApplication(id, application, null, deploymentProperties);
  }

  @Override
  public String deployApplication(String id, InputStream application, String domainName,
                                  Map<String, String> deploymentProperties) {
    // The stream goes to the resource as it is; this method does not close it itself.
    return deploy(() -> tooling().applications.put(application, id, domainName, VERBOSE_ERRORS, readTimeout).getApplicationId());
  }

  @Override
  public String deployDomain(String id, File domain, Map<String, String> deploymentProperties) {
    // As with an application File, the location is always sent and the content only for a packaged
    // file.
    DomainsPUTBody body = new DomainsPUTBody().withId(id).withDomainLocation(domain.getAbsolutePath()).withContent(read(domain))
        .withDeploymentProperties(deploymentProperties);
    return deploy(() -> tooling().domains.put(body, VERBOSE_ERRORS, readTimeout).getDomainId());
  }

  @Override
  public String deployDomain(String id, InputStream domain, Map<String, String> deploymentProperties) {
    return deploy(() -> tooling().domains.put(domain, id, VERBOSE_ERRORS, readTimeout).getDomainId());
  }

  /**
   * A packaged artifact's content; none for a folder, which the agent takes from its location.
   */
  private static byte[] read(File file) {
    if (file.isDirectory()) {
      return null;
    }
    try {
      return Files.readAllBytes(file.toPath());
    } catch (IOException e) {
      // The IOException is rethrown as a DeploymentException naming the file, not its full path.
      throw new DeploymentException("Could not read " + file.getName(), e);
    }
  }

  private String deploy(Supplier<String> deployment) {
    try {
      return call(deployment);
    } catch (ServiceUnavailableException e) {
      throw e;
    } catch (ToolingException e) {
      // Any other tooling error, such as the agent refusing the artifact, becomes a
      // DeploymentException with the same message.
      throw new DeploymentException(e.getMessage(), e);
    }
  }

  @Override
  public void disposeApplication(String appName) {
    run(() -> tooling().applications.applicationId(appName).delete(VERBOSE_ERRORS, readTimeout));
  }

  @Override
  public void disposeDomain(String domainName) {
    run(() -> tooling().domains.domainId(domainName).delete(VERBOSE_ERRORS, readTimeout));
  }

  @Override
  public ConnectionValidationResult testConnectionApplication(String application, String configId, long timeout) {
    // The caller's timeout replaces readTimeout for this call, narrowed to int.
    return toResult(call(() -> tooling().applications.applicationId(application).components.componentId(configId).connection
        .get(VERBOSE_ERRORS, (int) timeout)));
  }

  @Override
  public ConnectionValidationResult testConnectionDomain(String domain, String configId, long timeout) {
    return toResult(call(() -> tooling().domains.domainId(domain).components.componentId(configId).connection
        .get(VERBOSE_ERRORS, (int) timeout)));
  }

  /**
   * Tests a global element of a declaration without a deployed application: the agent builds a temporary artifact
   * from the given plug-ins and the declaration.
   */
  @Override
  public ConnectionValidationResult testConnection(List<BundleDescriptor> descriptors, ArtifactDeclaration declaration,
                                                   String globalElement, long timeout) {
    // Each bundle descriptor becomes a dependency with the same coordinates; no deployment
    // properties are sent.
    DeclarationSessionCreationRequest temporaryArtifact = new DeclarationSessionCreationRequest(descriptors.stream()
        .map(RestAgentToolingService::toDependency).collect(toList()), declaration, emptyMap());
    // Sent as a PUT to a component at the tooling root, not under an application or domain.
    return toResult(call(() -> tooling().components.componentId(globalElement).connection
        .put(temporaryArtifact, VERBOSE_ERRORS, (int) timeout)));
  }

  /**
   * Copies the five coordinates field by field; null fields stay null.
   */
  private static Dependency toDependency(BundleDescriptor descriptor) {
    Dependency dependency = new Dependency();
    dependency.setGroupId(descriptor.getGroupId());
    dependency.setArtifactId(descriptor.getArtifactId());
    dependency.setVersion(descriptor.getVersion());
    dependency.setClassifier(descriptor.getClassifier());
    dependency.setType(descriptor.getType());
    return dependency;
  }

  /**
   * Only a validation status of exactly true is success; false or null gives a failure carrying
   * the agent's message, error type and exception.
   */
  private static ConnectionValidationResult toResult(ConnectivityTestingResponse response) {
    // the API's own result: the studio reads it back with the API's classes only
    return Boolean.TRUE.equals(response.getValidationStatus()) ? ConnectionValidationResult.success()
        : ConnectionValidationResult.failure(response.getMessage(), response.getErrorType(), response.getException());
  }

  @Override
  public MetadataResult<MetadataKeysContainer> getMetadataKeysApplication(String application, String configId, long timeout) {
    return call(() -> tooling().applications.applicationId(application).components.componentId(configId).keys
        .get(VERBOSE_ERRORS, (int) timeout));
  }

  @Override
  public MetadataResult<MetadataKeysContainer> getMetadataKeysDomain(String domain, String configId, long timeout) {
    return call(() -> tooling().domains.domainId(domain).components.componentId(configId).keys.get(VERBOSE_ERRORS, (int) timeout));
  }

  /**
   * The agent's tooling API answers a component's metadata as resolved types, not as a component model: the operation's
   * model here holds its resolved output and output attributes types.
   */
  @Override
  public MetadataResult<ComponentMetadataDescriptor<OperationModel>> getOperationMetadata(String appName, String opName,
                                                                                         long timeout) {
    // The operation's name is used as the component id.
    MetadataResult<ComponentMetadataTypesDescriptor> types =
        call(() -> tooling().applications.applicationId(appName).components.componentId(opName).metadata
            .get(VERBOSE_ERRORS, (int) timeout));
    // Failures pass through unchanged, and no model is built.
    if (!types.isSuccess()) {
      return MetadataResult.failure(types.getFailures());
    }
    // An absent type gives a null output model rather than one with no type; a present type gets
    // an empty description and no model properties.
    Function<Optional<MetadataType>, OutputModel> output =
        type -> type.map(t -> new ImmutableOutputModel("", t, true, emptySet())).orElse(null);
    // Only the name, output and output attributes carry data; every other argument is an empty
    // string, an empty collection, null or a fixed flag.
    return MetadataResult.success(new ComponentMetadataDescriptor<>(new ImmutableOperationModel(
        opName, "", emptyList(), emptyList(), output.apply(types.get().getOutputMetadata()),
        output.apply(types.get().getOutputAttributesMetadata()), true, null, true, false, false, null, emptySet(), null, null,
        emptySet(), emptySet(), null)));
  }

  @Override
  public MetadataResult<ComponentMetadataDescriptor<SourceModel>> getSourceMetadata(String appName, String opName,
                                                                                   long timeout) {
    // Always thrown; no request is made.
    throw new UnsupportedOperationException("The agent's tooling API has no source model metadata");
  }

  @Override
  public SampleDataMessageModelResult getSampleDataApplication(String application, String location, long timeout) {
    // The location is used as the component id.
    return call(() -> tooling().applications.applicationId(application).components.componentId(location).sampleData
        .get(VERBOSE_ERRORS, (int) timeout));
  }

  @Override
  public void disposeApplicationMetadataCache(String application, String contextId) {
    // Unlike the deployment calls, no timeout is passed here.
    run(() -> tooling().applications.applicationId(application).cache.delete(contextId, VERBOSE_ERRORS));
  }

  @Override
  public void disposeDomainMetadataCache(String domain, String contextId) {
    run(() -> tooling().domains.domainId(domain).cache.delete(contextId, VERBOSE_ERRORS));
  }

  @Override
  public void enableMessageHistory(String appName) {
    // The message history resources are addressed by application name, not by id.
    run(() -> tooling().applications.applicationName(appName).messageHistory.put(VERBOSE_ERRORS));
  }

  @Override
  public void disableMessageHistory(String appName) {
    run(() -> tooling().applications.applicationName(appName).messageHistory.delete(VERBOSE_ERRORS));
  }

  @Override
  public List<AgentTrackingNotificationResponse> consumeMessageHistoryNotifications(String appName, int max) {
    // max is passed to the agent as the largest number of notifications to return.
    return call(() -> tooling().applications.applicationName(appName).messageHistory.get(max, VERBOSE_ERRORS));
  }

  @Override
  public PreviewResponse runDataWeaveApplication(String appName, PreviewRequest request) {
    // The preview request is posted as given, with readTimeout.
    return call(() -> tooling().applications.applicationId(appName).dataweave.execute.post(request, VERBOSE_ERRORS, readTimeout));
  }

  @Override
  public PreviewResponse runDataWeaveDomain(String domainName, PreviewRequest request) {
    return call(() -> tooling().domains.domainId(domainName).dataweave.execute.post(request, VERBOSE_ERRORS, readTimeout));
  }

  /**
   * Values of a value provider of a deployed application's component, found by its location.
   */
  @Override
  public ValueResult getValuesApplication(String appName, String location, String providerName) {
    // The provider name goes to the resource with readTimeout and, unlike most calls, without the
    // error flag.
    return call(() -> tooling().applications.applicationId(appName).components.componentId(location).valueProviders
        .get(providerName, readTimeout));
  }

  @Override
  public ValueResult getValuesDomain(String domainName, String location, String providerName) {
    return call(() -> tooling().domains.domainId(domainName).components.componentId(location).valueProviders
        .get(providerName, readTimeout));
  }

  @Override
  public String createDeclarationSession(DeclarationSessionCreationRequest creationRequest) {
    // The agent answers the new session's id, which the session calls below take.
    return call(() -> tooling().sessions.post(creationRequest, VERBOSE_ERRORS));
  }

  @Override
  public void disposeDeclarationSession(String sessionId) {
    // Deletes without the error flag or a timeout; an error the agent answers comes back through
    // run like any other.
    run(() -> tooling().sessions.sessionId(sessionId).delete());
  }

  @Override
  public ValueResult getValues(String sessionId, ParameterizedElementDeclaration element, String parameterName) {
    // The element and parameter name travel together in one request body.
    return call(() -> tooling().sessions.sessionId(sessionId).values.put(new ValuesRequest(element, parameterName), VERBOSE_ERRORS));
  }

  @Override
  public ValueResult getFieldValues(String sessionId, ParameterizedElementDeclaration element, String parameterName,
                                    String fieldName) {
    // Only a component declaration is sent; any other parameterized element goes as a null
    // component.
    ComponentElementDeclaration<?> component =
        element instanceof ComponentElementDeclaration ? (ComponentElementDeclaration<?>) element : null;
    return call(() -> tooling().sessions.sessionId(sessionId).fieldValues
        .put(new FieldValuesRequest(component, parameterName, fieldName), VERBOSE_ERRORS));
  }

  @Override
  public MetadataResult<MetadataKeysContainer> getComponentMetadataKeys(String sessionId, ComponentElementDeclaration element,
                                                                        boolean forceRefresh) {
    return call(() -> tooling().sessions.sessionId(sessionId).metadata.keys.put(element, forceRefresh, VERBOSE_ERRORS));
  }

  @Override
  public ConnectionValidationResult testConnection(String sessionId, String elementName) {
    // Converted the same way as the deployed-application connectivity tests.
    return toResult(call(() -> tooling().sessions.sessionId(sessionId).connection.get(elementName, VERBOSE_ERRORS)));
  }

  @Override
  public MetadataResult<ComponentMetadataTypesDescriptor> getComponentMetadata(String sessionId,
                                                                               ComponentElementDeclaration element,
                                                                               boolean forceRefresh) {
    return call(() -> tooling().sessions.sessionId(sessionId).metadata.put(element, forceRefresh, VERBOSE_ERRORS));
  }

  @Override
  public SampleDataMessageModelResult getSampleData(String sessionId, ComponentElementDeclaration element) {
    return call(() -> tooling().sessions.sessionId(sessionId).sampleData.put(element, VERBOSE_ERRORS));
  }

  /**
   * Checked on every use, so calls made before setToolingApiUrl fail with this message; it is
   * thrown inside call, which does not catch it.
   */
  private Tooling tooling() {
    if (tooling == null) {
      throw new IllegalStateException("The tooling API URL was not set");
    }
    return tooling;
  }

  private void run(Runnable call) {
    // Adapts the Runnable to call, which needs a value; the null is discarded.
    call(() -> {
      call.run();
      return null;
    });
  }

  /**
   * Runs a call to the agent: an error answer becomes a {@link ToolingException} with the agent's message, an agent
   * that cannot be reached a {@link ServiceUnavailableException}.
   */
  private <T> T call(Supplier<T> call) {
    try {
      return call.get();
    } catch (ToolingAgentHandlerException e) {
      throw new ToolingException(e.getMessage(), e);
    } catch (ProcessingException e) {
      throw new ServiceUnavailableException("The runtime's agent at " + toolingApiUrl + " cannot be reached", e);
    }
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "[toolingApiUrl=" + toolingApiUrl + ", muleVersion=" + muleVersion + "]";
  }
}
