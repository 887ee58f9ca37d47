/*
 * Base scheduler model whose identity (name, flow, type) is kept apart from its settings,
 * serialized by a Gson adapter factory bound through @JsonAdapter. On write, subclass instances go
 * to their own class's adapter so their extra fields appear; on read, the JSON is parsed into a
 * tree and its type field decides whether a FixedFrequencyScheduler, a CronScheduler or a plain
 * Scheduler is built.
 */
package com.garletia.agent.domain.scheduler;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Objects;

/**
 * A scheduler source of an application's flow, as the agent reports and configures it. Two schedulers
 * are equal when name, flow and type match; {@link #hasSameConfiguration} compares the settings.
 * Enabled null keeps the source's current state. Read from configuration, a scheduler is of the kind
 * its type names.
 */
@JsonAdapter(Scheduler.ByType.class)
public class Scheduler {

  private String name;
  private String flowName;
  private SchedulerType type;
  private Boolean enabled;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getFlowName() {
    return flowName;
  }

  public void setFlowName(String flowName) {
    this.flowName = flowName;
  }

  public SchedulerType getType() {
    return type;
  }

  public void setType(SchedulerType type) {
    this.type = type;
  }

  public Boolean getEnabled() {
    return enabled;
  }

  public void setEnabled(Boolean enabled) {
    this.enabled = enabled;
  }

  @Override
  public boolean equals(Object o) {
    // Requires the exact class, so a subclass instance never equals a plain Scheduler with the
    // same three fields.
    if (o == null || o.getClass() != getClass()) {
      return false;
    }
    Scheduler other = (Scheduler) o;
    return Objects.equals(name, other.name) && Objects.equals(flowName, other.flowName) && type == other.type;
  }

  @Override
  public int hashCode() {
    // Uses the same fields as equals, which keeps equal schedulers in the same hash bucket.
    return Objects.hash(name, flowName, type);
  }

  /**
   * Whether the other scheduler's settings (enabled and those of its kind) match these.
   */
  public boolean hasSameConfiguration(Scheduler other) {
    return other != null && other.getClass() == getClass() && Objects.equals(enabled, other.enabled);
  }

  static class ByType implements TypeAdapterFactory {

    @Override
    @SuppressWarnings("unchecked")
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
      // Only the exact Scheduler type is handled; for any other type, null tells Gson to try its
      // other factories.
      if (type.getRawType() != Scheduler.class) {
        return null;
      }
      // getDelegateAdapter skips this factory, so the plain adapter maps Scheduler's own fields
      // instead of coming back here.
      TypeAdapter<Scheduler> plain = gson.getDelegateAdapter(this, TypeToken.get(Scheduler.class));
      TypeAdapter<JsonElement> tree = gson.getAdapter(JsonElement.class);
      return (TypeAdapter<T>) new TypeAdapter<Scheduler>() {

        @Override
        public void write(JsonWriter out, Scheduler value) throws IOException {
          // A null value or a plain Scheduler goes to the plain adapter.
          boolean kind = value != null && value.getClass() != Scheduler.class;
          ((TypeAdapter<Scheduler>) (kind ? gson.getAdapter(value.getClass()) : plain)).write(out, value);
        }

        @Override
        public Scheduler read(JsonReader in) throws IOException {
          JsonElement json = tree.read(in);
          // Example: {"type":"CronScheduler","expression":"..."} gives kind CronScheduler and a
          // CronScheduler result; JSON null, or an object without type, leaves kind null.
          JsonElement kind = json.isJsonObject() ? json.getAsJsonObject().get("type") : null;
          if (kind != null && SchedulerType.FixedFrequencyScheduler.name().equals(kind.getAsString())) {
            return gson.getAdapter(FixedFrequencyScheduler.class).fromJsonTree(json);
          }
          if (kind != null && SchedulerType.CronScheduler.name().equals(kind.getAsString())) {
            return gson.getAdapter(CronScheduler.class).fromJsonTree(json);
          }
          // Any other type value, or none, gives a plain Scheduler with only the base fields.
          return plain.fromJsonTree(json);
        }
      };
    }
  }
}
