/*
 * Builds a dialog body with a prompt label and a combo listing the metadata formats from
 * WeaveUIModuleManager. setSelection preselects a format, and getResult reads back the first
 * selected one. The presenter calls setSelection from handle and getResult from onSave.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script.input;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.tooling.dfl.ui.module.WeaveUIModuleManager;

public class SampleDataTypeSelectorEditor extends Composite {

  ComboViewer viewer;

  public SampleDataTypeSelectorEditor(Composite parent, int style) {
    super(parent, style);
    // fillDefaults starts with zero margins and spacing, so the 15-pixel margins set here are the
    // only padding around the label and combo.
    GridLayoutFactory.fillDefaults().numColumns(1).margins(15, 15).applyTo(this);
    GridDataFactory.fillDefaults().applyTo(this);
    createControl(this);
  }

  protected void createControl(Composite parent) {

    // Sets the title of the shell that hosts this composite, not a title on the composite itself.
    parent.getShell().setText("Sample data format");
    final Label titlelabel = new Label(parent, SWT.NONE);
    titlelabel.setText("Select the format of your sample data");
    GridDataFactory.swtDefaults().applyTo(titlelabel);

    viewer = new ComboViewer(parent);
    viewer.setContentProvider(ArrayContentProvider.getInstance());
    viewer.setLabelProvider(new LabelProvider() {

      @Override
      public String getText(Object element) {
        MetadataFormat format = (MetadataFormat) element;
        // Shows the format's label when it has one and falls back to its id otherwise.
        return format.getLabel().orElse(format.getId());
      }
    });
    viewer.setInput(WeaveUIModuleManager.getMetadataFormats());
    GridDataFactory.fillDefaults().grab(true, false).applyTo(viewer.getControl());
  }

  public void setSelection(MetadataFormat type) {
    viewer.setSelection(new StructuredSelection(type));
  }

  public MetadataFormat getResult() {
    // getFirstElement returns null when the selection is empty, so this result can be null.
    IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
    return (MetadataFormat) selection.getFirstElement();
  }
}
