/*
 * Chains module managers into a linked list in which each node wraps one ILinkableModuleManager
 * and points forward to the next node and back to its parent. Queries walk forward, combining each
 * inner manager's lists with those of the rest of the chain. EMPTY_MANAGER stands in for a missing
 * next or parent, so recursion stops without null checks. Appending or detaching relinks nodes and
 * clears cached lists from the changed node up through every parent.
 */
package org.mule.tooling.core.module.internal;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.mule.tooling.core.module.ExternalContributionMuleModule;
import org.mule.tooling.core.module.MuleModule;
import org.mule.tooling.model.project.MuleExtension;
import org.mule.tooling.utils.collection.ListView;

/**
 * A module manager built as a linked structure of {@link ILinkableModuleManager}
 * elements, exposing the concatenation of all their modules.
 */
public class LinkedModuleManager extends BaseModuleManager {

  /**
   * Shared terminator: its queries return empty lists or false, and its clearCache, detach and
   * searchAndDetach do nothing.
   */
  public static final LinkedModuleManager EMPTY_MANAGER = new EmptyLinkedModuleManager();

  private ILinkableModuleManager thisManager;
  private Optional<LinkedModuleManager> next = Optional.empty();
  private Optional<LinkedModuleManager> parent = Optional.empty();
  private Object lock = new Object();
  /**
   * Combined core-plus-external list, built lazily in getModules and reset to null by clearCache.
   * It is volatile so the unlocked first read in getModules sees a fully built list.
   */
  private volatile List<MuleModule> cachedAllModules;

  public LinkedModuleManager(ILinkableModuleManager value) {

    // When the wrapped manager is itself linked, it gets this node as its parent, so a cache clear
    // inside it also reaches this node.
    if (value instanceof LinkedModuleManager) {
      ((LinkedModuleManager) value).setParentManager(this);
    }
    thisManager = value;
  }

  private void setParentManager(LinkedModuleManager parent) {
    this.parent = Optional.ofNullable(parent);
  }

  /**
   * Recurses to the tail and attaches a new node there. With A then B, appending C walks to B,
   * links B to C, then clears the caches of B and then A.
   */
  public synchronized void append(ILinkableModuleManager manager) {
    if (next.isPresent()) {
      next.get().append(manager);
    } else {
      LinkedModuleManager nextManager = new LinkedModuleManager(manager);
      nextManager.setParentManager(this);
      this.setNext(nextManager);
      this.clearCache();
    }

  }

  /**
   * The root's own inner manager cannot be removed. Otherwise the manager is also tried inside a
   * wrapped linked manager and then searched for along the rest of the chain.
   */
  public void detach(ILinkableModuleManager toRemove) {
    if (thisManager == toRemove) {
      throw new IllegalArgumentException(detachErrorMessage(toRemove, "cannot detach root module manager"));
    }
    if (thisManager instanceof LinkedModuleManager) {
      ((LinkedModuleManager) thisManager).detach(toRemove);
    }
    next().searchAndDetach(toRemove);
  }

  /**
   * Propagates upward because every ancestor's combined lists include this node's modules; the
   * walk ends at EMPTY_MANAGER.
   */
  protected void clearCache() {
    getCache().clear();
    this.cachedAllModules = null;
    this.parent().clearCache();
  }

  /**
   * On a match, the parent's caches are cleared and the parent is linked straight to this node's
   * successor. For A to B to C, removing B's manager makes C follow A, with A as C's parent. A
   * node with no parent throws instead.
   */
  protected void searchAndDetach(ILinkableModuleManager toRemove) {
    if (thisManager == toRemove) {
      LinkedModuleManager parentManager = this.parent.orElseThrow(
          () -> new IllegalStateException(detachErrorMessage(toRemove, "cannot detach an already detached manager")));
      parentManager.clearCache();
      parentManager.setNext(this.getNextManager().orElse(null));
      this.parent = Optional.empty();
    } else {
      next().searchAndDetach(toRemove);
    }

  }

  public Optional<LinkedModuleManager> getNextManager() {
    return next;
  }

  private LinkedModuleManager next() {
    return this.next.orElse(EMPTY_MANAGER);
  }

  private LinkedModuleManager parent() {
    return this.parent.orElse(EMPTY_MANAGER);
  }

  private void setNext(LinkedModuleManager nextManager) {
    if (nextManager != null) {
      nextManager.setParentManager(this);
    }
    this.next = Optional.ofNullable(nextManager);
  }

  public ILinkableModuleManager getInnerManager() {
    return thisManager;
  }

  @Override
  public String getMuleVersion() {
    return thisManager.getMuleVersion();
  }

  /**
   * Returns the first manager along the chain that reports the extension, descending into a
   * wrapped linked manager so that a non-linked manager comes back; empty when none holds it.
   */
  public Optional<ILinkableModuleManager> getManagerContaining(MuleExtension extension) {
    if (thisManager.containsExtension(extension)) {
      if (thisManager instanceof LinkedModuleManager) {
        return ((LinkedModuleManager) thisManager).getManagerContaining(extension);
      }
      return Optional.of(thisManager);
    }
    return this.next().getManagerContaining(extension);
  }

  @Override
  public boolean containsExtension(MuleExtension extension) {
    return thisManager.containsExtension(extension) || this.next().containsExtension(extension);
  }

  /**
   * Double-checked locking: the field is read once without the lock and again inside it, so only
   * one thread builds the list.
   */
  @Override
  public List<MuleModule> getModules() {
    List<MuleModule> result = this.cachedAllModules;
    if (result == null) {
      synchronized (lock) {
        result = this.cachedAllModules;
        if (result == null) {
          result = this.cachedAllModules = ListView.<MuleModule>of(this.getCoreModules(), this.getExternalModules());
        }
      }
    }
    return result;
  }

  @Override
  public List<MuleModule> getCoreModules() {
    return ListView.of(thisManager.getCoreModules(), next().getCoreModules());
  }

  @Override
  public List<ExternalContributionMuleModule> getExternalModules() {
    return ListView.of(thisManager.getExternalModules(), this.next().getExternalModules());
  }

  @Override
  public String toString() {
    return "LinkedModuleManager [thisManager=" + thisManager + ", next=" + next + "]";
  }

  private String detachErrorMessage(ILinkableModuleManager toRemove, String message) {
    return message + ", thisManager= " + thisManager + ", toRemove= " + toRemove;
  }

  private static class EmptyLinkedModuleManager extends LinkedModuleManager {

    public EmptyLinkedModuleManager() {
      super(null);
    }

    @Override
    public void append(ILinkableModuleManager manager) {
      throw new IllegalStateException("The empty manager cannot be part of a linked module manager");
    }

    @Override
    protected void searchAndDetach(ILinkableModuleManager toRemove) {}

    @Override
    protected void clearCache() {
      //do nothing;
    }

    @Override
    public Optional<LinkedModuleManager> getNextManager() {
      return Optional.empty();
    }

    @Override
    public void detach(ILinkableModuleManager toRemove) {
      //do nothing
    }

    @Override
    public List<MuleModule> getModules() {
      return Collections.emptyList();
    }

    @Override
    public List<MuleModule> getCoreModules() {
      return Collections.emptyList();
    }

    @Override
    public List<ExternalContributionMuleModule> getExternalModules() {
      return Collections.emptyList();
    }

    @Override
    public boolean containsExtension(MuleExtension extension) {
      return false;
    }

    @Override
    public Optional<ILinkableModuleManager> getManagerContaining(MuleExtension extension) {
      return Optional.empty();
    }

    @Override
    public String toString() {
      return "EmptyLinkedModuleManager []";
    }

  }
}
