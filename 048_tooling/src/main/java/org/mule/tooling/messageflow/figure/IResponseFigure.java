package org.mule.tooling.messageflow.figure;

/**
 * This interface represents a marker for telling which figures represent responses.
 */
public interface IResponseFigure {

}
