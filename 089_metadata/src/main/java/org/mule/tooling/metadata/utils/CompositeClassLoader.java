/*
 * Joins two class loaders into one. Classes and single resources come from the first loader when
 * it has them, and otherwise from the second. Resource enumerations list the first loader's URLs
 * before the second's.
 */
package org.mule.tooling.metadata.utils;

import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Finds classes and resources through the first loader, then through the second.
 */
public class CompositeClassLoader extends ClassLoader {

    private final ClassLoader first;
    private final ClassLoader second;

    public CompositeClassLoader(ClassLoader first, ClassLoader second) {
        // With a null parent, only the bootstrap loader is asked before findClass, so every other
        // class goes through first and then second.
        super(null);
        this.first = first;
        this.second = second;
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        try {
            return first.loadClass(name);
        } catch (ClassNotFoundException e) {
            return second.loadClass(name);
        }
    }

    @Override
    protected URL findResource(String name) {
        URL resource = first.getResource(name);
        return resource != null ? resource : second.getResource(name);
    }

    @Override
    protected Enumeration<URL> findResources(String name) throws IOException {
        // The LinkedHashSet drops URLs that both loaders return and keeps the first loader's URLs
        // in front.
        Set<URL> resources = new LinkedHashSet<>(Collections.list(first.getResources(name)));
        resources.addAll(Collections.list(second.getResources(name)));
        return Collections.enumeration(resources);
    }
}
