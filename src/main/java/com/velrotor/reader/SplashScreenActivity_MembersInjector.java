/*
 * Fills the injected fields of a SplashScreenActivity from five Dagger providers. The providers
 * are stored when the injector is built, and each injectMembers call asks them for values. It
 * first sets the four fields that the BaseKtActivity injector handles, then the activity's own
 * audio repository, preferences and resources through the static setters below. Those static
 * setters can also be called alone to set a single field.
 */
package com.velrotor.reader;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.BaseKtActivity_MembersInjector;
import com.velrotor.reader.base.audio.AudioPlayerHelper;
import com.velrotor.reader.base.audio.AudioRepository;
import com.velrotor.reader.base.di.factory.ViewModelFactory;
import com.velrotor.reader.base.preferences.AppPrefs;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class SplashScreenActivity_MembersInjector implements MembersInjector<SplashScreenActivity> {
  private final Provider<ViewModelFactory> viewModelFactoryProvider;

  private final Provider<AppResources> appResourcesProvider;

  private final Provider<AudioPlayerHelper> audioPlayerHelperProvider;

  private final Provider<AudioRepository> audioRepositoryProvider;

  private final Provider<AppPrefs> appPrefsProvider;

  /**
   * Stores the providers without calling them, so no dependency is created until injectMembers
   * runs.
   */
  public SplashScreenActivity_MembersInjector(Provider<ViewModelFactory> viewModelFactoryProvider,
      Provider<AppResources> appResourcesProvider,
      Provider<AudioPlayerHelper> audioPlayerHelperProvider,
      Provider<AudioRepository> audioRepositoryProvider, Provider<AppPrefs> appPrefsProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.appResourcesProvider = appResourcesProvider;
    this.audioPlayerHelperProvider = audioPlayerHelperProvider;
    this.audioRepositoryProvider = audioRepositoryProvider;
    this.appPrefsProvider = appPrefsProvider;
  }

  public static MembersInjector<SplashScreenActivity> create(
      Provider<ViewModelFactory> viewModelFactoryProvider,
      Provider<AppResources> appResourcesProvider,
      Provider<AudioPlayerHelper> audioPlayerHelperProvider,
      Provider<AudioRepository> audioRepositoryProvider, Provider<AppPrefs> appPrefsProvider) {
    return new SplashScreenActivity_MembersInjector(viewModelFactoryProvider, appResourcesProvider, audioPlayerHelperProvider, audioRepositoryProvider, appPrefsProvider);
  }

  @Override
  public void injectMembers(SplashScreenActivity instance) {
    // Base-class fields are set before the activity's own fields. The appResources and
    // audioRepository providers are each read twice in this method: once for the base setter and
    // once for the activity's setter.
    BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseKtActivity_MembersInjector.injectAppResources(instance, appResourcesProvider.get());
    BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, audioPlayerHelperProvider.get());
    BaseKtActivity_MembersInjector.injectAudioRepository(instance, audioRepositoryProvider.get());
    // This get() is a separate call from the one above, so the two audio repository fields point
    // to the same object only when the provider returns the same instance each time.
    injectAudioRepository(instance, audioRepositoryProvider.get());
    injectAppPrefs(instance, appPrefsProvider.get());
    injectAppResources(instance, appResourcesProvider.get());
  }

  public static void injectAudioRepository(SplashScreenActivity instance,
      AudioRepository audioRepository) {
    instance.audioRepository = audioRepository;
  }

  public static void injectAppPrefs(SplashScreenActivity instance, AppPrefs appPrefs) {
    instance.appPrefs = appPrefs;
  }

  public static void injectAppResources(SplashScreenActivity instance, AppResources appResources) {
    instance.appResources = appResources;
  }
}
