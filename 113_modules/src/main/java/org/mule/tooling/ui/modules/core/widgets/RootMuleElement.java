/*
 * Describes the root mule element for the XML editor's model. It names the element and decides
 * which element models may appear under it, while it leaves attributes, icon, prefix and its own
 * validation empty or null. Completion proposals use the same child rule as isAllowedChild.
 */
package org.mule.tooling.ui.modules.core.widgets;

import com.onpositive.commons.namespace.ide.ui.editors.xml.model.AttributeModel;
import com.onpositive.commons.namespace.ide.ui.editors.xml.model.DomainEditingModelObject;
import com.onpositive.commons.namespace.ide.ui.editors.xml.model.ElementModel;
import com.onpositive.commons.namespace.ide.ui.editors.xml.model.IProblemReporter;
import com.onpositive.commons.namespace.ide.ui.internal.core.text.IDocumentElementNode;

import java.util.HashSet;
import java.util.LinkedHashMap;

import org.eclipse.swt.graphics.Image;
import org.mule.tooling.model.module.ContainerDefinition;
import org.mule.tooling.model.module.GlobalDefinition;

public class RootMuleElement implements ElementModel
{

  @Override
  public boolean isAllowedChild( ElementModel resolveElement )
  {
    // A DefinitionElement is accepted only if its definition is a GlobalDefinition or a
    // ContainerDefinition; every other kind of element model is accepted.
    if( resolveElement instanceof DefinitionElement )
    {
      final DefinitionElement defElement = (DefinitionElement) resolveElement;
      if( defElement.def instanceof GlobalDefinition )
      {
        return true;
      }

      if( defElement.def instanceof ContainerDefinition )
      {
        return true;
      }
      return false;
    }
    return true;
  }

  @Override
  public String getName()
  {
    return "mule";
  }

  @Override
  public HashSet<AttributeModel> getAllProperties()
  {
    // Returns null, not an empty set, so callers must check for null; SpringMuleElement overrides
    // this.
    return null;
  }

  public boolean shouldIncNumber()
  {
    // SpringMuleElement overrides this to return true.
    return false;
  }

  @Override
  public String getUrl()
  {
    return "";
  }

  public String getDescription()
  {
    return "";
  }

  public boolean mayHaveChilds()
  {
    return true;
  }

  @Override
  public Image getIconImage()
  {
    return null;
  }

  public boolean isAbstract()
  {
    return false;
  }

  public String getPrefix()
  {
    return null;
  }

  /**
   * Does nothing here; SpringMuleElement overrides it to run the component validator.
   */
  public void validateChildren(DomainEditingModelObject parentNode, LinkedHashMap<IDocumentElementNode, ElementModel> childMap, IProblemReporter reporter, int number)
  {

  }

  @Override
  public String getShortName()
  {
    // The short name is the same as the full name, "mule", since the root has no prefix.
    return getName();
  }

  @Override
  public boolean isAllowedCompletionChild( ElementModel resolveElement )
  {
    return isAllowedChild( resolveElement );
  }

  public boolean skipUnknownChildren()
  {
    return false;
  }

  public InnerTextValidator getTextValidator()
  {
    return null;
  }

  public String getCompletionProposalDocName()
  {
    return null;
  }

  public void validate(DomainEditingModelObject thisNode, LinkedHashMap<IDocumentElementNode, ElementModel> childMap, IProblemReporter reporter, int number)
  {

  }

  public boolean isShownInXML() {
    return true;
  }
}
