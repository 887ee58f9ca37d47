/*
 * Deserializes a JSON string into an instance of the requested class with Gson, reporting
 * malformed JSON as a module error of type INVALID_RESPONSE.
 */
package org.mule.extension.salesforce.internal.mapper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import org.mule.extension.salesforce.internal.error.SalesforceErrorType;
import org.mule.runtime.extension.api.exception.ModuleException;

public class JSONObjectMapper {
  /**
   * The private constructor prevents instantiation, leaving only the static method.
   */
  private JSONObjectMapper() {

  }

    public static <T> T mapJsonToObject(String json, Class<T> responseType) {
    // A default Gson is built on each call, so no Gson state is shared between calls.
    Gson objectMapper = new GsonBuilder().create();
    try {
      T response = objectMapper.fromJson(json, responseType);
      return response;
    }
    catch (JsonSyntaxException e) {
      // The Gson syntax exception is kept as the cause, so the parse details stay reachable from
      // the ModuleException.
      throw new ModuleException("Unable to convert response to BulkJobState", SalesforceErrorType.INVALID_RESPONSE, e);
    }
  }

}
