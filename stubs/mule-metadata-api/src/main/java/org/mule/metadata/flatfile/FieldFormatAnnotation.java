// Stand-in for outside code: org.mule.metadata.flatfile.FieldFormatAnnotation, with the members its callers use.
package org.mule.metadata.flatfile;

import org.mule.metadata.api.annotation.TypeAnnotation;

/** The flat-file format of a field. */
public class FieldFormatAnnotation implements TypeAnnotation {
}
