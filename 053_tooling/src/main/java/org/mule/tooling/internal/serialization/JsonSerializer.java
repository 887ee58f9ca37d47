/*
 * Serializes through one Gson instance whose type adapter factory intercepts every type in the
 * declaration package. Writing lets Gson's reflective adapter build the object tree, then puts the
 * concrete class name under @class ahead of the other fields. Reading strips that property, loads
 * the named class and hands the rest to the adapter for that class. Types outside the package use
 * Gson's usual adapters, while their declaration-typed fields still pass through the factory.
 */
package org.mule.tooling.internal.serialization;

import java.io.IOException;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import org.mule.tooling.api.serialization.Serializer;

/**
 * JSON serializer of the tooling agent API. Declarations are polymorphic (a configuration, an operation, a list
 * value...), so every value of the declaration model is written with its concrete class, and read back as that
 * class whatever type the field or the caller declares.
 */
public class JsonSerializer implements Serializer {

  /**
   * Matched as a name prefix, so classes in subpackages count as declarations too.
   */
  private static final String DECLARATION_PACKAGE = "org.mule.runtime.app.declaration.api";
  private static final String CLASS_PROPERTY = "@class";

  private final Gson gson = new GsonBuilder().registerTypeAdapterFactory(new DeclarationTypeAdapterFactory()).create();

  @Override
  public String serialize(Object object) {
    return gson.toJson(object);
  }

  @Override
  public <T> T deserialize(String content, Class<T> type) {
    return gson.fromJson(content, type);
  }

  private static boolean isDeclaration(Class<?> type) {
    return type.getName().startsWith(DECLARATION_PACKAGE);
  }

  private static class DeclarationTypeAdapterFactory implements TypeAdapterFactory {

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
      // Returning null tells Gson this factory does not handle the type, so Gson asks the next
      // factory.
      if (!isDeclaration(type.getRawType())) {
        return null;
      }
      TypeAdapterFactory self = this;
      return new TypeAdapter<T>() {

        @Override
        public void write(JsonWriter out, T value) throws IOException {
          if (value == null) {
            out.nullValue();
            return;
          }
          // getDelegateAdapter skips this factory, so the concrete class is written by the adapter
          // Gson would otherwise choose without recursing back here; nested declaration fields
          // still come through this factory.
          TypeAdapter<Object> delegate = (TypeAdapter<Object>) gson.getDelegateAdapter(self, TypeToken.get(value.getClass()));
          JsonObject json = delegate.toJsonTree(value).getAsJsonObject();
          JsonObject typed = new JsonObject();
          typed.addProperty(CLASS_PROPERTY, value.getClass().getName());
          json.entrySet().forEach(e -> typed.add(e.getKey(), e.getValue()));
          gson.toJson(typed, out);
        }

        @Override
        public T read(JsonReader in) throws IOException {
          JsonElement json = JsonParser.parseReader(in);
          if (json.isJsonNull()) {
            return null;
          }
          JsonObject object = json.getAsJsonObject();
          // Removing the property keeps it out of the fields the delegate maps onto the object.
          JsonElement className = object.remove(CLASS_PROPERTY);
          if (className == null) {
            throw new JsonParseException("Missing " + CLASS_PROPERTY + " for " + type);
          }
          Class<?> concrete;
          try {
            // Loaded with the class loader of the expected type, so the concrete class must be
            // visible from the loader that holds the field's or caller's type.
            concrete = Class.forName(className.getAsString(), true, type.getRawType().getClassLoader());
          } catch (ClassNotFoundException e) {
            throw new JsonParseException(e);
          }
          // Rejects any named class outside the declaration package or not a subtype of the
          // expected type, so the text cannot make the reader build some other class.
          if (!isDeclaration(concrete) || !type.getRawType().isAssignableFrom(concrete)) {
            throw new JsonParseException(className.getAsString() + " is not a " + type);
          }
          return (T) gson.getDelegateAdapter(self, TypeToken.get(concrete)).fromJsonTree(object);
        }
      };
    }
  }
}
