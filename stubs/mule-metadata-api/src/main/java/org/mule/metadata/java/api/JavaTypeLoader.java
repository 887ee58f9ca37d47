// Stand-in for outside code: org.mule.metadata.java.api.JavaTypeLoader, with the members its callers use.
package org.mule.metadata.java.api;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.time.temporal.Temporal;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.mule.metadata.api.ClassTypeLoader;
import org.mule.metadata.api.TypeLoader;
import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.builder.ObjectTypeBuilder;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;

/**
 * Metadata types of Java classes: a bean becomes an object whose fields are its readable properties; strings,
 * numbers, booleans, dates, enumerations, collections and maps become the matching simple, array or open types.
 */
public class JavaTypeLoader implements ClassTypeLoader, TypeLoader {

  public static final MetadataFormat JAVA = MetadataFormat.JAVA;

  private final ClassLoader classLoader;

  public JavaTypeLoader(ClassLoader classLoader) {
    this.classLoader = classLoader;
  }

  @Override
  public MetadataType load(Class<?> type) {
    return load(type, new HashSet<>());
  }

  /** The type of the class of the given name, loaded through this loader's class loader; empty if none is found. */
  @Override
  public Optional<MetadataType> load(String className) {
    try {
      return Optional.of(load(Class.forName(className, false, classLoader)));
    } catch (ClassNotFoundException | LinkageError e) {
      return Optional.empty();
    }
  }

  private MetadataType load(Class<?> type, Set<Class<?>> visiting) {
    BaseTypeBuilder builder = new BaseTypeBuilder(JAVA);
    if (type == String.class || type == char.class || type == Character.class) {
      builder.stringType().id(type.getName());
    } else if (type == boolean.class || type == Boolean.class) {
      builder.booleanType().id(type.getName());
    } else if (type.isPrimitive() || Number.class.isAssignableFrom(type)) {
      builder.numberType().id(type.getName());
    } else if (Date.class.isAssignableFrom(type) || Calendar.class.isAssignableFrom(type)
        || Temporal.class.isAssignableFrom(type)) {
      builder.dateTimeType().id(type.getName());
    } else if (type.isEnum()) {
      Object[] constants = type.getEnumConstants();
      String[] names = new String[constants.length];
      for (int i = 0; i < constants.length; i++) {
        names[i] = ((Enum<?>) constants[i]).name();
      }
      builder.stringType().id(type.getName()).enumOf(names);
    } else if (type.isArray()) {
      builder.arrayType().of(load(type.getComponentType(), visiting));
    } else if (Collection.class.isAssignableFrom(type)) {
      builder.arrayType().of(new BaseTypeBuilder(JAVA).anyType());
    } else if (Map.class.isAssignableFrom(type) || type == Object.class || !visiting.add(type)) {
      // Maps, and classes already being loaded higher in the same call, come out here as a closed
      // object type with no fields, unlike the library's Java loader, which makes a map an open
      // object type.
      builder.objectType().id(type.getName());
    } else {
      ObjectTypeBuilder object = builder.objectType().id(type.getName());
      try {
        for (PropertyDescriptor property : Introspector.getBeanInfo(type, Object.class).getPropertyDescriptors()) {
          Method getter = property.getReadMethod();
          if (getter != null) {
            object.addField().key(property.getName()).value(load(getter.getReturnType(), visiting));
          }
        }
      } catch (IntrospectionException e) {
        throw new IllegalArgumentException("Cannot read the properties of " + type.getName(), e);
      }
      visiting.remove(type);
    }
    return builder.build();
  }
}
