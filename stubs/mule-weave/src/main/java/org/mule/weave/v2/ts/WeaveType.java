// Stand-in for outside code: org.mule.weave.v2.ts.WeaveType, with the members its callers use.
package org.mule.weave.v2.ts;

/**
 * A DataWeave type, reduced to its name ({@code String}, {@code Number}, {@code Object}, {@code Any} ...) and, for
 * objects and arrays, the types it holds.
 */
public class WeaveType {

  public static final WeaveType ANY = new WeaveType("Any");

  private final String name;
  private final java.util.Map<String, WeaveType> fields;
  private final WeaveType item;

  public WeaveType(String name) {
    this(name, java.util.Collections.emptyMap(), null);
  }

  public WeaveType(String name, java.util.Map<String, WeaveType> fields, WeaveType item) {
    this.name = name;
    this.fields = fields;
    this.item = item;
  }

  public String name() {
    return name;
  }

  /** The fields of an object type, in order; empty for other types. */
  public java.util.Map<String, WeaveType> fields() {
    return fields;
  }

  /** The element type of an array type, else null. */
  public WeaveType item() {
    return item;
  }

  /** The type as script text: {@code {a: String}}, {@code Array<Number>}, or the name. */
  public String toString(boolean prettyPrint, boolean namesOnly) {
    if (item != null) {
      return "Array<" + item.toString(prettyPrint, namesOnly) + ">";
    }
    if (!fields.isEmpty() && !namesOnly) {
      StringBuilder text = new StringBuilder("{");
      fields.forEach((key, value) -> text.append(text.length() > 1 ? ", " : "").append(key).append(": ")
          .append(value.toString(prettyPrint, namesOnly)));
      return text.append("}").toString();
    }
    return name;
  }

  public String toString(org.mule.weave.v2.utils.WeaveTypeEmitterConfig config) {
    return toString(config.prettyPrint(), config.nameOnly());
  }

  @Override
  public String toString() {
    return toString(false, false);
  }
}
