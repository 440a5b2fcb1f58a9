/*
 * Fills the injected fields of a LoginBuyActivity from five Dagger providers. injectMembers first
 * sets the four BaseKtActivity fields through that class's injector, then sets the activity's own
 * authentication manager, reading each provider once per call. The static
 * injectAuthenticateManager can also be used alone to set just that field.
 */
package com.velrotor.reader.ui;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.BaseKtActivity_MembersInjector;
import com.velrotor.reader.base.audio.AudioPlayerHelper;
import com.velrotor.reader.base.audio.AudioRepository;
import com.velrotor.reader.base.authenticate.AuthenticateManager;
import com.velrotor.reader.base.di.factory.ViewModelFactory;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class LoginBuyActivity_MembersInjector implements MembersInjector<LoginBuyActivity> {
  private final Provider<ViewModelFactory> viewModelFactoryProvider;

  private final Provider<AppResources> appResourcesProvider;

  private final Provider<AudioPlayerHelper> audioPlayerHelperProvider;

  private final Provider<AudioRepository> audioRepositoryProvider;

  private final Provider<AuthenticateManager> authenticateManagerProvider;

  /**
   * Keeps the providers unresolved; no dependency is created until injectMembers asks each one for
   * a value.
   */
  public LoginBuyActivity_MembersInjector(Provider<ViewModelFactory> viewModelFactoryProvider,
      Provider<AppResources> appResourcesProvider,
      Provider<AudioPlayerHelper> audioPlayerHelperProvider,
      Provider<AudioRepository> audioRepositoryProvider,
      Provider<AuthenticateManager> authenticateManagerProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.appResourcesProvider = appResourcesProvider;
    this.audioPlayerHelperProvider = audioPlayerHelperProvider;
    this.audioRepositoryProvider = audioRepositoryProvider;
    this.authenticateManagerProvider = authenticateManagerProvider;
  }

  /**
   * Static factory that takes the same arguments as the constructor and adds no checks or caching.
   */
  public static MembersInjector<LoginBuyActivity> create(
      Provider<ViewModelFactory> viewModelFactoryProvider,
      Provider<AppResources> appResourcesProvider,
      Provider<AudioPlayerHelper> audioPlayerHelperProvider,
      Provider<AudioRepository> audioRepositoryProvider,
      Provider<AuthenticateManager> authenticateManagerProvider) {
    return new LoginBuyActivity_MembersInjector(viewModelFactoryProvider, appResourcesProvider, audioPlayerHelperProvider, audioRepositoryProvider, authenticateManagerProvider);
  }

  @Override
  public void injectMembers(LoginBuyActivity instance) {
    // Base-class fields come first, so the view model factory, resources and audio objects are
    // already in place when the authentication manager is assigned.
    BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseKtActivity_MembersInjector.injectAppResources(instance, appResourcesProvider.get());
    BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, audioPlayerHelperProvider.get());
    BaseKtActivity_MembersInjector.injectAudioRepository(instance, audioRepositoryProvider.get());
    injectAuthenticateManager(instance, authenticateManagerProvider.get());
  }

  /**
   * Assigns the field directly, so the field must be visible from this package, and the call
   * replaces any manager already set.
   */
  public static void injectAuthenticateManager(LoginBuyActivity instance,
      AuthenticateManager authenticateManager) {
    instance.authenticateManager = authenticateManager;
  }
}
