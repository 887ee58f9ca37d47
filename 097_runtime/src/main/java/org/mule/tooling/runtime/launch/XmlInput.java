/*
 * Wraps an IStorage as an editor input that always reports it exists and has no image, persistence
 * or adapters. The name and the tooltip both put a fixed prefix before the given name.
 */
package org.mule.tooling.runtime.launch;

import org.eclipse.core.resources.IStorage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.IStorageEditorInput;

/**
 * Read-only editor input over a deployed policy's XML, titled "Deployed policy: name".
 */
public class XmlInput implements IStorageEditorInput {

  private final IStorage storage;
  private final String name;

  public XmlInput(IStorage storage, String name) {
    this.storage = storage;
    this.name = name;
  }

  @Override
  public IStorage getStorage() {
    return storage;
  }

  @Override
  public boolean exists() {
    return true;
  }

  @Override
  public ImageDescriptor getImageDescriptor() {
    return null;
  }

  @Override
  public String getName() {
    return "Deployed policy: " + name;
  }

  @Override
  public IPersistableElement getPersistable() {
    // With no persistable element, the workbench cannot save this input and restore it in a later
    // session.
    return null;
  }

  @Override
  public String getToolTipText() {
    return getName();
  }

  @Override
  public <T> T getAdapter(Class<T> adapter) {
    // Answers null for every adapter type.
    return null;
  }
}
