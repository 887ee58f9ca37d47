/*
 * Turns a parsed input expression into the ordered list of names along its selector path, for
 * example ["payload", "ns:order"] for a namespaced field selected from a variable. Each call to
 * computeParts dispatches on the runtime type of the model to one of the getData overloads, which
 * recurse through the same dispatcher down to the innermost variable reference. Expression kinds
 * with no overload contribute an empty list.
 */
package org.mule.tooling.dfl.ui.contentassist;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.util.PolymorphicDispatcher;
import org.mule.tooling.dfl.dFL.DeclaredNamespace;
import org.mule.tooling.dfl.dFL.DotSelector;
import org.mule.tooling.dfl.dFL.KeyValuePair;
import org.mule.tooling.dfl.dFL.SelectorOrFunction;
import org.mule.tooling.dfl.dFL.SelectorWithNameSpace;
import org.mule.tooling.dfl.dFL.VariableReference;

public class InputExpressionContextSeeker {

  private EObject model;

  /**
   * Called by the dispatcher when no getData overload fits the argument, so such nodes contribute
   * no names.
   */
  private final static class Handler implements PolymorphicDispatcher.ErrorHandler<List<String>> {
    @Override
    public List<String> handle(java.lang.Object[] params, Throwable throwable) {
      return Collections.emptyList();
    }
  }

  /**
   * Looks up public one-argument methods named getData on this instance and calls the one whose
   * parameter type best fits the argument's runtime class.
   */
  private PolymorphicDispatcher<List<String>> dispatcher = new PolymorphicDispatcher<List<String>>("getData", 1, 1, Collections.singletonList(this), new Handler());


  public InputExpressionContextSeeker(EObject model) {
    this.model = model;
  }

  public List<String> computeParts() {
    return dispatcher.invoke(model);
  }

  /**
   * Builds the path left to right: the names of the selected-from expression come first, then this
   * selector's key. For a variable payload with selector order under namespace ns, the result is
   * [payload, ns:order].
   */
  public List<String> getData(DotSelector dotSelector) {
    List<String> parts = createEmptyList();
    parts.addAll(dispatcher.invoke(dotSelector.getData()));

    final SelectorOrFunction selector = dotSelector.getSelector();
    String keyName = selector.getName();
    if (selector instanceof SelectorWithNameSpace) {
      final DeclaredNamespace namespace = ((SelectorWithNameSpace)selector).getNamespace();
      // A namespace that is missing or has a blank name leaves the plain key, with no stray colon.
      if (namespace != null && StringUtils.isNotBlank(namespace.getName())) {
        keyName = namespace.getName() + ":" + keyName;
      }
    }
    parts.add(keyName);

    return parts;
  }

  private List<String> createEmptyList() {
    List<String> parts = new ArrayList<String>();
    return parts;
  }

  public List<String> getData(VariableReference reference) {
    List<String> response = createEmptyList();
    response.add(reference.getReference());
    return response;
  }

  /**
   * Returns the dispatcher's list directly, so it may be the immutable empty list, unlike the
   * other overloads.
   */
  public List<String> getData(KeyValuePair reference) {
    return dispatcher.invoke(reference.getValue());
  }
}
