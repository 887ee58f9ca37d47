// Stand-in for outside code: shared JSON handling of the extension API's result serializers.
package org.mule.runtime.extension.api.persistence;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.function.Supplier;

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

import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.impl.DefaultArrayType;

/**
 * A Gson that writes each value of the metadata model with its concrete class, so that a type declared as an
 * interface reads back as what was written.
 */
public final class JsonSupport {

  private static final String CLASS_PROPERTY = "@class";
  private static final String TAGGED_PACKAGE = "org.mule.metadata.";

  private JsonSupport() {}

  public static Gson gson(boolean prettyPrint) {
    GsonBuilder builder = new GsonBuilder().registerTypeAdapterFactory(new ClassTaggingFactory())
        .registerTypeAdapterFactory(new SupplierFactory());
    return prettyPrint ? builder.setPrettyPrinting().create() : builder.create();
  }

  /** A lazily supplied value (an array's item type) is written as the value it supplies, and read back as its supplier. */
  private static class SupplierFactory implements TypeAdapterFactory {

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
      if (type.getRawType() != Supplier.class || !(type.getType() instanceof ParameterizedType)) {
        return null;
      }
      Type supplied = ((ParameterizedType) type.getType()).getActualTypeArguments()[0];
      TypeAdapter<Object> values = (TypeAdapter<Object>) gson.getAdapter(TypeToken.get(supplied));
      return new TypeAdapter<T>() {

        @Override
        public void write(JsonWriter out, T value) throws IOException {
          values.write(out, value == null ? null : ((Supplier<?>) value).get());
        }

        @Override
        public T read(JsonReader in) throws IOException {
          Object value = values.read(in);
          return (T) (value instanceof MetadataType ? new DefaultArrayType.Known((MetadataType) value) : (Supplier<Object>) () -> value);
        }
      };
    }
  }

  private static class ClassTaggingFactory implements TypeAdapterFactory {

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
      if (!type.getRawType().getName().startsWith(TAGGED_PACKAGE) || type.getRawType().isEnum()) {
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
          JsonObject json = ((TypeAdapter<Object>) gson.getDelegateAdapter(self, TypeToken.get(value.getClass())))
              .toJsonTree(value).getAsJsonObject();
          JsonObject tagged = new JsonObject();
          tagged.addProperty(CLASS_PROPERTY, value.getClass().getName());
          json.entrySet().forEach(e -> tagged.add(e.getKey(), e.getValue()));
          gson.toJson(tagged, out);
        }

        @Override
        public T read(JsonReader in) throws IOException {
          JsonElement json = JsonParser.parseReader(in);
          if (json.isJsonNull()) {
            return null;
          }
          JsonObject object = json.getAsJsonObject();
          JsonElement className = object.remove(CLASS_PROPERTY);
          try {
            Class<?> concrete = className == null ? type.getRawType()
                : Class.forName(className.getAsString(), true, type.getRawType().getClassLoader());
            if (!type.getRawType().isAssignableFrom(concrete)) {
              throw new JsonParseException(concrete + " is not a " + type);
            }
            return (T) gson.getDelegateAdapter(self, TypeToken.get(concrete)).fromJsonTree(object);
          } catch (ClassNotFoundException e) {
            throw new JsonParseException(e);
          }
        }
      };
    }
  }
}
