package org.mule.tooling.client.metadata;

import java.util.Objects;

import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectType;

/**
 * The type of an event at a point of a flow: its message (payload and attributes), its error and its variables (an
 * object type, a field a variable).
 */
public final class MetadataEvent {

  /** The event of a component whose types are not known: every part undefined, no variables. */
  public static final MetadataEvent UNKNOWN_EVENT =
      new MetadataEvent(new MetadataMessage(MetadataFactory.undefined(), MetadataFactory.undefined()), MetadataFactory.undefined(),
                        MetadataFactory.NO_VARIABLES);

  private final MetadataMessage message;
  private final MetadataType error;
  private final ObjectType variables;

  public MetadataEvent(MetadataMessage message, MetadataType error, ObjectType variables) {
    this.message = message;
    this.error = error;
    this.variables = variables;
  }

  public MetadataMessage getMessage() {
    return message;
  }

  public MetadataType getPayload() {
    return message.getPayload();
  }

  public MetadataType getAttributes() {
    return message.getAttributes();
  }

  public MetadataType getError() {
    return error;
  }

  public ObjectType getVariables() {
    return variables;
  }

  /** Same identity rule as {@link MetadataMessage}: the unwrapped types are compared by instance. */
  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof MetadataEvent)) {
      return false;
    }
    MetadataEvent other = (MetadataEvent) obj;
    return Objects.equals(message, other.message) && sameType(error, other.error) && sameType(variables, other.variables);
  }

  private static boolean sameType(MetadataType a, MetadataType b) {
    return a == null ? b == null : b != null && MetadataTypeHelper.hashCode(a) == MetadataTypeHelper.hashCode(b);
  }

  @Override
  public int hashCode() {
    return Objects.hash(message, error == null ? 0 : MetadataTypeHelper.hashCode(error),
                        variables == null ? 0 : MetadataTypeHelper.hashCode(variables));
  }
}
