// Stand-in for outside code (the DataMapper plug-in, the studio host of 072): com.garletia.mule.datamapper.ui.wizard.IMuleProjectAccessor (the type only).
package com.garletia.mule.datamapper.ui.wizard;

/** Gives a wizard page the project of the mapping. */
public interface IMuleProjectAccessor {
}
