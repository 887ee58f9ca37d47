/*
 * Renders the two columns of the Java object tree. Column 0 shows an icon and "name : Type".
 * Column 1 shows the value of simple types, enums and Calendars, and the elements of arrays with a
 * simple component type. update splits each cell's text at its last colon: the part up to the
 * colon is drawn in the element's colors and the part after it in gray italics. getForeground and
 * getBackground return null here, so the first part keeps the default colors.
 */
package org.mule.tooling.dfl.ui.module.java;

import java.lang.reflect.Array;
import java.util.Calendar;
import java.util.Collection;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.StyledString.Styler;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.widgets.Display;
import org.mule.tooling.dfl.ui.DFLExtendedActivator;

public class JavaBeanLabelProvider extends StyledCellLabelProvider {

    /**
     * This is evaluated when the class loads, so the class must first load on the UI thread, where
     * Display.getCurrent is not null.
     */
    public static final Color GRAY = Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY);

    public Image getColumnImage(Object element, int columnIndex) {
        JavaBeanNamedObject namedObject = (JavaBeanNamedObject) element;
        if (columnIndex == 0) {
            // A node without a type gets no icon in column 0, and its text there is "Unknown".
            if (namedObject.getType() == null) {
                return null;
            } else {
                // The tests run in order: map, collection, array, enum, then any non-simple class.
                // Only types in SimpleTypes.CLASSES fall through to the field icon, and an
                // iterator gets the class icon.
                if (Map.class.isAssignableFrom(namedObject.getType())) {
                    return DFLExtendedActivator.getInstance().getImages().getImage(DFLExtendedActivator.ELEMENT_16_16);
                } else if (Collection.class.isAssignableFrom(namedObject.getType())) {
                    return DFLExtendedActivator.getInstance().getImages().getImage(DFLExtendedActivator.ELEMENT_LIST_16_16);
                } else if (namedObject.getType().isArray()) {
                    return DFLExtendedActivator.getInstance().getImages().getImage(DFLExtendedActivator.ELEMENT_LIST_16_16);
                } else if (namedObject.getType().isEnum()) {
                    return DFLExtendedActivator.getInstance().getImages().getImage(DFLExtendedActivator.ENUM_16_16);
                } else if (!SimpleTypes.CLASSES.contains(namedObject.getType())) {
                    return DFLExtendedActivator.getInstance().getImages().getImage(DFLExtendedActivator.CLASS_16_16);
                } else {
                    return DFLExtendedActivator.getInstance().getImages().getImage(DFLExtendedActivator.FIELD_16_16);
                }
            }

        }
        return null;
    }


    public String getColumnText(Object element, int columnIndex) {
        JavaBeanNamedObject namedObject = (JavaBeanNamedObject) element;
        if (columnIndex == 0) {
            if (namedObject.getType() == null) {
                return "Unknown";
            } else {
                String text = "";
                // For example, name "root" with type ArrayList gives "root : ArrayList", and a
                // null name gives "#object : ArrayList".
                text += namedObject.getName() == null ? "#object" : namedObject.getName();
                text += " : ";
                text += namedObject.getType().getSimpleName();
                return text;
            }
        } else if (columnIndex == 1 && namedObject.getObject() != null) {
            if (isSimpleType(namedObject.getType())) {
                if (namedObject.getObject() instanceof Calendar) {
                    Calendar cal = (Calendar) namedObject.getObject();
                    // A Calendar is shown through its Date's toString, which formats the time in
                    // the default time zone.
                    return cal.getTime().toString();
                } else {
                    return namedObject.getObject().toString();
                }
            }
            if (namedObject.getType().isArray() && isSimpleType(namedObject.getType().getComponentType())) {
                return arrayToString(namedObject.getObject());
            }
        }
        return "";
    }

    private boolean isSimpleType(Class<?> type) {
        return type.isEnum() || SimpleTypes.CLASSES.contains(type);
    }

    /**
     * For an array holding 1, 2 and 3 this returns "[1, 2, 3]"; an empty array gives "[]".
     */
    private String arrayToString(Object array) {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        int len = Array.getLength(array);
        for (int i = 0; i < len; i++) {
            // Array.get boxes primitive elements, and String.valueOf prints a null element as
            // "null".
            sb.append(String.valueOf(Array.get(array, i)));
            if (i < len - 1) {
                sb.append(", ");
            }
        }
        sb.append("]");
        return sb.toString();
    }


    @Override
    public void update(ViewerCell cell) {
        final Object element = cell.getElement();

        cell.setImage(getColumnImage(element, cell.getColumnIndex()));

        String text = getColumnText(element, cell.getColumnIndex());

        StyledString styledString = new StyledString();
        Styler dataStyler = new Styler() {
            @Override
            public void applyStyles(TextStyle textStyle) {
                textStyle.foreground = getForeground(element);
                textStyle.background = getBackground(element);
            }
        };
        text = text != null ? text : "";
        String label = text;
        String typeData = null;
        // The type part after the last colon is rendered in a separate style
        if (text.contains(":")) {
            // For "root : ArrayList", label becomes "root :" and typeData becomes " ArrayList", so
            // the colon stays with the name. Value text that contains a colon, such as a time of
            // day, is split the same way.
            int lastIndexOfColom = text.lastIndexOf(":");
            typeData = text.substring(lastIndexOfColom + 1);
            label = text.substring(0, lastIndexOfColom + 1);
        }

        styledString.append(label, dataStyler);
        // When nothing but blanks follows the colon, only the first part is appended.
        if (StringUtils.isNotBlank(typeData)) {
            Styler typeStyler = new Styler() {
                @Override
                public void applyStyles(TextStyle textStyle) {
                    textStyle.foreground = GRAY;
                    textStyle.font = JFaceResources.getFontRegistry().getItalic(JFaceResources.DEFAULT_FONT);
                }
            };
            styledString.append(typeData, typeStyler);
        }
        // The style ranges index into the same string that is set as the cell text, so both must
        // come from this one StyledString.
        cell.setStyleRanges(styledString.getStyleRanges());
        cell.setText(styledString.getString());

        super.update(cell);
    }

    /**
     * Returning null leaves the default color. A subclass can override this to color the name part
     * of a cell, and getBackground works the same way.
     */
    public Color getForeground(Object element) {
        return null;
    }

    public Color getBackground(Object element) {
        return null;
    }

}
