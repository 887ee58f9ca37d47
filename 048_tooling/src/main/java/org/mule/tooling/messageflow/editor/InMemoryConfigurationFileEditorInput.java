/*
 * A file editor input for an in-memory configuration file that hands persistence to its companion
 * factory, so saveState and getFactoryId agree on one memento format and one factory id.
 */
package org.mule.tooling.messageflow.editor;

import org.eclipse.ui.IMemento;
import org.eclipse.ui.part.FileEditorInput;
import org.mule.tooling.utils.InMemoryConfigurationFile;

public class InMemoryConfigurationFileEditorInput extends FileEditorInput {

  public InMemoryConfigurationFileEditorInput(InMemoryConfigurationFile configurationFile) {
    super(configurationFile);
  }

  @Override
  public void saveState(IMemento memento) {
    InMemoryConfigurationFileEditorInputFactory.saveState(memento, this);
  }

  @Override
  public String getFactoryId() {
    return InMemoryConfigurationFileEditorInputFactory.getFactoryId();
  }
}
