// Stand-in for outside code (the DataMapper plug-in, the studio host of 072): com.garletia.mule.datamapper.ui.editor.properties.AbstractPropertiesEditor, with the members its callers use.
package com.garletia.mule.datamapper.ui.editor.properties;

import org.eclipse.swt.widgets.Composite;
import org.mule.tooling.utils.eventbus.EventBus;

import com.garletia.mule.datamapper.ui.graph.IDataMapperFlow;

/** A format settings editor: a composite in the mapping's editor. */
public abstract class AbstractPropertiesEditor<T> extends Composite implements IMappingFormatPropertiesEditor {

  private final IDataMapperFlow editor;
  private final EventBus eventBus;

  public AbstractPropertiesEditor(Composite parent, int style, IDataMapperFlow editor, EventBus eventBus) {
    super(parent, style);
    this.editor = editor;
    this.eventBus = eventBus;
  }
}
