/*
 * Fills SPiDLoginFragment's three fields by hand. The authenticate manager comes from the core
 * component given to the builder. A new SpidPreferences and the shared UserPreferences instance
 * are fetched on every inject.
 */
package com.velrotor.reader.spid.di;

import com.velrotor.reader.base.di.CoreComponent;
import com.velrotor.reader.base.preferences.UserPreferences;
import com.velrotor.reader.spid.SPiDLoginFragment;
import com.velrotor.reader.spid.SpidPreferences;

/**
 * The SPiD component, in the style of a generated one: built on the core component, it fills the
 * login fragment's fields.
 */
public final class DaggerSpidComponent {

  private final CoreComponent coreComponent;

  private DaggerSpidComponent(CoreComponent coreComponent) {
    this.coreComponent = coreComponent;
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * The builder must have been given a core component, because inject calls it directly.
   */
  public void inject(SPiDLoginFragment instance) {
    instance.authenticateManager = coreComponent.authenticateManager();
    // Each injection gets a new object, which holds no state beyond the preferences it reads.
    instance.spidPreferences = new SpidPreferences();
    instance.userPreferences = UserPreferences.instance();
  }

  public static final class Builder {
    private CoreComponent coreComponent;

    private Builder() {
    }

    public Builder coreComponent(CoreComponent coreComponent) {
      this.coreComponent = coreComponent;
      return this;
    }

    public DaggerSpidComponent build() {
      return new DaggerSpidComponent(coreComponent);
    }
  }
}
