/*
 * Acts as the wizard's first page and lists the allowed nested definitions. Choosing one passes it
 * to the following ChildElementWizardPage through setDefinition and marks this page complete. Next
 * is refused when the chosen definition's component meta reports no attributes. A preselection can
 * be given before or after the table exists: setSelection stores it and applies it at once if the
 * table is built, and createControl applies a stored one.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

import java.util.Collection;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.module.NestedDefinition;
import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.ui.modules.core.widgets.meta.AbstractComponentMeta;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;

public class ChildElementListSelectionPage extends WizardPage {

  private TableViewer tableViewer;
  IMuleProject project;
  protected List<NestedDefinition> defs;
  private ChildElementWizardPage nextPage;
  private NodeDefinition selection;

  protected ChildElementListSelectionPage(ChildElementWizardPage nextPage, List<NestedDefinition> defs) {
    super("def");
    this.defs = defs;
    this.nextPage = nextPage;
    setMessage("Please select element");
    setTitle("Select element to use");
  }

  /**
   * Reads the definition that the next page currently holds. If it has an AbstractComponentMeta
   * with zero attributes, this returns false. If it has no such service, or no definition is
   * chosen yet, the superclass decides (the page is complete and a next page exists).
   */
  @Override
  public boolean canFlipToNextPage() {
    if(nextPage.definition!=null) {
      AbstractComponentMeta service = nextPage.definition.getService(AbstractComponentMeta.class);
      if(service!=null) {
        Collection<AttributeHelper> allAttributes = service.getAllAttributes();
        if(allAttributes.isEmpty()) {
          return false;
        }
      }
    }
    return super.canFlipToNextPage();
  }

  @Override
  public void createControl(Composite parent) {
    Composite container = new Composite(parent, SWT.NULL);
    container.setLayout(new GridLayout(1, true));
    container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    // SWT.SINGLE limits the choice to one definition.
    tableViewer = new TableViewer(container, SWT.SINGLE | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
    tableViewer.setContentProvider(new ArrayContentProvider());
    tableViewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    tableViewer.setLabelProvider(new LabelProvider() {

      @Override
      public String getText(Object element) {
        NestedDefinition nodeDef = (NestedDefinition) element;
        // Passing a null collection makes the label depend on the definition alone.
        return AbstractChildElementFieldEditor.getNestedElementLabel(nodeDef, null);
      }

      @Override
      public Image getImage(Object element) {
        NestedDefinition nodeDef = (NestedDefinition) element;
        return nodeDef.getIconImage();
      }
    });
    tableViewer.setInput(defs.toArray(new NestedDefinition[defs.size()]));
    tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {

      @Override
      public void selectionChanged(SelectionChangedEvent event) {
        ISelection selection = tableViewer.getSelection();
        // Only a NestedDefinition selection updates the next page. An empty selection leaves the
        // earlier definition and the completion state as they were.
        if (selection instanceof IStructuredSelection) {
          Object selectedElement = ((IStructuredSelection) selection).getFirstElement();
          if (selectedElement instanceof NestedDefinition) {
            nextPage.setDefinition((NestedDefinition) selectedElement);
            setPageComplete(true);
          }
        }
      }
    });
    // The page starts incomplete. This must come before the stored selection is applied below,
    // because applying it fires this listener, which sets the page complete.
    setPageComplete(false);
    setControl(container);
    if (selection != null) {
      tableViewer.setSelection(new StructuredSelection(selection));
    }
  }

  /**
   * Stores the definition so createControl can apply it later. When the table already exists, it
   * is selected now and the listener updates the next page.
   */
  public void setSelection(NodeDefinition def) {
    selection = def;
    if (tableViewer != null) {
      tableViewer.setSelection(new StructuredSelection(def));
    }
  }
}
