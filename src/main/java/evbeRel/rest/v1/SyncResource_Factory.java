package evbeRel.rest.v1;

import dagger.internal.Factory;

/**
 * Every get() builds a new SyncResource. Only the factory itself is shared.
 */
public final class SyncResource_Factory implements Factory<SyncResource> {
  @Override
  public SyncResource get() {
    return newInstance();
  }

  public static SyncResource_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static SyncResource newInstance() {
    return new SyncResource();
  }

  private static final class InstanceHolder {
    static final SyncResource_Factory INSTANCE = new SyncResource_Factory();
  }
}
