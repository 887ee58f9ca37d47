/*
 * Declares no members, so implementing it adds only a type that other code can check for.
 */
package org.mule.tooling.ui.modules.core.widgets;

public interface IPageHost {

}
