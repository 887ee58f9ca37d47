/*
 * Collects the local files a JSON schema refers to, keeping only references whose URL protocol is
 * file and printing failures rather than throwing.
 */
package org.mule.tooling.mule.json.schemas;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.mule.metadata.json.api.utils.SchemaHelper;

public class JsonSchemaUtils {

  public static Set<File> getDependencies(File file) {
    Set<File> dependencies = new HashSet<>();
    try {
      List<URI> dependenciesFromSchema = SchemaHelper.getDependencies(file);
      for (URI jsonDependency : dependenciesFromSchema) {
        try {
          URL dependencyAsURL = jsonDependency.toURL();
          // Other protocols, such as http, are skipped; a URI that cannot become a URL is printed
          // and skipped, and the loop goes on.
          if ("file".equals(dependencyAsURL.getProtocol())) {
            dependencies.add(new File(jsonDependency));
          }
        } catch (MalformedURLException e) {
          e.printStackTrace();
        }
      }
      return dependencies;
    } catch (IOException e) {
      // If the schema cannot be read, nothing has been added yet, so an empty set is returned, not
      // null.
      e.printStackTrace();
    }
    return dependencies;
  }

}
