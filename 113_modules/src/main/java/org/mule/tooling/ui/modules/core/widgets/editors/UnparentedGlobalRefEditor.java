/*
 * Property page whose fields are described by flow.xml, passing null as the first argument of the
 * base constructor.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

import org.eclipse.swt.widgets.Composite;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.ui.modules.core.widgets.AttributesPropertyPage;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeReader;
import org.mule.tooling.ui.modules.core.widgets.meta.Attributes;

public class UnparentedGlobalRefEditor extends AttributesPropertyPage {

  public UnparentedGlobalRefEditor(IMuleProject muleProject, Composite parent) {
    super(null, muleProject, parent);
  }

  @Override
  protected Attributes getAttributes() {
    // Builds a fresh Attributes and rereads flow.xml on every call, instead of using
    // FlowLoadSave's shared static copy.
    Attributes atr = new Attributes("", null);
    AttributeReader.readAttributes(atr, UnparentedGlobalRefEditor.class.getResourceAsStream("flow.xml"), null, null);
    return atr;
  }
}
