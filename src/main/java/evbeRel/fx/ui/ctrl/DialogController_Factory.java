/*
 * Dagger factory for DialogController: get() builds a new controller on each call, while create()
 * hands out one shared factory held in a holder class that loads on first use.
 */
package evbeRel.fx.ui.ctrl;

import dagger.internal.Factory;

public final class DialogController_Factory implements Factory<DialogController> {
  @Override
  public final DialogController get() {
    return newInstance();
  }

  public static DialogController_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static DialogController newInstance() {
    return new DialogController();
  }

  private static final class InstanceHolder {
    static final DialogController_Factory INSTANCE = new DialogController_Factory();
  }
}
