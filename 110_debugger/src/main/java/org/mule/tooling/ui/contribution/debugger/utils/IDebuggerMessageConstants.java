/*
 * Holds the text shown when asking whether to open the Mule Debug perspective.
 */
package org.mule.tooling.ui.contribution.debugger.utils;

public interface IDebuggerMessageConstants {
  
    
    /**
     * The \n\n puts a blank line between the description and the closing question.
     */
    final static public String confirm_perspective_switch = "" +
    "This Mule Debug perspective is designed to support mule applications debugging. It incorporates views for displaying" +
    " the current mule messages and for breakpoint management. \n\n" +
    "Do you want to open this perspective now?";
    
   
}
