package evbeRel.rest.v1;

import dagger.internal.Factory;

/**
 * Every get() builds a new ConfigResource. Only the factory itself is shared.
 */
public final class ConfigResource_Factory implements Factory<ConfigResource> {
  @Override
  public ConfigResource get() {
    return newInstance();
  }

  public static ConfigResource_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ConfigResource newInstance() {
    return new ConfigResource();
  }

  private static final class InstanceHolder {
    static final ConfigResource_Factory INSTANCE = new ConfigResource_Factory();
  }
}
