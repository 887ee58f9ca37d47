/*
 * Holds plugin-relative image paths for DataWeave tooling icons; each public constant joins the
 * shared obj16 folder path with one file name, giving for example "icons/full/obj16/module.png"
 * for IMG_MODULE.
 */
package org.mule.tooling.dfl.ui.ls;

public class DataWeaveServiceIcons {

    /**
     * Every icon path builds on this root through OBJECT, so moving the icon folder needs only
     * this value changed.
     */
    private static final String ICONS_PATH = "icons/full/"; //$NON-NLS-1$
    private static final String OBJECT = ICONS_PATH + "obj16/"; //$NON-NLS-1$

    public static final String IMG_MODULE = OBJECT + "module.png"; //$NON-NLS-1$
    public static final String IMG_NAMESPACE = OBJECT + "namespace.png"; //$NON-NLS-1$
    public static final String IMG_CLASS = OBJECT + "class.png"; //$NON-NLS-1$
    public static final String IMG_METHOD = OBJECT + "method.png"; //$NON-NLS-1$
    public static final String IMG_FIELD = OBJECT + "field.png"; //$NON-NLS-1$
    public static final String IMG_FUNCTION = OBJECT + "function.png"; //$NON-NLS-1$
    public static final String IMG_VARIABLE = OBJECT + "variable.png"; //$NON-NLS-1$
    public static final String IMG_KEYWORD = OBJECT + "keyword.png"; //$NON-NLS-1$

}
