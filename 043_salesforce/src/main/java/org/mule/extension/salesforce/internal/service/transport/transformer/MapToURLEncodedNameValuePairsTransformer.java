/*
 * Turns a map into a single string of URL-encoded name=value pairs joined by '&', with both names
 * and values encoded as UTF-8. A null or empty map yields an empty string, and the pairs appear in
 * the map's own iteration order.
 */
package org.mule.extension.salesforce.internal.service.transport.transformer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.lang3.StringUtils;
import org.mule.runtime.extension.api.error.MuleErrors;
import org.mule.runtime.extension.api.exception.ModuleException;

/**
 * Transforms a Map of K/V objects into a String which contains name/value pairs (name=value) separated by an ampersand
 * character using URL encoding.
 */
public class MapToURLEncodedNameValuePairsTransformer implements Transformer<Map<String, Object>, String> {

  /**
   * {@inheritDoc}
   */
  @Override
  public String transform(Map<String, Object> element) {
    // A null or empty map never reaches the encoder and produces "" rather than an error.
    return element != null && !element.isEmpty() ? convertToUrlEncoded(element) : StringUtils.EMPTY;
  }

  private String convertToUrlEncoded(Map<String, Object> element) {
    final StringBuilder bodyBuilder = new StringBuilder();
    try {
      Iterator<Entry<String, Object>> elementIterator = element.entrySet().iterator();
      Entry<String, Object> entry = null;
      while (elementIterator.hasNext()) {
        entry = elementIterator.next();
        // URLEncoder escapes reserved characters and turns spaces into '+', so the key "first
        // name" becomes "first+name".
        bodyBuilder.append(URLEncoder.encode(entry.getKey(), StandardCharsets.UTF_8.displayName()));
        bodyBuilder.append("=");
        // A null value is encoded as an empty string, so {a=null} gives "a=".
        final String value = entry.getValue() != null ? entry.getValue().toString() : StringUtils.EMPTY;
        bodyBuilder.append(URLEncoder.encode(value, StandardCharsets.UTF_8.displayName()));
        // The separator goes only between pairs, so {a=1, b=2} gives "a=1&b=2" with no trailing
        // '&'.
        if (elementIterator.hasNext()) {
          bodyBuilder.append("&");
        }
      }
    } catch (UnsupportedEncodingException e) {
      // UTF-8 is always available in Java, but encoding by charset name declares this checked
      // exception, so it is wrapped as a transformation error.
      throw new ModuleException("Unable to transform map to url encoded input stream.", MuleErrors.TRANSFORMATION, e);
    }
    return bodyBuilder.toString();
  }
}
