// Stand-in for outside code: org.mule.metadata.message.api.LocationAnnotation, with the members its callers use.
package org.mule.metadata.message.api;

import org.mule.metadata.api.annotation.TypeAnnotation;

/** Where in a message a type sits. */
public class LocationAnnotation implements TypeAnnotation {
}
