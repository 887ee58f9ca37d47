package org.mule.tooling.dfl.dFL;

import org.eclipse.emf.common.util.EList;

/**
 * Node ImportWithSubElements of the DFL model.
 */
public interface ImportWithSubElements extends ImportDirective
{
  EList<ImportedElement> getElements();
}
