/*
 * Supplies the completion table for server and JRE properties: a map of typed fields and a single
 * nanoTime method. The base class uses these entries for prefix listing and builds the next
 * resolver from each entry's type name.
 */
package org.mule.tooling.ui.modules.core.autocomplete.mel;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.mule.tooling.core.mel.partitioner.EvaluatorExtensionConfiguration;
import org.mule.tooling.core.utils.IObjectRef;
import org.mule.tooling.ui.modules.core.autocomplete.analyzer.FieldDefinition;
import org.mule.tooling.ui.modules.core.autocomplete.analyzer.FunctionDefinition;

public class MuleServerFieldResolver extends MuleExpressionFieldResolver {

  private Map<String, FieldDefinition> fields = new HashMap<String, FieldDefinition>();
  /**
   * Both maps start empty and are filled by their getters on first use. Reading the fields
   * directly before a getter has run would find them empty.
   */
  private Map<String, FunctionDefinition> methods = new HashMap<>();

  public MuleServerFieldResolver(IObjectRef<EvaluatorExtensionConfiguration> configurationRef) {
    super(configurationRef);
  }

  @Override
  protected Map<String, FunctionDefinition> getMethodDefinitions() {
    // nanoTime takes no arguments and declares java.lang.Integer as its return type. Completing
    // after a nanoTime call therefore resolves members through a ClassInstanceFieldResolver for
    // java.lang.Integer.
    if (methods.isEmpty()) {
      methods.put("nanoTime",
                  new FunctionDefinition("nanoTime", new String[] {}, Integer.class.getName(),
                                         "Current system time in nanoseconds. Equivalent to System.nanoTime()."));

    }
    return methods;
  }

  @Override
  protected Map<String, FieldDefinition> getFieldDefinitions() {
    // Most entries are String-typed, but locale, timeZone, systemProperties and dateTime carry
    // other type names. For example, getFieldResolver for locale gives a
    // ClassInstanceFieldResolver for java.util.Locale instead of String. A prefix such as "os"
    // lists osName, osArch and osVersion, and "user" lists userName, userHome and userDir.
    if (fields.isEmpty()) {
      fields.put("fileSeparator",
                 new FieldDefinition("fileSeparator", "fileSeparator",
                                     "Character that separates components of a file path ( \"/\" on UNIX and \"\\\" on Windows)",
                                     String.class.getName()));
      fields.put("host", new FieldDefinition("host", "host", "Fully qualified domain name of the server", String.class.getName()));
      fields.put("ip", new FieldDefinition("ip", "ip", "The IP address of the server", String.class.getName()));
      fields.put("locale",
                 new FieldDefinition("locale", "locale",
                                     "Default locale of the JRE (can access server.locale.language and server.locale.country)",
                                     Locale.class.getName()));
      fields.put("javaVersion", new FieldDefinition("javaVersion", "javaVersion", "JRE version", String.class.getName()));
      fields.put("javaVendor", new FieldDefinition("javaVendor", "javaVendor", "JRE vendor name", String.class.getName()));
      fields.put("osName", new FieldDefinition("osName", "osName", "Operating system name", String.class.getName()));
      fields.put("osArch", new FieldDefinition("osArch", "osArch", "Operating system architecture", String.class.getName()));
      fields.put("osVersion", new FieldDefinition("osVersion", "osVersion", "Operating system version", String.class.getName()));
      fields.put("systemProperties",
                 new FieldDefinition("systemProperties", "systemProperties", "Map of Java system properties", Map.class.getName()));
      fields.put("timeZone", new FieldDefinition("timeZone", "timeZone", "Default TimeZone of the JRE", TimeZone.class.getName()));
      fields.put("tmpDir", new FieldDefinition("tmpDir", "tmpDir", "Temporary directory for use by the JRE", String.class.getName()));
      fields.put("userName", new FieldDefinition("userName", "userName", "OS User name", String.class.getName()));
      fields.put("userHome", new FieldDefinition("userHome", "userHome", "User OS home directory", String.class.getName()));
      fields.put("userDir", new FieldDefinition("userDir", "userDir", "User OS working directory", String.class.getName()));
      // The type is given as a literal class-name string rather than through a Class reference, so
      // this module needs no compile-time dependency on that class.
      fields.put("dateTime",
                 new FieldDefinition("dateTime", "dateTime", "Current system date and time in a DateTime object",
                                     "org.mule.runtime.core.internal.el.datetime.DateTime"));
    }

    return fields;
  }

}
