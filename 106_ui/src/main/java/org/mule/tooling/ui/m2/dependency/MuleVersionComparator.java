/*
 * Orders MuleVersion values oldest first using newerThan and sameAs; INSTANCE is a shared,
 * stateless comparator.
 */
package org.mule.tooling.ui.m2.dependency;

import java.util.Comparator;

import org.mule.runtime.api.meta.MuleVersion;

public class MuleVersionComparator implements Comparator<MuleVersion> {

    public static final MuleVersionComparator INSTANCE = new MuleVersionComparator();

    @Override
    public int compare(MuleVersion v1, MuleVersion v2) {
        return v1.newerThan(v2) ? 1 : v1.sameAs(v2) ? 0 : -1;
    }
}
