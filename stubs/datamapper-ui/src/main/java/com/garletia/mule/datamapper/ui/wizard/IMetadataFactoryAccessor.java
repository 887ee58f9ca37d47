// Stand-in for outside code (the DataMapper plug-in, the studio host of 072): com.garletia.mule.datamapper.ui.wizard.IMetadataFactoryAccessor, with the members its callers use.
package com.garletia.mule.datamapper.ui.wizard;

import com.garletia.mule.datamapper.ui.graph.MetadataFactory;

/** Gives a wizard page the factory that makes the mapping's metadata. */
public interface IMetadataFactoryAccessor {

  MetadataFactory getMetadataFactory();
}
