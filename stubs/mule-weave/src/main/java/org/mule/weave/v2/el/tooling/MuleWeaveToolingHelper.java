// Stand-in for outside code: org.mule.weave.v2.el.tooling.MuleWeaveToolingHelper, with the members its callers use.
package org.mule.weave.v2.el.tooling;

import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.message.api.el.ModuleDefinition;
import org.mule.metadata.message.api.el.TypeBindings;
import org.mule.weave.v2.editor.ImplicitInput;
import org.mule.weave.v2.el.metadata.WeaveTypesConverter;
import org.mule.weave.v2.parser.ast.variables.NameIdentifier;
import org.mule.weave.v2.sdk.WeaveResource;
import org.mule.weave.v2.ts.WeaveType;

/** The runtime's bindings and modules as the DataWeave tooling sees them. */
public class MuleWeaveToolingHelper {

  private static final WeaveTypesConverter CONVERTER = new WeaveTypesConverter();

  public static WeaveType toWeaveType(MetadataType type) {
    return CONVERTER.toWeaveType(type);
  }

  public static ImplicitInput toImplicitInputs(TypeBindings bindings) {
    ImplicitInput input = ImplicitInput.apply();
    for (String name : bindings.identifiers()) {
      input.addInput(name, toWeaveType(bindings.lookup(name).get()));
    }
    return input;
  }

  /** A module's text: one declaration of each element, with its type. */
  public static WeaveResource toWeaveResource(NameIdentifier name, ModuleDefinition module) {
    StringBuilder content = new StringBuilder("%dw 2.0\n");
    module.elements().forEach((element, type) -> content.append("var ").append(element).append(": ")
        .append(toWeaveType(type).toString(false, true)).append(" = ???\n"));
    return WeaveResource.apply(name.name(), content.toString());
  }
}
