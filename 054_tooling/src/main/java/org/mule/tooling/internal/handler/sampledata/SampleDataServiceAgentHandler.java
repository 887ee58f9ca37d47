/*
 * Answers sample data requests for a deployed application's component. handle passes each
 * transport request to RequestDispatcher, which matches it against getSampleData's annotations.
 * That method puts the trace id in the logging context, resolves the application and the component
 * location, asks the deployable artifact service for the sample data and returns it as JSON text
 * through ResponseHelper. A failure inside the sample data service still comes back with status
 * 200 as a failed result, while exceptions thrown around it give 404 or 500.
 */
package org.mule.tooling.internal.handler.sampledata;

import static java.util.Optional.ofNullable;
import static org.mule.tooling.internal.sampledata.SampleDataResultTransformer.toComponentSampleDataResult;

import java.util.NoSuchElementException;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import com.garletia.agent.exception.AgentEnableOperationException;
import com.garletia.agent.exception.NoSuchApplicationException;
import com.garletia.agent.handlers.ExternalMessageHandler;
import com.garletia.agent.services.ToolingService;
import com.garletia.agent.util.ResponseHelper;

import org.mule.runtime.api.component.location.Location;
import org.mule.tooling.api.serialization.Serializer;
import org.mule.tooling.api.serialization.SerializerFactory;
import org.mule.tooling.api.service.Configuration;
import org.mule.tooling.api.service.artifact.DeployableArtifactAgentService;
import org.mule.tooling.api.service.expression.RuntimeAgentService;
import org.mule.tooling.internal.handler.LoggingHandler;
import org.mule.tooling.internal.handler.RequestDispatcher;

/**
 * REST endpoint for the sample data of a deployed application's component:
 * GET /tooling/applications/{applicationId}/components/{componentPath}/sampledata. An unknown application or
 * component gives 404.
 */
@Singleton
@Named("org.mule.tooling.sampledata.handler")
@Path("/tooling")
public class SampleDataServiceAgentHandler implements ExternalMessageHandler, LoggingHandler {

  /**
   * Created here rather than injected, so answers always use the tooling API's JSON form with
   * class names on declarations.
   */
  private final Serializer serializer = SerializerFactory.jsonSerializer();

  @Inject
  private ToolingService toolingService;

  @Inject
  private DeployableArtifactAgentService deployableArtifactService;

  @Inject
  private RuntimeAgentService runtimeAgentService;

  @Inject
  private Configuration configuration;

  /**
   * Starts false and becomes true on the first enable call; no code here sets it back.
   */
  private final AtomicBoolean enabled = new AtomicBoolean();

  /**
   * Both not-found mappings are checked along the exception's cause chain, so a wrapped
   * NoSuchApplicationException still gives 404; any other exception gives 500.
   */
  private final ResponseHelper responseHelper = new ResponseHelper()
      .addErrorMapping(NoSuchApplicationException.class, Response.Status.NOT_FOUND)
      .addErrorMapping(NoSuchElementException.class, Response.Status.NOT_FOUND);

  /**
   * The handler serves as soon as the agent enables its handlers, whatever the flag says: sample data has no
   * switch of its own.
   */
  public void enable(boolean enable) throws AgentEnableOperationException {
    enabled.set(true);
  }

  public boolean isEnabled() {
    return enabled.get();
  }

  @Override
  public String getPath() {
    // The full template is the class @Path followed by the method @Path, the same text
    // RequestDispatcher matches against.
    return "/tooling/applications/{applicationId}/components/{componentPath}/sampledata";
  }

  @Override
  public com.garletia.agent.transport.Response handle(com.garletia.agent.transport.Request request) {
    // The transport response carries the JSON text with application/json, because ResponseHelper's
    // ok response sets no media type and the dispatcher falls back to @Produces.
    return RequestDispatcher.dispatch(this, request);
  }

  @GET
  @Path("/applications/{applicationId}/components/{componentPath}/sampledata")
  @Produces(MediaType.APPLICATION_JSON)
  public Response getSampleData(@HeaderParam(REQUEST_ID_HEADER_NAME) String requestIdHeader,
                                @PathParam("applicationId") String applicationId,
                                @PathParam("componentPath") String componentPath,
                                @QueryParam("verbose") boolean verboseErrors) {
    return withLoggingContext(ofNullable(requestIdHeader), () -> responseHelper.response(() -> {
      // componentPath arrives already decoded by the dispatcher, so a location holding slashes
      // must be sent with each slash as %2F.
      Location location = Location.builderFromStringRepresentation(componentPath).build();
      // The artifact service turns its own failures into a failed result instead of throwing, so
      // only an unknown application, an unparsable location or a failure in the transformation
      // reach the error mapping; the configured size limit goes to the transformer.
      return serializer.serialize(toComponentSampleDataResult(deployableArtifactService
          .getSampleData(toolingService.getDeployedApplication(applicationId), location), runtimeAgentService.getExpressionLanguage(),
                                                              configuration.getSampleDataMaxPayloadSize()));
    }, verboseErrors));
  }
}
