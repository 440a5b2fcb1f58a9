/*
 * Static setters that each assign one BaseKtActivity field and do nothing else. The caller decides
 * which of them run and in what order.
 */
package com.velrotor.reader.base;

import com.velrotor.reader.base.audio.AudioPlayerHelper;
import com.velrotor.reader.base.audio.AudioRepository;
import com.velrotor.reader.base.di.factory.ViewModelFactory;

/**
 * Fills the fields that BaseKtActivity declares; the subclasses' injectors call these first.
 */
public final class BaseKtActivity_MembersInjector {

  public static void injectViewModelFactory(BaseKtActivity instance,
      ViewModelFactory viewModelFactory) {
    // There is no null check. A null stored here makes the later lateinit read throw, as if the
    // field had never been injected.
    instance.viewModelFactory = viewModelFactory;
  }

  public static void injectAppResources(BaseKtActivity instance, AppResources appResources) {
    instance.appResources = appResources;
  }

  public static void injectAudioPlayerHelper(BaseKtActivity instance,
      AudioPlayerHelper audioPlayerHelper) {
    instance.audioPlayerHelper = audioPlayerHelper;
  }

  public static void injectAudioRepository(BaseKtActivity instance,
      AudioRepository audioRepository) {
    instance.audioRepository = audioRepository;
  }
}
