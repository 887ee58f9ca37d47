/*
 * Holds a single string attribute, the separator text (feature 0), which defaults to null. It
 * supports EMF change notification and reflective access through eGet, eSet, eUnset and eIsSet.
 */
package org.mule.tooling.dfl.dFL.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;
import org.mule.tooling.dfl.dFL.DFLPackage;
import org.mule.tooling.dfl.dFL.HeaderSeparator;

public class HeaderSeparatorImpl extends MinimalEObjectImpl.Container implements HeaderSeparator {
    /**
     * Default used by the constructor and by eUnset; because it is null, an unset separator reads
     * as null.
     */
    protected static final String SEPARATOR_EDEFAULT = null;
    protected String separator;

    protected HeaderSeparatorImpl() {
        this.separator = HeaderSeparatorImpl.SEPARATOR_EDEFAULT;
    }

    protected EClass eStaticClass() {
        return DFLPackage.eINSTANCE.getHeaderSeparator();
    }

    @Override
    public String getSeparator() {
        return this.separator;
    }

    @Override
    public void setSeparator(final String newSeparator) {
        // There is no equality check here, so setting the same string again still sends a SET
        // notification carrying the old and new values.
        final String oldSeparator = this.separator;
        this.separator = newSeparator;
        if (this.eNotificationRequired()) {
            this.eNotify(new ENotificationImpl(this, 1, 0, oldSeparator, this.separator));
        }
    }

    @Override
    public Object eGet(final int featureID, final boolean resolve, final boolean coreType) {
        switch (featureID) {
            case 0: {
                return this.getSeparator();
            }
            default: {
                return super.eGet(featureID, resolve, coreType);
            }
        }
    }

    @Override
    public void eSet(final int featureID, final Object newValue) {
        switch (featureID) {
            case 0: {
                this.setSeparator((String)newValue);
                break;
            }
            default: {
                super.eSet(featureID, newValue);
                break;
            }
        }
    }

    @Override
    public void eUnset(final int featureID) {
        switch (featureID) {
            case 0: {
                this.setSeparator(HeaderSeparatorImpl.SEPARATOR_EDEFAULT);
                break;
            }
            default: {
                super.eUnset(featureID);
                break;
            }
        }
    }

    @Override
    public boolean eIsSet(final int featureID) {
        switch (featureID) {
            case 0: {
                // With a null default this reduces to separator != null, so an empty string counts
                // as set.
                return (HeaderSeparatorImpl.SEPARATOR_EDEFAULT == null) ? (this.separator != null) : (!HeaderSeparatorImpl.SEPARATOR_EDEFAULT.equals(this.separator));
            }
            default: {
                return super.eIsSet(featureID);
            }
        }
    }

    @Override
    public String toString() {
        // A proxy keeps the inherited text. Otherwise the value is appended, so a separator "|"
        // gives the base text followed by " (separator: |)", and a null gives " (separator:
        // null)".
        if (this.eIsProxy()) {
            return super.toString();
        }
        final StringBuffer result = new StringBuffer(super.toString());
        result.append(" (separator: ");
        result.append(this.separator);
        result.append(')');
        return result.toString();
    }
}
