/*
 * Collects the namespace directives declared in a DFL document's header by extending the generated
 * EMF switch. The walk goes from Document to Body to Header and then switches on each directive,
 * keeping only namespace directives. The null guards make a document without a body or header
 * yield an empty list instead of failing.
 */
package org.mule.tooling.dfl.ui.contentassist;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.mule.tooling.dfl.dFL.Body;
import org.mule.tooling.dfl.dFL.Directive;
import org.mule.tooling.dfl.dFL.Document;
import org.mule.tooling.dfl.dFL.Header;
import org.mule.tooling.dfl.dFL.NamespaceDirective;
import org.mule.tooling.dfl.dFL.util.DFLSwitch;

public class NamespaceDirectivesFinder extends DFLSwitch<List<NamespaceDirective>> {
  
  @Override
  public List<NamespaceDirective> doSwitch(EObject eObject)
  {
    // A document lacking a body, or a body lacking a header, reaches here as null and ends the
    // walk with an empty list.
    if (eObject == null) return Collections.emptyList();
    return super.doSwitch(eObject);
  }
  
  @Override
  protected List<NamespaceDirective> doSwitch(EClass eClass, EObject eObject)
  {
    // Covers the same null case on the protected entry point that the switch uses when it
    // dispatches internally.
    if (eObject == null) return Collections.emptyList();
    return super.doSwitch(eClass, eObject);
  }
  
  @Override
  public List<NamespaceDirective> caseDocument(Document object) {
    return doSwitch(object.getBody());
  }
  
  @Override
  public List<NamespaceDirective> caseBody(Body object) {
    return doSwitch(object.getHeader());
  }
  
  @Override
  public List<NamespaceDirective> caseHeader(Header object) {
    List<NamespaceDirective> ret = Lists.newArrayList();
    EList<Directive> directives = object.getDirectives();
    for (Directive directive: directives) {
      // Directives of other kinds fall through to the switch's default case, which returns null,
      // so they are skipped.
      List<NamespaceDirective> doSwitch = doSwitch(directive);
      if(doSwitch != null) {
        ret.addAll(doSwitch);
      }
    }
    return ret;
  }
  
  @Override
  public List<NamespaceDirective> caseNamespaceDirective(NamespaceDirective object) {
    return Lists.newArrayList(object);
  }

}
