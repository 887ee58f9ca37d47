/*
 * Label provider for the field trees that gives each TreeNode styled text from the
 * ObjectFieldDefinition it holds, and no image. getText reuses the styled text, so plain and
 * styled viewers show the same words.
 */
package org.mule.tooling.ui.contribution.debugger.controller;

import com.garletia.mule.debugger.dto.ObjectFieldDefinition;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.TreeNode;
import org.eclipse.swt.graphics.Image;
import org.mule.tooling.ui.contribution.debugger.view.impl.DebuggerWidgetsBuilder;

/**
 * Shows a field as "name : value" with its class after it, except for the JDK's plain value classes, whose value
 * says it all.
 */
public class TreeNodeLabelProvider extends LabelProvider implements IStyledLabelProvider {

    /**
     * Fully qualified names compared against a definition's class name; a match hides the class
     * suffix. The set is unmodifiable, so callers can only read it.
     */
    public static final Set<String> PRIMITIVE_JDK_CLASSES_TO_BE_SHOWN = Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList(
            String.class.getName(), Integer.class.getName(), Long.class.getName(), Short.class.getName(),
            Byte.class.getName(), Double.class.getName(), Float.class.getName(), Boolean.class.getName(),
            Character.class.getName(), java.math.BigDecimal.class.getName(), java.math.BigInteger.class.getName())));

    @Override
    public StyledString getStyledText(Object element) {
        ObjectFieldDefinition definition = (ObjectFieldDefinition) ((TreeNode) element).getValue();
        // String.valueOf turns a null name into the text "null" instead of failing.
        StyledString text = new StyledString(String.valueOf(definition.getName()));
        text.append(" : ").append(DebuggerWidgetsBuilder.trimIfNeccesary(definition.getValue()));
        String className = definition.getClassName();
        // Example: a field count of class java.lang.Integer with value 5 shows "count : 5". With
        // class my.app.Order it would end in "  my.app.Order" in the decorations style. A null or
        // empty class name adds nothing.
        if (className != null && !className.isEmpty() && !PRIMITIVE_JDK_CLASSES_TO_BE_SHOWN.contains(className)) {
            text.append("  " + className, StyledString.DECORATIONS_STYLER);
        }
        return text;
    }

    @Override
    public String getText(Object element) {
        return getStyledText(element).getString();
    }

    @Override
    public Image getImage(Object element) {
        // No icon for plain fields; subclasses may return one.
        return null;
    }
}
