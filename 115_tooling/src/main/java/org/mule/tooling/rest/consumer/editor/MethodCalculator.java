/*
 * Supplies the choices for a method field. When a RAML location and path are selected and the
 * resource can be found, the choices are the action names that resource defines; otherwise they
 * are every MethodType constant. Both lists are sorted ascending.
 */
package org.mule.tooling.rest.consumer.editor;

import org.mule.tooling.ui.modules.core.widgets.meta.Sort;

import java.util.ArrayList;
import java.util.List;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.rest.consumer.utils.HttpEditorUtils;
import org.mule.tooling.rest.consumer.utils.RamlUtils;
import org.mule.tooling.ui.modules.core.widgets.editors.AbstractFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.IOptionsCalculator;
import org.mule.tooling.ui.modules.core.widgets.meta.EnumOption;
import org.mule.tooling.ui.modules.core.widgets.meta.ModeAttribute;
import org.tellanor.editor.compatibility.model.MethodType;
import org.tellanor.editor.compatibility.model.ResourceWrapper;

public class MethodCalculator implements IOptionsCalculator {

  @Override
  public List<EnumOption> options(AbstractFieldEditor ed, IMessageFlowNode node) {
    // Each lookup below that yields null falls back to the full method list, so the field always
    // has choices even before a RAML or path is picked.
    if (node == null) { return getBasicMethods(); }
    IMuleProject muleProject = ed.getParentPage().getMuleProject();
    String selectedRamlResource = HttpEditorUtils.getSelectedRamlLocation(ed);
    if (selectedRamlResource == null) { return getBasicMethods(); }
    String ramlURI = CoreUtils.getURIFromResource(muleProject, selectedRamlResource);
    if (ramlURI == null) { return getBasicMethods(); }
    String selectedPath = HttpEditorUtils.getSelectedPath(ed);
    if (selectedPath == null) { return getBasicMethods(); }
    // The resource is looked up by URI and path, which goes back to the RAML through RamlUtils on
    // each call.
    ResourceWrapper resource = RamlUtils.getResource(ramlURI, selectedPath);
    if (resource == null) { return getBasicMethods(); }
    List<EnumOption> options = new ArrayList<EnumOption>();
    // A resource that defines no actions yields an empty list here, not the fallback list.
    for (String method : resource.getActionNames()) {
      options.add(new EnumOption(method));
    }
    EnumOption.sortOptions(options, Sort.ASC);
    return options;
  }

  private List<EnumOption> getBasicMethods() {
    List<EnumOption> methods = new ArrayList<EnumOption>();
    // The enum constant names are used as the option values.
    for (MethodType actionType : MethodType.values()) {
      methods.add(new EnumOption(actionType.name()));
    }
    EnumOption.sortOptions(methods, Sort.ASC);
    return methods;
  }
}
