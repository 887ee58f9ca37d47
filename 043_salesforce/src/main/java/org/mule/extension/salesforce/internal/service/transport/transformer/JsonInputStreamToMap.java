/*
 * Reads the whole input stream into a string and parses it with Gson as a JSON object into a map
 * of names to values. A null parse result or a syntax error is reported as a SalesforceException
 * carrying the same message.
 */
package org.mule.extension.salesforce.internal.service.transport.transformer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.mule.extension.salesforce.internal.error.exception.service.SalesforceException;
import org.mule.runtime.core.api.util.IOUtils;

public class JsonInputStreamToMap implements Transformer<InputStream, Map<String, Object>> {

  /**
   * {@inheritDoc}
   */
  @Override
  public Map<String, Object> transform(InputStream element) {
    return processElement(element);
  }

  private Map<String, Object> processElement(InputStream element) {
    final Gson gson = new GsonBuilder().create();
    // The anonymous subclass keeps the generic type at runtime, so Gson builds a HashMap with
    // String keys.
    final TypeToken<HashMap<String, Object>> typeReference = new TypeToken<HashMap<String, Object>>() {};
    Map<String, Object> result;
    try {
      result = gson.fromJson(IOUtils.toString(element), typeReference.getType());
      // Gson returns null rather than throwing when the content is empty, so this check turns
      // empty input into the same error as malformed JSON.
      if (result == null) {
        throw new SalesforceException("Invalid content. The given input stream does not contain a valid JSON.");
      } else {
        return result;
      }
    } catch (JsonSyntaxException e) {
      throw new SalesforceException("Invalid content. The given input stream does not contain a valid JSON.", e);
    }
  }
}
