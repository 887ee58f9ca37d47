/*
 * Maps the plug-in's content type ids and file extensions onto supported kinds, with UNSUPPORTED
 * as the fallback for anything unmatched.
 */
package org.mule.alsp;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.content.IContentType;

public enum SupportedContentTypes {

  RAML(ALSPlugin.RAML_CONTENTTYPE_ID, "raml", "yaml", "yml"),
  YAML(ALSPlugin.YAML_CONTENTTYPE_ID, "raml", "yaml", "yml"),
  JSON(ALSPlugin.JSON_CONTENTTYPE_ID, "json"),
  /**
   * Has an empty id and no extensions; it is only ever returned as the fallback.
   */
  UNSUPPORTED("");
  

  private final String id;
  private final List<String> extensions;

  private SupportedContentTypes(String id, String ... extensions) {
    this.id = id;
    this.extensions = Arrays.asList(extensions);
  }
  
  public List<String> getExtensions() {
    return extensions;
  }

  public String getId() {
    return id;
  }

  public static SupportedContentTypes fromContentTypeId(String id) {
      // A switch on a String throws NullPointerException for a null id, so callers must pass a
      // non-null id.
      switch (id) {
        case ALSPlugin.RAML_CONTENTTYPE_ID:
          return RAML;
        case ALSPlugin.YAML_CONTENTTYPE_ID:
          return YAML;
        case ALSPlugin.JSON_CONTENTTYPE_ID:
          return JSON;
        default:
          return UNSUPPORTED;
      }
  }
  
  public static boolean isSupported(IContentType contentType) {
    if(contentType != null && (contentType.getId().equals(RAML.getId())
        || contentType.getId().equals(YAML.getId())
        || contentType.getId().equals(JSON.getId()))) {
      return true;
    }
    return false;
  }
  
  /**
   * Order matters because RAML and YAML share raml, yaml and yml. RAML is tested first, so yml
   * resolves to RAML and YAML is never returned here. Matching is case-sensitive.
   */
  public static SupportedContentTypes fromExtension(String extension) {
    if(JSON.getExtensions().contains(extension)) {
      return JSON;
    }
    if(RAML.getExtensions().contains(extension)) {
      return RAML;
    }
    if(YAML.getExtensions().contains(extension)) {
      return YAML;
    }
    return UNSUPPORTED;
  }
}
