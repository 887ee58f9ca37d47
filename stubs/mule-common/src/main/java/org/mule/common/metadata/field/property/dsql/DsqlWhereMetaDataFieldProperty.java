// Stand-in for outside code: the older runtime's common MetaData API.
package org.mule.common.metadata.field.property.dsql;

import org.mule.common.metadata.field.property.MetaDataFieldProperty;

/** Marks a field that a DSQL query may filter on. */
public class DsqlWhereMetaDataFieldProperty implements MetaDataFieldProperty {
}
