// Stand-in for outside code (the DataMapper plug-in, the studio host of 072): org.garletia.mule.metadata.IDataSenseService (the type only).
package org.garletia.mule.metadata;

/** The DataMapper's access to the project's DataSense metadata. */
public interface IDataSenseService {
}
