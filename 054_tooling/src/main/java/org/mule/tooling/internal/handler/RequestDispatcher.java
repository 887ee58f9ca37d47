/*
 * Routes an agent transport request to a handler by reflection. dispatch walks the handler's
 * public methods, keeps those whose HTTP verb annotation equals the request method ignoring case,
 * turns class path plus method path into a regular expression and stops at the first whole match.
 * invoke then builds the arguments from the request, calls the method and turns what it returns
 * into a transport response with code, content type and body text. A request that no method
 * matches gets 404 in plain text.
 */
package org.mule.tooling.internal.handler;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.HttpMethod;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

import com.garletia.agent.transport.Request;
import com.garletia.agent.transport.Response;

/**
 * Hands a request of the agent's transport to the resource method of a handler that its method and path name,
 * as the handler's JAX-RS annotations declare them: path, query and header parameters are bound by name and the
 * body goes to the one parameter without annotation.
 */
public final class RequestDispatcher {

  private static final Pattern TEMPLATE_PARAM = Pattern.compile("\\{([^}/]+)\\}");

  private RequestDispatcher() {}

  public static Response dispatch(Object handler, Request request) {
    String root = pathOf(handler.getClass().getAnnotation(Path.class));
    // Only public methods, inherited ones included, are seen; the first match answers, and
    // getMethods gives them in no particular order.
    for (Method method : handler.getClass().getMethods()) {
      String httpMethod = httpMethodOf(method);
      if (httpMethod == null || !httpMethod.equalsIgnoreCase(request.getMethod())) {
        continue;
      }
      String template = root + pathOf(method.getAnnotation(Path.class));
      List<String> names = new ArrayList<>();
      StringBuilder regex = new StringBuilder();
      Matcher param = TEMPLATE_PARAM.matcher(template);
      int end = 0;
      // Example: /tooling plus /applications/{applicationId}/components/{componentPath}/sampledata
      // gives quoted literal parts around two ([^/]+) groups, with names [applicationId,
      // componentPath] in group order.
      while (param.find()) {
        regex.append(Pattern.quote(template.substring(end, param.start()))).append("([^/]+)");
        names.add(param.group(1));
        end = param.end();
      }
      regex.append(Pattern.quote(template.substring(end)));
      // matches needs the whole resource to fit, so
      // /tooling/applications/a/components/flow%2F0/sampledata matches with groups a and flow%2F0,
      // while a bare slash inside a value does not match.
      Matcher matcher = Pattern.compile(regex.toString()).matcher(request.getResource());
      if (matcher.matches()) {
        return invoke(handler, method, request, names, matcher);
      }
    }
    return response(404, "text/plain", "No resource at " + request.getResource());
  }

  private static Response invoke(Object handler, Method method, Request request, List<String> names, Matcher matcher) {
    Parameter[] parameters = method.getParameters();
    Object[] args = new Object[parameters.length];
    for (int i = 0; i < parameters.length; i++) {
      Parameter parameter = parameters[i];
      String value;
      if (parameter.isAnnotationPresent(PathParam.class)) {
        // The group index is the name's position plus one, since group 0 is the whole match; UTF-8
        // decoding turns flow%2F0 into flow/0 and a plus sign into a space.
        value = URLDecoder.decode(matcher.group(names.indexOf(parameter.getAnnotation(PathParam.class).value()) + 1),
                                  StandardCharsets.UTF_8);
      } else if (parameter.isAnnotationPresent(QueryParam.class)) {
        value = request.getQueryParams().get(parameter.getAnnotation(QueryParam.class).value());
      } else if (parameter.isAnnotationPresent(HeaderParam.class)) {
        value = header(request.getHeaders(), parameter.getAnnotation(HeaderParam.class).value());
      } else {
        // Every parameter without one of the three annotations receives the body's text, or null
        // when there is no body.
        value = request.getBody() == null ? null : request.getBody().toString();
      }
      // A boolean parameter gets true only for the text true in any letter case, so an absent
      // query value becomes false; every other parameter receives the string itself.
      args[i] = parameter.getType() == boolean.class ? (Object) Boolean.parseBoolean(value) : value;
    }
    Object result;
    try {
      result = method.invoke(handler, args);
    } catch (InvocationTargetException e) {
      // An exception from the handler method becomes 500 with its message as plain text, the text
      // "null" when it has none.
      return response(500, "text/plain", String.valueOf(e.getCause().getMessage()));
    } catch (IllegalAccessException e) {
      throw new IllegalStateException(e);
    }
    if (result instanceof javax.ws.rs.core.Response) {
      javax.ws.rs.core.Response jaxrs = (javax.ws.rs.core.Response) result;
      // A JAX-RS response keeps its status and entity text, and falls back to the method's
      // produced type when it sets no media type.
      String type = jaxrs.getMediaType() != null ? jaxrs.getMediaType().toString() : producedType(method);
      return response(jaxrs.getStatus(), type, jaxrs.getEntity() == null ? null : jaxrs.getEntity().toString());
    }
    return response(200, producedType(method), String.valueOf(result));
  }

  private static String header(Map<String, String> headers, String name) {
    // Header names compare ignoring case; the first matching entry wins and an absent header gives
    // null.
    return headers.entrySet().stream().filter(e -> e.getKey().equalsIgnoreCase(name)).map(Map.Entry::getValue).findFirst()
        .orElse(null);
  }

  private static String producedType(Method method) {
    Produces produces = method.getAnnotation(Produces.class);
    // Takes the first @Produces type, and application/json when the annotation is absent or empty.
    return produces != null && produces.value().length > 0 ? produces.value()[0] : "application/json";
  }

  private static String httpMethodOf(Method method) {
    for (Annotation annotation : method.getAnnotations()) {
      // Verbs such as @GET carry @HttpMethod as a meta-annotation whose value is the verb name; a
      // method with none is not a resource.
      HttpMethod httpMethod = annotation.annotationType().getAnnotation(HttpMethod.class);
      if (httpMethod != null) {
        return httpMethod.value();
      }
    }
    return null;
  }

  private static String pathOf(Path path) {
    return path == null ? "" : path.value();
  }

  private static Response response(int code, String contentType, String body) {
    return new Response() {

      @Override
      public String getContentType() {
        return contentType;
      }

      @Override
      public <T> T getBody(Class<T> type) {
        // The body is held as text, so asking for a type String cannot be cast to throws
        // ClassCastException, unless the body is null.
        return type.cast(body);
      }

      @Override
      public int getCode() {
        return code;
      }
    };
  }
}
