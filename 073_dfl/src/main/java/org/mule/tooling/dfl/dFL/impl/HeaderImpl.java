/*
 * Holds a header made of a list of contained directives (feature 0) and one contained separator
 * (feature 1), with EMF change notification. The directive list is created on first read and
 * handles containment itself. The separator uses the pattern of detaching the old child, attaching
 * the new one, swapping the field through basicSetSeparator and dispatching the collected
 * notifications once. The reflective eGet, eSet, eUnset and eIsSet route IDs 0 and 1 to these
 * members and defer other IDs to the superclass.
 */
package org.mule.tooling.dfl.dFL.impl;

import java.util.Collection;

import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;
import org.mule.tooling.dfl.dFL.DFLPackage;
import org.mule.tooling.dfl.dFL.Directive;
import org.mule.tooling.dfl.dFL.Header;
import org.mule.tooling.dfl.dFL.HeaderSeparator;

public class HeaderImpl extends MinimalEObjectImpl.Container implements Header {
    protected EList<Directive> directives;
    protected HeaderSeparator separator;

    protected HeaderImpl() {
        super();
    }

    protected EClass eStaticClass() {
        return DFLPackage.eINSTANCE.getHeader();
    }

    @Override
    public EList<Directive> getDirectives() {
        // Lazy creation means a header with no directives never allocates a list. The list is
        // bound to this object and feature 0, so adding a directive makes this header its
        // container.
        if (this.directives == null) {
            this.directives = (EList<Directive>)new EObjectContainmentEList(Directive.class, this, 0);
        }
        return this.directives;
    }

    @Override
    public HeaderSeparator getSeparator() {
        return this.separator;
    }

    /**
     * Swaps only the field and leaves the separator's container link to setSeparator or to the
     * caller of eInverseRemove. The SET notification is returned in the chain, not sent.
     */
    public NotificationChain basicSetSeparator(final HeaderSeparator newSeparator, NotificationChain msgs) {
        final HeaderSeparator oldSeparator = this.separator;
        this.separator = newSeparator;
        if (this.eNotificationRequired()) {
            final ENotificationImpl notification = new ENotificationImpl(this, 1, 1, oldSeparator, newSeparator);
            if (msgs == null) {
                msgs = notification;
            }
            else {
                msgs.add(notification);
            }
        }
        return msgs;
    }

    @Override
    public void setSeparator(final HeaderSeparator newSeparator) {
        if (newSeparator != this.separator) {
            NotificationChain msgs = null;
            if (this.separator != null) {
                // -2 is EOPPOSITE_FEATURE_BASE minus feature 1, identifying the separator's
                // container link.
                msgs = ((InternalEObject)this.separator).eInverseRemove(this, -2, null, msgs);
            }
            if (newSeparator != null) {
                msgs = ((InternalEObject)newSeparator).eInverseAdd(this, -2, null, msgs);
            }
            msgs = this.basicSetSeparator(newSeparator, msgs);
            if (msgs != null) {
                msgs.dispatch();
            }
        }
        else if (this.eNotificationRequired()) {
            this.eNotify(new ENotificationImpl(this, 1, 1, newSeparator, newSeparator));
        }
    }

    /**
     * Case 0 removes the departing directive from the list without calling back into it, because
     * the directive is already updating its own side.
     */
    @Override
    public NotificationChain eInverseRemove(final InternalEObject otherEnd, final int featureID, final NotificationChain msgs) {
        switch (featureID) {
            case 0: {
                return ((InternalEList)this.getDirectives()).basicRemove(otherEnd, msgs);
            }
            case 1: {
                return this.basicSetSeparator(null, msgs);
            }
            default: {
                return super.eInverseRemove(otherEnd, featureID, msgs);
            }
        }
    }

    @Override
    public Object eGet(final int featureID, final boolean resolve, final boolean coreType) {
        switch (featureID) {
            case 0: {
                return this.getDirectives();
            }
            case 1: {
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
                // Replaces the whole list. clear detaches every current directive before the
                // elements of the new collection are added and contained. The collection is cast
                // without a check.
                this.getDirectives().clear();
                this.getDirectives().addAll((Collection)newValue);
                break;
            }
            case 1: {
                this.setSeparator((HeaderSeparator)newValue);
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
                this.getDirectives().clear();
                break;
            }
            case 1: {
                this.setSeparator(null);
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
                // Reads the field directly, so asking whether directives are set does not create
                // the list; an empty list counts as unset.
                return this.directives != null && !this.directives.isEmpty();
            }
            case 1: {
                return this.separator != null;
            }
            default: {
                return super.eIsSet(featureID);
            }
        }
    }
}
