/*
 * Form editor for a project's configuration file. setInput adapts the input to an IFile and builds
 * the project model from that file's project. addPages adds an overview page and registers both
 * that page and this editor as observers of the model, so any model change marks the editor dirty.
 * A workspace listener registered in init closes the editor without saving if the file is removed,
 * and close unregisters it. Saving commits the pages into the model, then saves the model and
 * clears the dirty flag.
 */
package org.mule.tooling.ui.project;

import java.util.Observable;
import java.util.Observer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.editor.FormEditor;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.ui.MuleUIPlugin;

public class MuleProjectEditor extends FormEditor implements Observer, IResourceChangeListener {

  public static final String EDITOR_ID = "org.mule.tooling.ui.muleProjectEditor";

  protected MuleProjectOverviewPage general;
  protected IFile configFile;
  protected IMuleProject muleProject;
  /**
   * Set by update and editorDirtyStateChanged; cleared only after a save succeeds.
   */
  protected boolean dirty;

  public IMuleProject getMuleProject() {
    return this.muleProject;
  }

  protected void addPages() {
    try {
      this.general = new MuleProjectOverviewPage(this);
      this.addPage(general);
      // The page registers as an observer before the editor does, so both follow the same model
      // object.
      this.muleProject.addObserver(general);
      this.muleProject.addObserver(this);
    } catch (PartInitException e) {
      // On failure only the message is logged, and the editor stays open without its overview
      // page.
      MuleUIPlugin.getDefault().logError(e.getMessage());
    }
  }

  @Override
  protected void setInput(IEditorInput input) {
    super.setInput(input);
    // The input must adapt to an IFile, since its name and project are read right away.
    this.configFile = (IFile) input.getAdapter(IFile.class);
    setPartName(configFile.getName());
    // The model is built from the file's enclosing project, not from the file itself.
    this.muleProject = MuleRuntime.create(this.configFile.getProject());
  }

  @Override
  public void init(IEditorSite site, IEditorInput input) throws PartInitException {
    super.init(site, input);
    // Registered here and removed in close, so every workspace change is checked while the editor
    // is open.
    ResourcesPlugin.getWorkspace().addResourceChangeListener(this);
  }


  public void resourceChanged(IResourceChangeEvent event) {
    if (configFile != null) {
      if (event.getDelta() != null) {
        IResourceDeltaVisitor visitor = new IResourceDeltaVisitor() {
          public boolean visit(IResourceDelta delta) throws CoreException {
            // When this exact file is removed, the editor closes without saving, and returning
            // false stops the visit from going below it.
            if (delta.getResource().equals(configFile)) {
              if (delta.getKind() == IResourceDelta.REMOVED) {
                close(false); // no saving
                return false;
              }
            }
            // Keep descending so the config file is reached wherever it sits in the delta tree.
            return true;
          }
        };
        try {
          event.getDelta().accept(visitor);
        } catch (CoreException e) {
          MuleCorePlugin.getLog().log(e.getStatus());
        }
      }
    }
  }

  public boolean isDirty() {
    return dirty;
  }

  public void doSave(IProgressMonitor monitor) {
    try {
      // Pages commit first so pending form edits reach the model before it is written. If saving
      // throws, dirty stays true and an error dialog shows the status.
      commitPages(true);
      this.muleProject.save();
      dirty = false;
      firePropertyChange(IEditorPart.PROP_DIRTY);
    } catch (CoreException e) {
      ErrorDialog.openError(getContainer().getShell(), "Error Saving", "Unable to save project configuration.", e.getStatus());
    }
  }

  public void doSaveAs() {
    // Save As is not supported
  }

  public boolean isSaveAsAllowed() {
    return false;
  }

  public void update(Observable o, Object arg) {
    dirty = true;
    // Model changes may arrive off the UI thread, where Display.getCurrent() is null; the property
    // change is then posted to the display thread.
    if (Display.getCurrent() == null) {
      Display.getDefault().asyncExec(new Runnable() {
        public void run() {
          firePropertyChange(IEditorPart.PROP_DIRTY);
        }
      });
    } else {
      firePropertyChange(IEditorPart.PROP_DIRTY);
    }
  }

  public void close(boolean save) {
    super.close(save);
    // Unregisters the workspace listener added in init, once the editor has closed.
    ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
  }

  @Override
  public void editorDirtyStateChanged() {
    // Any page's dirty-state change marks the editor dirty before the parent fires its property
    // change.
    dirty = true;
    super.editorDirtyStateChanged();
  }
}
