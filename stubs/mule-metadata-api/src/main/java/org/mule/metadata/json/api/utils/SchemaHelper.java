// Stand-in for outside code: org.mule.metadata.json.api.utils.SchemaHelper, with the members its callers use.
package org.mule.metadata.json.api.utils;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/** Helpers over JSON schema files. */
public final class SchemaHelper {

  private SchemaHelper() {
  }

  /**
   * The documents the schema refers to through "$ref", directly or through other local schemas,
   * each once and without fragment. References inside the same document ("#...") are not
   * dependencies; remote documents are listed, not read.
   */
  public static List<URI> getDependencies(File schema) throws IOException {
    URI root = schema.toURI().normalize();
    Set<URI> found = new LinkedHashSet<>();
    Set<URI> read = new LinkedHashSet<>();
    Deque<URI> pending = new ArrayDeque<>();
    pending.add(root);
    read.add(root);
    while (!pending.isEmpty()) {
      URI current = pending.poll();
      Object json;
      try {
        json = new JSONTokener(new String(Files.readAllBytes(Paths.get(current)), StandardCharsets.UTF_8)).nextValue();
      } catch (JSONException e) {
        throw new IOException("Not a JSON document: " + current, e);
      }
      List<String> references = new ArrayList<>();
      collectReferences(json, references);
      for (String reference : references) {
        if (reference.startsWith("#")) {
          continue;
        }
        URI resolved = current.resolve(reference);
        URI document = URI.create(resolved.toString().replaceFirst("#.*$", "")).normalize();
        if (!document.equals(root)) {
          found.add(document);
        }
        if ("file".equals(document.getScheme()) && new File(document).isFile() && read.add(document)) {
          pending.add(document);
        }
      }
    }
    return new ArrayList<>(found);
  }

  private static void collectReferences(Object node, List<String> references) {
    if (node instanceof JSONObject) {
      JSONObject object = (JSONObject) node;
      for (String key : object.keySet()) {
        Object value = object.get(key);
        if ("$ref".equals(key) && value instanceof String) {
          references.add((String) value);
        } else {
          collectReferences(value, references);
        }
      }
    } else if (node instanceof JSONArray) {
      for (Object item : (JSONArray) node) {
        collectReferences(item, references);
      }
    }
  }
}
