/*
 * Holds a project's class path as an array of URLs and an array of native library path strings,
 * kept as the same array references the caller passes in.
 */
package org.mule.tooling.core.classloader;

import java.net.URL;

public class ProjectClassPath
{
    private URL urls[];

    private String nativeLibraryPaths[];
    
    /**
     * Both arrays stay null until set, so callers must check for null before reading them.
     */
    public ProjectClassPath()
    {
        this(null, null);
    }
    
    public ProjectClassPath(URL[] urls, String[] nativeLibraryPaths)
    {
        setUrls( urls );
        setNativeLibraryPaths( nativeLibraryPaths );
    }
    
    public URL[] getUrls()
    {
        return urls;
    }
    
    public void setUrls(URL[] urls)
    {
        this.urls = urls;
    }
    
    public String[] getNativeLibraryPaths()
    {
        return nativeLibraryPaths;
    }
    
    public void setNativeLibraryPaths(String[] nativeLibraryPaths)
    {
        this.nativeLibraryPaths = nativeLibraryPaths;
    }
}
