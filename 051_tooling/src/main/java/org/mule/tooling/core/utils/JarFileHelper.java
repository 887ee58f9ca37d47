/*
 * Finds the first entry of a jar or zip archive whose name matches a regular expression, walking
 * entries in the archive's own order. Each search returns null when nothing matches. The class
 * only holds static helpers, and its constructor throws to stop instantiation.
 */
package org.mule.tooling.core.utils;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.mule.tooling.utils.exception.IllegalCreationException;

public class JarFileHelper {

    private JarFileHelper() {
        throw new IllegalCreationException();
    }

    public static JarEntry searchForEntry(JarFile jarFile, String searchTermRegex) {
        Enumeration<JarEntry> entries = jarFile.entries();
        while (entries.hasMoreElements()) {
            JarEntry jarEntry = entries.nextElement();
            // String.matches needs the whole entry name to match, so "META-INF/.*" matches
            // "META-INF/MANIFEST.MF" but "MANIFEST" alone does not.
            if (jarEntry.getName().matches(searchTermRegex)) {
                return jarEntry;
            }
        }
        return null;
    }

    public static ZipEntry searchForEntry(ZipFile jarFile, String searchTermRegex) {
        Enumeration<? extends ZipEntry> entries = jarFile.entries();
        while (entries.hasMoreElements()) {
            ZipEntry jarEntry = entries.nextElement();
            if (jarEntry.getName().matches(searchTermRegex)) {
                return jarEntry;
            }
        }
        return null;
    }
    
    public static ZipEntry searchForEntry(ZipFile jarFile, List<String> searchTermRegexes) {
        Enumeration<? extends ZipEntry> entries = jarFile.entries();
        while (entries.hasMoreElements()) {
            ZipEntry jarEntry = entries.nextElement();
            String name = jarEntry.getName();
            // Archive order takes priority over list order: the first entry matching any of the
            // regexes is returned, even when a later entry matches an earlier regex in the list.
            for(String regex: searchTermRegexes) {            	
            	if (name.matches(regex)) {
            		return jarEntry;
            	}
            }            
        }
        return null;
    }

}
