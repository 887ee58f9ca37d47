/*
 * Supplies one Guice injector for the DFL language, built from the runtime, IDE, shared-state and
 * UI modules mixed together. Holder-class initialisation delays building it until the first
 * dflInjector call, and the JVM runs that initialisation once.
 */
package org.mule.tooling.dfl.ui.contentassist.evaluator;

import com.google.inject.Guice;
import com.google.inject.Injector;

import org.eclipse.xtext.ui.shared.SharedStateModule;
import org.eclipse.xtext.util.Modules2;
import org.mule.tooling.dfl.DFLRuntimeModule;
import org.mule.tooling.dfl.ide.DFLIdeModule;
import org.mule.tooling.dfl.ui.DFLUiModule;
import org.mule.tooling.dfl.ui.internal.DflActivator;

public class DwelModuleInjector {

  /**
   * Any failure while building the modules or the injector surfaces as an initialisation error on
   * the first call.
   */
  private static class Singleton {

    private static final Injector instance;

    static {
      com.google.inject.Module runtimeModule = new DFLRuntimeModule();
      com.google.inject.Module ideModule = new DFLIdeModule();
      com.google.inject.Module sharedStateModule = new SharedStateModule();
      com.google.inject.Module uiModule = new DFLUiModule(DflActivator.getInstance());

      com.google.inject.Module mergedModule =
              Modules2.mixin(runtimeModule, ideModule, sharedStateModule, uiModule);
      instance = Guice.createInjector(mergedModule);

    }
  }

  public static Injector dflInjector() {
    return Singleton.instance;
  }
}
