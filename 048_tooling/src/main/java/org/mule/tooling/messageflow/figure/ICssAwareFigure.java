/*
 * Lets a figure carry a CSS id and class used for styling.
 */
package org.mule.tooling.messageflow.figure;

public interface ICssAwareFigure {

	public String getCssId();

	public void setCssId(String cssId);

	public String getCssClass();

	public void setCssClass(String cssClass);

}
