// Stand-in for outside code (the DataMapper plug-in, the studio host of 072): com.garletia.mule.datamapper.ui.editor.metadata.model.XPath (the type only).
package com.garletia.mule.datamapper.ui.editor.metadata.model;

/** The place of a field in a mapping's metadata. */
public class XPath {
}
