/*
 * Form section titled "Domain Settings" that hosts a DomainSettingsComponent: it builds the
 * component's controls on construction and loads it from the IMuleDomainProject given as form
 * input. There is no commit override, since the component writes the new name itself when its
 * dialog is confirmed.
 */
package org.mule.tooling.ui.project;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.SectionPart;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.mule.tooling.core.model.IMuleDomainProject;

public class DomainSettingsSection extends SectionPart {

  /**
   * Also used as the tooltip of the component's "Domain name:" label.
   */
  static final String DOMAIN_NAME_TOOLTIP =
      "The actual domain name which other projects will refer to and which will be used by default to deploy to the runtime server";
  static final String DOMAIN_NAME_LABEL = "Domain name:";
  private DomainSettingsComponent component;

  public DomainSettingsSection(Composite parent, FormToolkit toolkit, int style) {
    super(parent, toolkit, style);
    this.component = new DomainSettingsComponent();
    createContent(this.getSection(), toolkit);
  }

  @Override
  public boolean setFormInput(Object input) {
    // The form input must be an IMuleDomainProject, or this cast fails.
    component.loadFromMuleProject((IMuleDomainProject) input);
    return false;
  }

  protected void createContent(Section section, FormToolkit toolkit) {
    section.setText("Domain Settings");
    Composite client = toolkit.createComposite(section);
    this.component.createContent(client);
    toolkit.paintBordersFor(client);
    section.setClient(client);
  }
}
