/*
 * Form section titled "Documentation" that hosts a ProjectDocumentationComponent: it builds the
 * component's controls on construction, loads it from the IMuleProject given as form input, and
 * passes commit on to it.
 */
package org.mule.tooling.ui.project;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.SectionPart;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.mule.tooling.core.model.IMuleProject;

public class DocumentationSection extends SectionPart {

  private ProjectDocumentationComponent projectDocumentationComponent;

  public DocumentationSection(Composite parent, FormToolkit toolkit, int style) {
    super(parent, toolkit, style);
    this.projectDocumentationComponent = new ProjectDocumentationComponent();
    createContent(this.getSection(), toolkit);
  }

  @Override
  public boolean setFormInput(Object input) {
    // The form input must be an IMuleProject; any other type fails this cast.
    IMuleProject muleProject = (IMuleProject) input;
    this.projectDocumentationComponent.loadFromMuleProject(muleProject);
    // Returning false tells the form that this part did not select the input.
    return false;
  }

  protected void createContent(Section section, FormToolkit toolkit) {
    section.setText("Documentation");
    Composite client = toolkit.createComposite(section);
    this.projectDocumentationComponent.createContent(client);
    toolkit.paintBordersFor(client);
    section.setClient(client);
  }

  @Override
  public void commit(boolean onSave) {
    // The base commit runs first, then the component writes its values.
    super.commit(onSave);
    this.projectDocumentationComponent.commit();
  }
}
