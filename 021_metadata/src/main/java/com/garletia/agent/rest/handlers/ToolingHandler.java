/*
 * Serves the agent's tooling REST routes. handle strips the /tooling prefix, URL-decodes each path
 * segment, pulls the component and the value-provider name out of the segment list, then switches
 * on the HTTP method joined with the remaining segments to call one of the injected services. A
 * PUT on a collection goes instead through deploy, which accepts raw bytes or a JSON body. A
 * NoSuchApplicationException becomes a 404, an IllegalArgumentException a 400 and any other
 * runtime exception a 500, each sent as a JSON error with the exception's type and message. enable
 * and isEnabled share one AtomicBoolean.
 */
package com.garletia.agent.rest.handlers;

import com.garletia.agent.domain.tooling.dataweave.model.PreviewRequest;
import com.garletia.agent.exception.AgentEnableOperationException;
import com.garletia.agent.exception.NoSuchApplicationException;
import com.garletia.agent.handlers.ExternalMessageHandler;
import com.garletia.agent.handlers.ExternalResponse;
import com.garletia.agent.services.AgentMetadataService;
import com.garletia.agent.services.AgentValueProviderService;
import com.garletia.agent.services.DataWeaveService;
import com.garletia.agent.services.ToolingService;
import com.garletia.agent.services.tooling.MuleAgentConnectivityTestingService;
import com.garletia.agent.transport.Request;
import com.garletia.agent.transport.Response;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.mule.runtime.api.component.location.Location;
import org.mule.runtime.api.connection.ConnectionValidationResult;
import org.mule.runtime.api.meta.model.operation.OperationModel;
import org.mule.runtime.api.metadata.descriptor.ComponentMetadataDescriptor;
import org.mule.runtime.api.metadata.descriptor.ComponentMetadataTypesDescriptor;
import org.mule.runtime.api.metadata.resolving.MetadataResult;
import org.mule.runtime.extension.api.persistence.metadata.ComponentMetadataTypesDescriptorResultJsonSerializer;
import org.mule.runtime.extension.api.persistence.metadata.MetadataKeysResultJsonSerializer;
import org.mule.runtime.extension.api.persistence.value.ValueResultJsonSerializer;

/**
 * The tooling artifacts over the agent's REST layer, as the tooling client calls them under /tooling:
 * PUT /{applications|domains} deploys one (a JSON body with its content or location, or its bytes with the id in
 * the query), DELETE /{kind}/{id} disposes of it; on a deployed one, GET components/{component}/connection tests a
 * connection, GET components/{component}/keys gives the metadata keys, GET components/{component}/valueProviders/{name}
 * the values, DELETE cache/{configName} drops the metadata cache and POST dataweave/execute runs a script. The work
 * is the agent's tooling, connectivity testing, metadata, value provider and DataWeave services'.
 */
@Singleton
@Named("mule.agent.tooling.handler")
public class ToolingHandler implements ExternalMessageHandler {

  /**
   * Gson instances are thread-safe, so this one instance serves every request to the singleton.
   */
  private static final Gson GSON = new Gson();
  private static final String APPLICATIONS = "applications";
  private static final String DOMAINS = "domains";

  @Inject
  private ToolingService toolingService;

  @Inject
  private MuleAgentConnectivityTestingService connectivityTestingService;

  @Inject
  private AgentMetadataService metadataService;

  @Inject
  private AgentValueProviderService valueProviderService;

  @Inject
  private DataWeaveService dataWeaveService;

  /**
   * AtomicBoolean makes a value set by enable visible to isEnabled on any thread.
   */
  private final AtomicBoolean enabled = new AtomicBoolean();

  @Override
  public String getPath() {
    // handle removes exactly this many characters from the start of the resource, so the resource
    // must begin with this prefix.
    return "/tooling";
  }

  @Override
  public Response handle(Request request) {
    // Example: "/tooling/applications/a1/components/db-config/keys" loses the prefix and splits
    // into "", "applications", "a1", "components", "db-config" and "keys", and the empty segment
    // is dropped. Each segment is decoded only after the split, so an encoded slash (%2F) stays
    // inside its segment and a multi-part location can travel as one segment.
    List<String> path = Arrays.stream(request.getResource().substring(getPath().length()).split("/"))
        .filter(segment -> !segment.isEmpty()).map(segment -> URLDecoder.decode(segment, StandardCharsets.UTF_8))
        .collect(Collectors.toList());
    try {
      // A missing or unknown first segment is answered with a plain 404 instead of an exception.
      if (path.isEmpty() || !(path.get(0).equals(APPLICATIONS) || path.get(0).equals(DOMAINS))) {
        return notFound(request);
      }
      boolean application = path.get(0).equals(APPLICATIONS);
      // A bare collection path accepts only PUT, which deploys a new artifact.
      if (path.size() == 1) {
        return "PUT".equals(request.getMethod()) ? deploy(request, application) : notFound(request);
      }
      String id = path.get(1);
      // The segments are copied into an ArrayList because the next lines remove from this list.
      List<String> rest = new ArrayList<>(path.subList(2, path.size()));
      // a component's location, or the configuration whose metadata cache goes, follows its collection's name
      String component = rest.size() > 1 && List.of("components", "cache").contains(rest.get(0)) ? rest.remove(1) : null;
      // Example: the segments after the id, ["components", "db-config", "valueProviders",
      // "country"], lose "db-config" as the component, leaving a size of 3, so "country" becomes
      // the provider and ["components", "valueProviders"] remains. The provider is null when
      // nothing follows valueProviders.
      String provider = rest.size() == 3 && rest.get(1).equals("valueProviders") ? rest.remove(2) : null;
      // The key is the method, one space and the remaining segments joined by "/", for example
      // "GET components/keys".
      switch (request.getMethod() + " " + String.join("/", rest)) {
        // An empty remainder leaves a trailing space, so DELETE /applications/a1 gives "DELETE ".
        case "DELETE ":
          return ExternalResponse.text(200, application ? toolingService.disposeToolingApplication(id)
              : toolingService.disposeToolingDomain(id));
        // Reaching a components case needs a component segment. Without one, the segment after
        // "components" is taken as the component, the key no longer matches and the default 404
        // applies.
        case "GET components/connection":
          return ExternalResponse.json(200, connectionStatus(application
              ? connectivityTestingService.testConnection(toolingService.getDeployedApplication(id), component)
              : connectivityTestingService.testConnection(toolingService.getDeployedDomain(id), component)));
        case "GET components/keys":
          // A failed lookup is carried inside the serialized result, and the status stays 200.
          return json(new MetadataKeysResultJsonSerializer().serialize(application
              ? metadataService.getMetadataKeysApplication(id, location(component))
              : metadataService.getMetadataKeysDomain(id, location(component))));
        case "GET components/metadata":
          // Only applications have this route. A domain gets a 404 here.
          return application ? json(new ComponentMetadataTypesDescriptorResultJsonSerializer(false, true)
              .serialize(outputTypes(metadataService.getOperationMetadata(id, location(component))))) : notFound(request);
        case "GET components/valueProviders":
          return json(new ValueResultJsonSerializer().serialize(application
              ? valueProviderService.getValues(toolingService.getDeployedApplication(id), location(component), provider)
              : valueProviderService.getValues(toolingService.getDeployedDomain(id), location(component), provider)));
        // Example: /applications/a1/cache/db-config leaves the key "DELETE cache" with "db-config"
        // as the configuration name. The response echoes the artifact id.
        case "DELETE cache":
          if (application) {
            metadataService.disposeCacheApplication(id, component);
          } else {
            metadataService.disposeCacheDomain(id, component);
          }
          return ExternalResponse.text(200, id);
        case "POST dataweave/execute":
          PreviewRequest preview = GSON.fromJson(String.valueOf(request.getBody()), PreviewRequest.class);
          return ExternalResponse.json(200, application
              ? dataWeaveService.execute(toolingService.getDeployedApplication(id), preview)
              : dataWeaveService.execute(toolingService.getDeployedDomain(id), preview));
        default:
          return notFound(request);
      }
    } catch (NoSuchApplicationException e) {
      return error(404, e);
    } catch (IllegalArgumentException e) {
      // This also catches Base64 decoding errors from deploy, since Base64.Decoder.decode throws
      // IllegalArgumentException on malformed input. Gson parse errors and a non-object body are
      // other runtime exceptions and become 500s.
      return error(400, e);
    } catch (RuntimeException e) {
      return error(500, e);
    }
  }

  /**
   * Deploys the artifact in the body: JSON with its id, its "content" (Base64) or its location on this machine
   * ("appLocation" or "domainLocation"), an application's "domainName" and the deployment properties; or the
   * artifact's bytes, with "artifactId" and "domainName" in the query.
   */
  private Response deploy(Request request, boolean application) {
    String id;
    String domainName;
    byte[] content = null;
    File location = null;
    Optional<Map<String, String>> properties = Optional.empty();
    // A raw byte body takes the id and domain from the query, and either may be null. This form
    // carries no deployment properties.
    if (request.getBody() instanceof byte[]) {
      id = request.getQueryParams().get("artifactId");
      domainName = request.getQueryParams().get("domainName");
      content = (byte[]) request.getBody();
    } else {
      if (request.getBody() == null) {
        throw new IllegalArgumentException("No artifact to deploy in the request");
      }
      JsonObject body = JsonParser.parseString(request.getBody().toString()).getAsJsonObject();
      id = string(body, "id");
      domainName = string(body, "domainName");
      // When both content and a location are present, the content wins and the location is
      // ignored.
      if (string(body, "content") != null) {
        content = Base64.getDecoder().decode(string(body, "content"));
      } else if (string(body, application ? "appLocation" : "domainLocation") != null) {
        location = new File(string(body, application ? "appLocation" : "domainLocation"));
      } else {
        throw new IllegalArgumentException("Neither the content nor the location of the artifact is in the request");
      }
      // Deployment properties are read only when present as a JSON object. Otherwise they stay
      // empty and no error is raised.
      if (body.has("deploymentProperties") && body.get("deploymentProperties").isJsonObject()) {
        properties = Optional.of(GSON.fromJson(body.get("deploymentProperties"),
                                               new TypeToken<Map<String, String>>() {}.getType()));
      }
    }
    if (application) {
      // With no id given, the tooling service picks the id and returns it. With an id given, that
      // id is used and returned unchanged.
      if (id == null) {
        id = content != null ? toolingService.deployToolingApplication(content, domainName, properties)
            : toolingService.deployToolingApplication(location, domainName, properties);
      } else if (content != null) {
        toolingService.deployToolingApplication(id, content, domainName, properties);
      } else {
        toolingService.deployToolingApplication(id, location, domainName, properties);
      }
    } else if (id == null) {
      id = content != null ? toolingService.deployToolingDomain(content, properties)
          : toolingService.deployToolingDomain(location, properties);
    } else if (content != null) {
      toolingService.deployToolingDomain(id, content, properties);
    } else {
      toolingService.deployToolingDomain(id, location, properties);
    }
    // The response key names the kind, for example {"applicationId": "a1"}.
    return ExternalResponse.json(200, Map.of(application ? "applicationId" : "domainId", id));
  }

  private static Map<String, Object> connectionStatus(ConnectionValidationResult result) {
    // LinkedHashMap keeps the keys in insertion order: validationStatus, message, then exception.
    Map<String, Object> status = new LinkedHashMap<>();
    status.put("validationStatus", result.isValid());
    status.put("message", result.getMessage());
    // The exception key is added only when the result carries an exception, and its value is the
    // full stack trace as text.
    if (result.getException() != null) {
      StringWriter trace = new StringWriter();
      result.getException().printStackTrace(new PrintWriter(trace));
      status.put("exception", trace.toString());
    }
    return status;
  }

  // an operation's resolved output types, as the tooling API answers a component's metadata
  private static MetadataResult<ComponentMetadataTypesDescriptor> outputTypes(
      MetadataResult<ComponentMetadataDescriptor<OperationModel>> result) {
    if (!result.isSuccess()) {
      // A failure is passed on with the same failures under the new result type.
      return MetadataResult.failure(result.getFailures());
    }
    OperationModel model = result.get().getModel();
    // No input types are reported, so an empty map is passed. The attributes type is null when the
    // operation declares no output attributes.
    return MetadataResult.success(new ComponentMetadataTypesDescriptor(new LinkedHashMap<>(), model.getOutput().getType(),
        model.getOutputAttributes() == null ? null : model.getOutputAttributes().getType()));
  }

  private static Location location(String location) {
    return Location.builderFromStringRepresentation(location).build();
  }

  private static String string(JsonObject json, String name) {
    JsonElement value = json.get(name);
    // A missing key and a JSON null both give null, so callers test only for null.
    return value == null || value.isJsonNull() ? null : value.getAsString();
  }

  private static Response json(String body) {
    return new ExternalResponse(200, "application/json", body);
  }

  private static Response notFound(Request request) {
    return ExternalResponse.text(404, "No resource at " + request.getMethod() + " " + request.getResource());
  }

  /**
   * The error as the tooling client reads it: its type and message.
   */
  private static Response error(int code, Exception e) {
    Map<String, String> error = new LinkedHashMap<>();
    error.put("errorType", e.getClass().getSimpleName());
    // String.valueOf turns a null message into the text "null".
    error.put("errorMessage", String.valueOf(e.getMessage()));
    return ExternalResponse.json(code, error);
  }

  @Override
  public void enable(boolean enable) throws AgentEnableOperationException {
    enabled.set(enable);
  }

  @Override
  public boolean isEnabled() {
    return enabled.get();
  }
}
