/*
 * Object type described only by its list of fields.
 */
package org.mule.tooling.dfl.ui.contentassist.model;

import java.util.List;

public interface IDFLObjectType extends IDFLType {

    List<IDFLField> getFields();

}
