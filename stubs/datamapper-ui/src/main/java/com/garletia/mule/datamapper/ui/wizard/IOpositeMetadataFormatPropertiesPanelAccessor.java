// Stand-in for outside code (the DataMapper plug-in, the studio host of 072): com.garletia.mule.datamapper.ui.wizard.IOpositeMetadataFormatPropertiesPanelAccessor (the type only).
package com.garletia.mule.datamapper.ui.wizard;

/** Gives a wizard page the page of the mapping's other side. */
public interface IOpositeMetadataFormatPropertiesPanelAccessor {
}
