/*
 * Turns a JSON array read from a stream into documentation descriptors using Gson, keeping only
 * usable ones. An empty stream, malformed JSON or a Gson read failure all become an IOException
 * with one fixed message, which the caller catches and logs. The filter keeps a descriptor only
 * when it has an id, a links list, and at least one link whose link value is non-null.
 */
package org.mule.tooling.contextual.documentation;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.mule.tooling.ui.modules.core.contextualhelp.DocumentationDescriptor;
import org.mule.tooling.ui.modules.core.contextualhelp.LinkDescriptor;

/**
 * Class used for reading the JSON files from the bundle and transform them to POJOS.
 */
public class DocumentationDescriptorDeserializer {

  private static final String READING_JSON_LINK_FILE_ERROR_MSG = "There was a problem while reading the file";

  private static Gson gson = new Gson();

  public List<DocumentationDescriptor> deserialize(InputStream inputStream) throws IOException {
    // A TypeToken keeps the element type at runtime, so Gson builds DocumentationDescriptor
    // objects instead of generic maps.
    Type DocumentationDescriptorType = new TypeToken<List<DocumentationDescriptor>>() {}.getType();
    // InputStreamReader without a charset decodes with the platform default.
    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

    try {
      List<DocumentationDescriptor> parsedJson = gson.fromJson(bufferedReader, DocumentationDescriptorType);
      // Gson returns null when the stream holds no JSON value.
      if (parsedJson == null) {
        throw new IOException(READING_JSON_LINK_FILE_ERROR_MSG);
      }

      return getOnlyValidDocumentDescriptor(parsedJson);

    } catch (JsonSyntaxException | JsonIOException e) {
      // Only the fixed message is kept; the Gson cause is not attached.
      throw new IOException(READING_JSON_LINK_FILE_ERROR_MSG);
    }
  }

  private List<DocumentationDescriptor> getOnlyValidDocumentDescriptor(List<DocumentationDescriptor> parsedJson) {
    return parsedJson.stream().filter(documentationDescriptor -> isValid(documentationDescriptor)).collect(Collectors.toList());
  }

  /**
   * Example: id "x" with links [{link: null}, {link: "u"}] passes, while id "x" with links []
   * fails.
   */
  private boolean isValid(DocumentationDescriptor documentationDescriptor) {
    List<LinkDescriptor> links = documentationDescriptor.getLinks();
    if (documentationDescriptor.getId() == null || links == null)
      return false;
    Optional<LinkDescriptor> anyLink = links.stream().filter(linkDescriptor -> linkDescriptor.getLink() != null).findAny();
    return anyLink.isPresent();
  }


}
