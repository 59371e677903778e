/*
 * Dagger factory for ImagePreviewController: each get() returns a new controller, and create()
 * returns one shared factory from a holder class loaded on first use.
 */
package evbeRel.fx.ui.ctrl;

import dagger.internal.Factory;

public final class ImagePreviewController_Factory implements Factory<ImagePreviewController> {
  @Override
  public final ImagePreviewController get() {
    return newInstance();
  }

  public static ImagePreviewController_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ImagePreviewController newInstance() {
    return new ImagePreviewController();
  }

  private static final class InstanceHolder {
    static final ImagePreviewController_Factory INSTANCE = new ImagePreviewController_Factory();
  }
}
