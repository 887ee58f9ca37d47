package com.garletia.agent.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import com.google.gson.JsonObject;

/**
 * Builds the answers of the agent's REST handlers: the supplier's value with 200, or an error body
 * ({@code errorType}, {@code errorMessage}, and with verbose errors the stack trace as {@code errorDetail}). An
 * exception thrown by the supplier is answered with the status mapped to its class, 500 otherwise.
 */
public class ResponseHelper {

  private final Map<Class<? extends Throwable>, Response.Status> errorMappings = new LinkedHashMap<>();

  public ResponseHelper addErrorMapping(Class<? extends Throwable> errorClass, Response.Status status) {
    errorMappings.put(errorClass, status);
    return this;
  }

  public Response response(Supplier<?> supplier, boolean verboseErrors) {
    Object entity;
    try {
      entity = supplier.get();
    } catch (Exception e) {
      return failure(statusOf(e), e.getMessage(), e, verboseErrors);
    }
    return Response.ok(entity).build();
  }

  public Response failure(Response.Status status, String message, Throwable cause, boolean verboseErrors) {
    JsonObject error = new JsonObject();
    error.addProperty("errorType", cause.getClass().getName());
    error.addProperty("errorMessage", message);
    if (verboseErrors) {
      StringWriter trace = new StringWriter();
      cause.printStackTrace(new PrintWriter(trace));
      error.addProperty("errorDetail", trace.toString());
    }
    return Response.status(status).type(MediaType.APPLICATION_JSON_TYPE).entity(error.toString()).build();
  }

  private Response.Status statusOf(Throwable e) {
    for (Throwable t = e; t != null; t = t.getCause()) {
      for (Map.Entry<Class<? extends Throwable>, Response.Status> mapping : errorMappings.entrySet()) {
        if (mapping.getKey().isInstance(t)) {
          return mapping.getValue();
        }
      }
    }
    return Response.Status.INTERNAL_SERVER_ERROR;
  }
}
