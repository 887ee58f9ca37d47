/*
 * Adds nothing to CompartmentLaneLayout; it only gives that layout its own type.
 */
package org.mule.tooling.messageflow.figure;

public class NestedContainerLayout extends CompartmentLaneLayout {

}
