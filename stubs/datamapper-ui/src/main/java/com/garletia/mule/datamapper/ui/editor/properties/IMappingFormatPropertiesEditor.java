// Stand-in for outside code (the DataMapper plug-in, the studio host of 072): com.garletia.mule.datamapper.ui.editor.properties.IMappingFormatPropertiesEditor, with the members its callers use.
package com.garletia.mule.datamapper.ui.editor.properties;

import org.eclipse.gef.commands.CompoundCommand;

/** The editor of one side's format settings; saving adds its changes to the command and tells whether it made any. */
public interface IMappingFormatPropertiesEditor {

  boolean save(CompoundCommand compoundCommand);
}
