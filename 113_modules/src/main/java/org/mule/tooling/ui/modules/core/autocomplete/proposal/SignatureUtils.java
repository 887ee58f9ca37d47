/*
 * Builds call-signature text such as name(a,b) or name(a,b) : type, and finds where each parameter
 * name sits inside a script that already holds such a call, as JFace regions. getSignature and
 * getFullSignature share one builder, which joins parameters with bare commas. resolveRegions
 * looks for each parameter, uncapitalized, in the given order after the first '('.
 */
package org.mule.tooling.ui.modules.core.autocomplete.proposal;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;

public class SignatureUtils {
    
    public static List<IRegion> resolveRegions(String script, String[] parameters) {
        List<IRegion> regions = new ArrayList<IRegion>();
        int lastParameterOffset = script.indexOf('(');
        int lastParameterLength = 0;
        for (String parameter : parameters) {
            // Each search starts just past the previous match, so repeated names map to successive
            // places. For example, "foo(string, int)" with {"String","Int"} gives '(' at 3, then
            // "string" at 4 (length 6), then "int" searched from 10 is found at 12.
            lastParameterOffset = script.indexOf(formatName(parameter), lastParameterOffset + lastParameterLength);
            lastParameterLength = parameter.length();
            // If a name is absent, indexOf returns -1 and that region starts at -1.
            regions.add(new Region(lastParameterOffset, lastParameterLength));    
        }
        return regions;
        
    }

    public static String getSignature(String name, String[] parameters) {
        return getSignatureBuilder(name, parameters).toString();
    }
    
    public static String getFullSignature(String name, String[] parameters, String returnType) {
        return getSignatureBuilder(name, parameters).append(" : ").append(returnType).toString(); //$NON-NLS-1$
    }
   
    private static StringBuilder getSignatureBuilder(String name, String[] parameters) {
        StringBuilder signature = new StringBuilder(name);
        
        signature.append("("); //$NON-NLS-1$
        for (int i = 0; i < parameters.length; i++) {
             if(i > 0) 
                 signature.append(",");  //$NON-NLS-1$
             signature.append(parameters[i]);
        }
        signature.append(")"); //$NON-NLS-1$
        return signature;
    }
    
    private static String formatName(String typeSimpleName) {
        return StringUtils.uncapitalize(typeSimpleName);
    }
}
