/*
 * Lists two constants, MAP and FILTER, that carry no fields or behavior.
 */
package org.mule.tooling.dfl.ui.graphical.model;

public enum LambdaOperator {

    MAP,
    FILTER

}
