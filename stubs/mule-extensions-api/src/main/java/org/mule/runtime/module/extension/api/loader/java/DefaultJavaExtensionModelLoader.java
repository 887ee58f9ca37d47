// Stand-in for outside code: the runtime's loader of extensions written with the Java SDK (only what the tooling client calls).
package org.mule.runtime.module.extension.api.loader.java;

import static java.util.Collections.emptyList;
import static java.util.Collections.emptySet;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Parameter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.mule.metadata.java.api.JavaTypeLoader;
import org.mule.runtime.api.meta.ExpressionSupport;
import org.mule.runtime.api.meta.model.ComponentVisibility;
import org.mule.runtime.api.meta.model.ExtensionModel;
import org.mule.runtime.api.meta.model.XmlDslModel;
import org.mule.runtime.api.meta.model.operation.ExecutionType;
import org.mule.runtime.api.meta.model.operation.OperationModel;
import org.mule.runtime.api.meta.model.parameter.ParameterGroupModel;
import org.mule.runtime.api.meta.model.parameter.ParameterModel;
import org.mule.runtime.api.meta.model.parameter.ParameterRole;
import org.mule.runtime.extension.api.annotation.Extension;
import org.mule.runtime.extension.api.annotation.Operations;
import org.mule.runtime.extension.api.annotation.dsl.xml.Xml;
import org.mule.runtime.extension.api.annotation.param.Config;
import org.mule.runtime.extension.api.annotation.param.Connection;
import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.loader.ExtensionModelLoader;
import org.mule.runtime.extension.api.model.ImmutableExtensionModel;
import org.mule.runtime.extension.api.model.ImmutableOutputModel;
import org.mule.runtime.extension.api.model.operation.ImmutableOperationModel;
import org.mule.runtime.extension.api.model.parameter.ImmutableParameterGroupModel;
import org.mule.runtime.extension.api.model.parameter.ImmutableParameterModel;

/**
 * Models the extension class that the attribute "type" names: its {@link Extension} (name, vendor, category), its
 * {@link Xml} prefix and namespace (else the hyphenated name), and one operation a public method of its
 * {@link Operations} classes, whose parameters (all but the config and connection) form the general group.
 */
public class DefaultJavaExtensionModelLoader implements ExtensionModelLoader {

  public static final String JAVA_LOADER_ID = "java";
  public static final String TYPE_PROPERTY_NAME = "type";
  public static final String VERSION = "version";
  private static final String NAMESPACE_BASE = "http://www.garletia.org/schema/mule/";

  @Override
  public String getId() {
    return JAVA_LOADER_ID;
  }

  /**
   * Unlike the runtime's Java loader, which also models the extension's configurations, connection
   * providers and sources, this stub models only operations, placed straight on the extension, and
   * leaves every other component list empty.
   */
  @Override
  public ExtensionModel loadExtensionModel(ClassLoader pluginClassLoader, Map<String, Object> attributes) {
    Object type = attributes.get(TYPE_PROPERTY_NAME);
    if (type == null) {
      throw new IllegalArgumentException("The attribute '" + TYPE_PROPERTY_NAME + "' naming the extension class is missing");
    }
    Class<?> extensionType;
    try {
      extensionType = Class.forName(type.toString(), true, pluginClassLoader);
    } catch (ClassNotFoundException e) {
      throw new IllegalArgumentException("No extension class " + type, e);
    }
    Extension extension = extensionType.getAnnotation(Extension.class);
    if (extension == null) {
      throw new IllegalArgumentException(type + " is not an extension: it has no @Extension annotation");
    }
    String version = attributes.containsKey(VERSION) ? attributes.get(VERSION).toString() : null;
    JavaTypeLoader typeLoader = new JavaTypeLoader(pluginClassLoader);
    List<OperationModel> operations = new ArrayList<>();
    Operations operationClasses = extensionType.getAnnotation(Operations.class);
    if (operationClasses != null) {
      for (Class<?> operationClass : operationClasses.value()) {
        Arrays.stream(operationClass.getDeclaredMethods())
            .filter(method -> Modifier.isPublic(method.getModifiers()) && !Modifier.isStatic(method.getModifiers()))
            .sorted(Comparator.comparing(Method::getName))
            .forEach(method -> operations.add(operation(method, typeLoader)));
      }
    }
    return new ImmutableExtensionModel(extension.name(), "", version, extension.vendor(), extension.category(), emptyList(),
                                       operations, emptyList(), emptyList(), emptyList(), emptyList(), null,
                                       xmlDslModel(extensionType, extension, version), emptySet(), emptySet(), emptySet(),
                                       emptySet(), emptySet(), emptySet(), emptySet(), emptySet(), emptySet(), emptySet(),
                                       null);
  }

  private static XmlDslModel xmlDslModel(Class<?> extensionType, Extension extension, String version) {
    Xml xml = extensionType.getAnnotation(Xml.class);
    String prefix = xml != null && !xml.prefix().isEmpty() ? xml.prefix() : hyphenated(extension.name());
    String namespace = xml != null && !xml.namespace().isEmpty() ? xml.namespace() : NAMESPACE_BASE + prefix;
    return XmlDslModel.builder().setPrefix(prefix).setNamespace(namespace).setSchemaVersion(version)
        .setSchemaLocation(namespace + "/current/mule-" + prefix + ".xsd").setXsdFileName("mule-" + prefix + ".xsd").build();
  }

  private static OperationModel operation(Method method, JavaTypeLoader typeLoader) {
    List<ParameterModel> parameters = new ArrayList<>();
    for (Parameter parameter : method.getParameters()) {
      // Each remaining argument becomes one flat parameter here, whereas the runtime's loader
      // expands an argument marked @ParameterGroup into a group of its own.
      if (parameter.isAnnotationPresent(Config.class) || parameter.isAnnotationPresent(Connection.class)) {
        continue;
      }
      Optional optional = parameter.getAnnotation(Optional.class);
      Object defaultValue = optional != null && !optional.defaultValue().isEmpty() ? optional.defaultValue() : null;
      parameters.add(new ImmutableParameterModel(parameter.getName(), "", typeLoader.load(parameter.getType()), false,
                                                 optional == null, false, false, ExpressionSupport.SUPPORTED, defaultValue,
                                                 ParameterRole.BEHAVIOUR, null, null, null, null, emptyList(), emptySet(),
                                                 null));
    }
    List<ParameterGroupModel> groups = new ArrayList<>();
    groups.add(new ImmutableParameterGroupModel(ParameterGroupModel.DEFAULT_GROUP_NAME, "", parameters, emptyList(), false,
                                                null, null, emptySet()));
    // A method returning Result<T, A> gets Result itself as output and Void as attributes here,
    // whereas the runtime's loader takes T as the output type and A as the attributes type.
    boolean connected = Arrays.stream(method.getParameters()).anyMatch(p -> p.isAnnotationPresent(Connection.class));
    // Every operation is BLOCKING in this stub, whereas the runtime's loader by default makes only
    // operations that take a connection BLOCKING and the others CPU_LITE.
    return new ImmutableOperationModel(method.getName(), "", groups, emptyList(),
                                       new ImmutableOutputModel("", typeLoader.load(method.getReturnType()), false, emptySet()),
                                       new ImmutableOutputModel("", typeLoader.load(Void.class), false, emptySet()), true,
                                       ExecutionType.BLOCKING, connected, false, false, null, emptySet(), null,
                                       ComponentVisibility.PUBLIC, emptySet(), emptySet(), null);
  }

  private static String hyphenated(String name) {
    return name.trim().replaceAll("([a-z0-9])([A-Z])", "$1-$2").replaceAll("[\\s_]+", "-").toLowerCase();
  }
}
