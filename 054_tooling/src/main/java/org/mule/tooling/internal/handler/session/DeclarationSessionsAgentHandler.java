/*
 * Serves the agent's declaration-session REST endpoints under /tooling/declaration-sessions. A
 * POST turns a JSON creation request into a session through DeclarationSessionAgentService and
 * returns the new id as plain text. The later requests name that id in the path to test a
 * connection, resolve values, field values, metadata and metadata keys, fetch sample data, or
 * delete the session. Each endpoint runs inside withLoggingContext keyed by the optional
 * X-B3-TraceId header. Malformed bodies yield 400 and unknown session ids yield 404, while
 * successful results are serialized inside the shared ResponseHelper. Agent transport requests
 * enter through handle and are passed to RequestDispatcher.
 */
package org.mule.tooling.internal.handler.session;

import static com.garletia.agent.domain.tooling.TestConnectionStatus.testConnectionResult;
import static java.util.Optional.ofNullable;
import static org.mule.tooling.internal.sampledata.SampleDataResultTransformer.toComponentSampleDataResult;

import com.google.inject.Inject;
import com.garletia.agent.exception.AgentEnableOperationException;
import com.garletia.agent.handlers.ExternalMessageHandler;
import com.garletia.agent.util.ResponseHelper;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import javax.inject.Named;
import javax.inject.Singleton;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.mule.runtime.app.declaration.api.ComponentElementDeclaration;
import org.mule.runtime.app.declaration.api.ParameterizedElementDeclaration;
import org.mule.runtime.extension.api.persistence.metadata.ComponentMetadataTypesDescriptorResultJsonSerializer;
import org.mule.runtime.extension.api.persistence.metadata.MetadataKeysResultJsonSerializer;
import org.mule.runtime.extension.api.persistence.value.ValueResultJsonSerializer;
import org.mule.runtime.module.repository.api.BundleNotFoundException;
import org.mule.runtime.module.tooling.api.ArtifactAgnosticServiceBuilder;
import org.mule.tooling.api.request.session.DeclarationSessionCreationRequest;
import org.mule.tooling.api.request.session.model.Dependency;
import org.mule.tooling.api.request.values.FieldValuesRequest;
import org.mule.tooling.api.request.values.ValuesRequest;
import org.mule.tooling.api.serialization.Serializer;
import org.mule.tooling.api.serialization.SerializerFactory;
import org.mule.tooling.api.service.Configuration;
import org.mule.tooling.api.service.expression.RuntimeAgentService;
import org.mule.tooling.api.service.session.DeclarationSessionAgentService;
import org.mule.tooling.api.service.session.DeclarationSessionContainer;
import org.mule.tooling.internal.handler.LoggingHandler;
import org.mule.tooling.internal.handler.RequestDispatcher;

@Singleton
@Named("org.mule.tooling.handler")
@Path("/tooling")
public class DeclarationSessionsAgentHandler implements ExternalMessageHandler, LoggingHandler {

  /**
   * Query flag that makes the metadata endpoints clear the session's cached metadata for the
   * component before answering.
   */
  private static final String IGNORE_CACHE_QUERY_PARAM = "ignoreCache";
  /**
   * Query flag passed to every ResponseHelper call except the not-found one, controlling how much
   * error detail a failure response carries.
   */
  private static final String VERBOSE_QUERY_PARAM = "verbose";
  /**
   * Shared path segment; the class-level "/tooling" plus this value gives the prefix of every
   * endpoint below.
   */
  private static final String BASE_SESSIONS_PATH = "/declaration-sessions";

  /**
   * JSON serializer used to read request bodies and to write the connection and sample-data
   * results; the other results use dedicated extension serializers.
   */
  private Serializer serializer = SerializerFactory.jsonSerializer();

  /**
   * Owns all sessions, and every endpoint except creation starts by looking its session up here by
   * the path id.
   */
  @Inject
  private DeclarationSessionAgentService declarationSessionService;

  /**
   * Provides the expression language that sample-data conversion needs.
   */
  @Inject
  private RuntimeAgentService runtimeAgentService;

  /**
   * Source of the maximum payload size applied when sample data is converted.
   */
  @Inject
  private Configuration configuration;

  /**
   * Starts false; an AtomicBoolean lets enable and isEnabled run on different threads and still
   * see the latest value.
   */
  private AtomicBoolean enabled = new AtomicBoolean();
  /**
   * Single helper shared by all endpoints, with BundleNotFoundException registered against
   * BAD_REQUEST.
   */
  private ResponseHelper responseHelper = new ResponseHelper()
      .addErrorMapping(BundleNotFoundException.class, Response.Status.BAD_REQUEST);

  /**
   * Only records the flag; no endpoint in this class reads it.
   */
  @Override
  public void enable(boolean enable) throws AgentEnableOperationException {
    this.enabled.set(enable);
  }

  @Override
  public boolean isEnabled() {
    return enabled.get();
  }

  /**
   * Concatenation yields "/tooling/declaration-sessions", the same prefix the JAX-RS annotations
   * build from the class path and BASE_SESSIONS_PATH.
   */
  @Override
  public String getPath() {
    return "/tooling" + BASE_SESSIONS_PATH;
  }

  /**
   * Hands the agent transport request and this handler to RequestDispatcher; the methods below
   * carry the JAX-RS verb, path and parameter annotations.
   */
  @Override
  public com.garletia.agent.transport.Response handle(com.garletia.agent.transport.Request request) {
    return RequestDispatcher.dispatch(this, request);
  }

  /**
   * POST to the base path; the response body is the new session id as plain text.
   */
  @POST
  @Path("/declaration-sessions")
  @Consumes(MediaType.APPLICATION_JSON)
  @Produces(MediaType.TEXT_PLAIN)
  public Response createSession(@HeaderParam("X-B3-TraceId") String requestIdHeader,
                                String declarationSessionCreationRequestString, @QueryParam(VERBOSE_QUERY_PARAM) boolean verboseErrors) {
    // ofNullable turns a missing trace header into an empty Optional, so requests without
    // X-B3-TraceId are still served.
    return withLoggingContext(ofNullable(requestIdHeader), () -> {
      try {
        // A malformed body throws here and lands in the catch below, so this endpoint reports it
        // as 500, while the PUT endpoints answer such bodies with 400.
        DeclarationSessionCreationRequest sessionCreationRequest =
            serializer.deserialize(declarationSessionCreationRequestString, DeclarationSessionCreationRequest.class);
        // Request dependencies are first converted to the runtime's Dependency type, and the
        // session properties become the deployment properties.
        DeclarationSessionContainer configService = declarationSessionService
            .createDeclarationSession(toMuleDependencies(sessionCreationRequest.getDependencies()),
                                      sessionCreationRequest.getArtifactDeclaration(),
                                      sessionCreationRequest.getSessionProperties());
        // The id supplier runs inside the helper, so the response is built from the container that
        // was just created.
        return responseHelper.response(configService::getId, verboseErrors);
      } catch (Exception e) {
        // Any failure during parsing or session creation becomes a 500 carrying the exception
        // message.
        return responseHelper.failure(Response.Status.INTERNAL_SERVER_ERROR, e.getMessage(), e, verboseErrors);
      }
    });
  }

  /**
   * Copies each request dependency field by field into a new runtime Dependency, keeping list
   * order. For example, two request dependencies, the first with one exclusion, yield two runtime
   * dependencies, and the first holds one Exclusion with the same groupId and artifactId. The list
   * and each dependency's exclusions list must be non-null, since stream() is called on both.
   */
  private List<ArtifactAgnosticServiceBuilder.Dependency> toMuleDependencies(List<Dependency> dependencies) {
    return dependencies.stream().map(d -> {
      ArtifactAgnosticServiceBuilder.Dependency dependency = new ArtifactAgnosticServiceBuilder.Dependency();
      dependency.setArtifactId(d.getArtifactId());
      dependency.setClassifier(d.getClassifier());
      // Exclusions carry only artifactId and groupId, so only those two fields are copied.
      dependency.setExclusions(d.getExclusions().stream().map(e -> {
        ArtifactAgnosticServiceBuilder.Exclusion exclusion = new ArtifactAgnosticServiceBuilder.Exclusion();
        exclusion.setArtifactId(e.getArtifactId());
        exclusion.setGroupId(e.getGroupId());
        return exclusion;
      }).collect(Collectors.toList()));
      dependency.setGroupId(d.getGroupId());
      dependency.setOptional(d.getOptional());
      dependency.setScope(d.getScope());
      dependency.setSystemPath(d.getSystemPath());
      dependency.setType(d.getType());
      dependency.setVersion(d.getVersion());
      return dependency;
    }).collect(Collectors.toList());
  }

  /**
   * Returns the service's boolean directly, without ResponseHelper, so this endpoint has no
   * verbose flag and no not-found response.
   */
  @DELETE
  @Path(BASE_SESSIONS_PATH + "/{sessionId}")
  public boolean deleteSession(@HeaderParam("X-B3-TraceId") String requestIdHeader,
                               @PathParam("sessionId") String sessionId) {
    return withLoggingContext(ofNullable(requestIdHeader), () -> declarationSessionService.deleteSession(sessionId));
  }

  /**
   * GET that runs testConnection for the named configuration in the session and serializes the
   * status as JSON; an unknown session id gives 404.
   */
  @GET
  @Path(BASE_SESSIONS_PATH + "/{sessionId}/connection")
  @Produces(MediaType.APPLICATION_JSON)
  public Response testConnection(@HeaderParam("X-B3-TraceId") String requestIdHeader,
                                 @PathParam("sessionId") String sessionId,
                                 @QueryParam("configName") String configName,
                                 @QueryParam(VERBOSE_QUERY_PARAM) boolean verboseErrors) {
    // The session call runs inside the helper's supplier, so only an existing session reaches
    // testConnection and its exceptions go through ResponseHelper.
    return withLoggingContext(ofNullable(requestIdHeader),
                              () -> declarationSessionService.getSession(sessionId)
                                  .map(sc -> responseHelper.response(() -> serializer.serialize(testConnectionResult(sc.getSession()
                                      .testConnection(configName),
                                                                                                                    true)),
                                                                     verboseErrors))
                                  .orElseGet(() -> sessionNotFoundResponse(sessionId)));
  }

  /**
   * Builds the shared 404 response with the id in the message; verbose is fixed to false whatever
   * the caller requested.
   */
  private Response sessionNotFoundResponse(String sessionId) {
    return responseHelper.failure(Response.Status.NOT_FOUND, String.format("No session found for id: '%s'", sessionId),
                                  new IllegalArgumentException("No session found"), false);
  }

  /**
   * PUT that resolves values for a parameterized element through a named provider. Three checks
   * run in order: a body that fails to parse gives 400, a request without a parameterized element
   * declaration gives 400, and an unknown session gives 404.
   */
  @PUT
  @Path(BASE_SESSIONS_PATH + "/{sessionId}/values")
  @Consumes(MediaType.APPLICATION_JSON)
  @Produces(MediaType.APPLICATION_JSON)
  public Response getValues(@HeaderParam("X-B3-TraceId") String requestIdHeader,
                            @PathParam("sessionId") String sessionId,
                            String valuesRequestString, @QueryParam(VERBOSE_QUERY_PARAM) boolean verboseErrors) {
    return withLoggingContext(ofNullable(requestIdHeader), () -> {
      ValuesRequest valuesRequest;
      try {
        valuesRequest = serializer.deserialize(valuesRequestString, ValuesRequest.class);
      } catch (Exception e) {
        return responseHelper.failure(Response.Status.BAD_REQUEST, "Body is not valid json", e,
                                      verboseErrors);
      }
      // This check runs before the session lookup, so an incomplete request is rejected with 400
      // even when the session id is also unknown.
      if (!valuesRequest.getParameterizedElementDeclaration().isPresent()) {
        return responseHelper.failure(Response.Status.BAD_REQUEST, "No parameterized element declaration found in request",
                                      new IllegalStateException("Invalid ValuesRequest"),
                                      verboseErrors);
      }
      // The Optional was proven present above, so get() succeeds, and the cast narrows it to the
      // type that getValues takes.
      return declarationSessionService.getSession(sessionId)
          .map(sc -> responseHelper
              .response(() -> new ValueResultJsonSerializer()
                  .serialize(sc.getSession()
                      .getValues((ParameterizedElementDeclaration) valuesRequest.getParameterizedElementDeclaration().get(),
                                 valuesRequest.getProviderName())),
                        verboseErrors))
          .orElseGet(() -> sessionNotFoundResponse(sessionId));
    });
  }

  /**
   * Same flow as getValues, but the component declaration is checked for null rather than
   * emptiness, and a target selector is also passed to pick the field.
   */
  @PUT
  @Path(BASE_SESSIONS_PATH + "/{sessionId}/fieldValues")
  @Consumes(MediaType.APPLICATION_JSON)
  @Produces(MediaType.APPLICATION_JSON)
  public Response getFieldValues(@HeaderParam("X-B3-TraceId") String requestIdHeader,
                                 @PathParam("sessionId") String sessionId,
                                 String valuesRequestString, @QueryParam(VERBOSE_QUERY_PARAM) boolean verboseErrors) {
    return withLoggingContext(ofNullable(requestIdHeader), () -> {
      FieldValuesRequest fieldValuesRequest;
      try {
        fieldValuesRequest = serializer.deserialize(valuesRequestString, FieldValuesRequest.class);
      } catch (Exception e) {
        return responseHelper.failure(Response.Status.BAD_REQUEST, "Body is not valid json", e, verboseErrors);
      }
      // Rejects with 400 before any session lookup when the body parsed but names no component
      // declaration.
      if (fieldValuesRequest.getComponentElementDeclaration() == null) {
        return responseHelper.failure(Response.Status.BAD_REQUEST, "No component element declaration found in request",
                                      new IllegalStateException("Invalid FieldValuesRequest"),
                                      verboseErrors);
      }
      return declarationSessionService.getSession(sessionId)
          .map(sc -> responseHelper
              .response(() -> new ValueResultJsonSerializer()
                  .serialize(sc.getSession()
                      .getFieldValues(fieldValuesRequest.getComponentElementDeclaration(),
                                      fieldValuesRequest.getProviderName(),
                                      fieldValuesRequest
                                          .getTargetSelector())),
                        verboseErrors))
          .orElseGet(() -> sessionNotFoundResponse(sessionId));
    });
  }

  /**
   * PUT that resolves the input and output metadata descriptors of a component declaration. A body
   * that fails to parse gives 400 and an unknown session gives 404.
   */
  @PUT
  @Path(BASE_SESSIONS_PATH + "/{sessionId}/component/metadata")
  @Consumes(MediaType.APPLICATION_JSON)
  @Produces(MediaType.APPLICATION_JSON)
  public Response componentMetadata(@HeaderParam("X-B3-TraceId") String requestIdHeader,
                                    @PathParam("sessionId") String sessionId,
                                    String componentElementDeclarationString,
                                    @QueryParam(IGNORE_CACHE_QUERY_PARAM) boolean ignoreCache,
                                    @QueryParam(VERBOSE_QUERY_PARAM) boolean verboseErrors) {
    return withLoggingContext(ofNullable(requestIdHeader), () -> {
      ComponentElementDeclaration componentElementDeclaration;
      try {
        componentElementDeclaration = serializer.deserialize(componentElementDeclarationString, ComponentElementDeclaration.class);
      } catch (Exception e) {
        return responseHelper.failure(Response.Status.BAD_REQUEST, "Body is not a valid json", e, verboseErrors);
      }
      return declarationSessionService.getSession(sessionId).map(sc -> {
        // Clearing must happen before resolveComponentMetadata runs in the supplier below,
        // otherwise the resolution could reuse the entries that ignoreCache asked to drop.
        if (ignoreCache) {
          sc.getSession().disposeMetadataCache(componentElementDeclaration);
        }
        return responseHelper
            .response(() -> getComponentMetadataTypesDescriptorResultJsonSerializer()
                .serialize(sc.getSession().resolveComponentMetadata(componentElementDeclaration)),
                      verboseErrors);
      }).orElseGet(() -> sessionNotFoundResponse(sessionId));
    });
  }

  /**
   * PUT that lists a component's metadata keys. It follows the same parse, lookup and optional
   * cache-clearing order as componentMetadata, with MetadataKeysResultJsonSerializer for the
   * output.
   */
  @PUT
  @Path(BASE_SESSIONS_PATH + "/{sessionId}/component/metadata/keys")
  @Consumes(MediaType.APPLICATION_JSON)
  @Produces(MediaType.APPLICATION_JSON)
  public Response metadataKeys(@HeaderParam("X-B3-TraceId") String requestIdHeader,
                               @PathParam("sessionId") String sessionId,
                               String componentElementDeclarationString,
                               @QueryParam(IGNORE_CACHE_QUERY_PARAM) boolean ignoreCache,
                               @QueryParam(VERBOSE_QUERY_PARAM) boolean verboseErrors) {
    return withLoggingContext(ofNullable(requestIdHeader), () -> {
      ComponentElementDeclaration componentElementDeclaration;
      try {
        componentElementDeclaration = serializer.deserialize(componentElementDeclarationString, ComponentElementDeclaration.class);
      } catch (Exception e) {
        return responseHelper.failure(Response.Status.BAD_REQUEST, "Body is not a valid json",
                                      e,
                                      verboseErrors);
      }
      return declarationSessionService.getSession(sessionId).map(sc -> {
        // Same ordering as in componentMetadata: the cache is cleared before getMetadataKeys runs
        // inside the supplier.
        if (ignoreCache) {
          sc.getSession().disposeMetadataCache(componentElementDeclaration);
        }
        return responseHelper
            .response(() -> new MetadataKeysResultJsonSerializer()
                .serialize(sc.getSession().getMetadataKeys(componentElementDeclaration)), verboseErrors);
      }).orElseGet(() -> sessionNotFoundResponse(sessionId));
    });
  }

  /**
   * PUT that fetches sample data for a component declaration; unlike the metadata endpoints it has
   * no ignoreCache flag.
   */
  @PUT
  @Path(BASE_SESSIONS_PATH + "/{sessionId}/component/sampledata")
  @Consumes(MediaType.APPLICATION_JSON)
  @Produces(MediaType.APPLICATION_JSON)
  public Response getSampleData(@HeaderParam("X-B3-TraceId") String requestIdHeader,
                                @PathParam("sessionId") String sessionId,
                                String componentElementDeclarationString,
                                @QueryParam(VERBOSE_QUERY_PARAM) boolean verboseErrors) {
    return withLoggingContext(ofNullable(requestIdHeader), () -> {
      ComponentElementDeclaration componentElementDeclaration;
      try {
        componentElementDeclaration = serializer.deserialize(componentElementDeclarationString, ComponentElementDeclaration.class);
      } catch (Exception e) {
        return responseHelper.failure(Response.Status.BAD_REQUEST,
                                      "Body is not a valid json",
                                      e,
                                      verboseErrors);
      }
      // The raw sample data is converted with the runtime expression language and the configured
      // maximum payload size, then written with the general JSON serializer.
      return declarationSessionService.getSession(sessionId).map(sc -> {
        return responseHelper
            .response(() -> serializer
                .serialize(toComponentSampleDataResult(sc
                    .getSession()
                    .getSampleData(componentElementDeclaration),
                                                       runtimeAgentService.getExpressionLanguage(),
                                                       configuration.getSampleDataMaxPayloadSize())),
                      verboseErrors);
      }).orElseGet(() -> sessionNotFoundResponse(sessionId));
    });
  }

  /**
   * Builds a new serializer on each call with fixed constructor flags, so every metadata response
   * is written with the same settings.
   */
  private ComponentMetadataTypesDescriptorResultJsonSerializer getComponentMetadataTypesDescriptorResultJsonSerializer() {
    return new ComponentMetadataTypesDescriptorResultJsonSerializer(false, true);
  }

}
