package com.garletia.agent.configuration;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.Properties;

import org.yaml.snakeyaml.Yaml;

/**
 * Sets the {@link Configurable} fields of the agent's components, then runs their {@link PostConfigure}
 * methods. A field takes, in this order: the value configured under "component.field" (the component
 * being its {@code @Named} name, or else its class's simple name), the result of its default method,
 * or its default value. Text is read as the field's type: a number, a boolean, an enum name, else JSON.
 */
public class AgentConfigurer {

  /**
   * The file in the agent's configuration folder that holds configured values: YAML whose sections
   * (transports, services...) map a component's name to its fields' values.
   */
  public static final String CONFIGURATION_FILE = "mule-agent.yml";
  public static final String CONFIGURATION_FOLDER_PROPERTY = "mule.agent.configuration.folder";

  private final Gson gson = new Gson();
  private final Properties configured;

  public AgentConfigurer(Properties configured) {
    this.configured = configured;
  }

  /**
   * The values of the configuration file (when the folder has one), each as "component.field",
   * overridden by system properties of the same name.
   */
  public static AgentConfigurer fromEnvironment() throws IOException {
    Properties properties = new Properties();
    String folder = System.getProperty(CONFIGURATION_FOLDER_PROPERTY);
    if (folder != null) {
      File file = new File(folder, CONFIGURATION_FILE);
      if (file.isFile()) {
        try (InputStream in = Files.newInputStream(file.toPath())) {
          Map<?, ?> sections = new Yaml().load(in);
          if (sections != null) {
            sections.values().stream().filter(Map.class::isInstance)
                .forEach(section -> ((Map<?, ?>) section).forEach((component, fields) -> {
                  if (fields instanceof Map) {
                    ((Map<?, ?>) fields).forEach((field, value) -> properties.setProperty(component + "." + field,
                        value instanceof String ? (String) value : new Gson().toJson(value)));
                  }
                }));
          }
        }
      }
    }
    properties.putAll(System.getProperties());
    return new AgentConfigurer(properties);
  }

  public static String componentName(Class<?> type) {
    javax.inject.Named named = type.getAnnotation(javax.inject.Named.class);
    if (named != null) {
      return named.value();
    }
    com.google.inject.name.Named guiceNamed = type.getAnnotation(com.google.inject.name.Named.class);
    return guiceNamed != null ? guiceNamed.value() : type.getSimpleName();
  }

  public static boolean isConfigurable(Class<?> type) {
    for (Class<?> t = type; t != null && t != Object.class; t = t.getSuperclass()) {
      for (Field field : t.getDeclaredFields()) {
        if (field.isAnnotationPresent(Configurable.class)) {
          return true;
        }
      }
      for (Method method : t.getDeclaredMethods()) {
        if (method.isAnnotationPresent(PostConfigure.class)) {
          return true;
        }
      }
    }
    return false;
  }

  public void configure(Object component) {
    String name = componentName(component.getClass());
    Deque<Class<?>> hierarchy = new ArrayDeque<>();
    for (Class<?> t = component.getClass(); t != null && t != Object.class; t = t.getSuperclass()) {
      hierarchy.push(t);
    }
    try {
      for (Class<?> type : hierarchy) {
        for (Field field : type.getDeclaredFields()) {
          Configurable configurable = field.getAnnotation(Configurable.class);
          if (configurable != null) {
            configureField(component, name, field, configurable);
          }
        }
      }
      for (Class<?> type : hierarchy) {
        for (Method method : type.getDeclaredMethods()) {
          if (method.isAnnotationPresent(PostConfigure.class)) {
            method.setAccessible(true);
            method.invoke(component);
          }
        }
      }
    } catch (IllegalAccessException | NoSuchMethodException e) {
      throw new IllegalStateException("Cannot configure " + name, e);
    } catch (InvocationTargetException e) {
      throw new IllegalStateException("Configuring " + name + " failed: " + e.getCause().getMessage(), e.getCause());
    }
  }

  private void configureField(Object component, String name, Field field, Configurable configurable)
      throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
    String text = configured.getProperty(name + "." + field.getName());
    Object value;
    if (text != null) {
      value = convert(text, field.getGenericType());
    } else if (!configurable.method().isEmpty()) {
      Method defaultMethod = component.getClass().getMethod(configurable.method());
      defaultMethod.setAccessible(true);
      value = defaultMethod.invoke(component);
    } else if (!configurable.value().isEmpty()) {
      value = convert(configurable.value(), field.getGenericType());
    } else {
      return;
    }
    field.setAccessible(true);
    field.set(component, value);
  }

  Object convert(String text, Type type) {
    Class<?> raw = TypeToken.get(type).getRawType();
    if (raw == String.class) {
      return text;
    }
    if (raw.isEnum()) {
      return enumValue(raw, text.trim());
    }
    return gson.fromJson(text, type);
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private static Object enumValue(Class type, String name) {
    return Enum.valueOf(type, name);
  }
}
