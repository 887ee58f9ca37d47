/*
 * Holds a shared palette row height; the private constructor prevents instances.
 */
package org.mule.tooling.ui.palette;

public class Constants {

    public static final int ROW_HEIGHT = 20;

    private Constants() {

    }

}
