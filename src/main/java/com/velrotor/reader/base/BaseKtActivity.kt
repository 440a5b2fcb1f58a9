/*
 * Declares the fields that the injectors fill. lateinit exposes each backing field publicly, which
 * is what lets the Java injector assign them. Reading one before injection throws
 * UninitializedPropertyAccessException.
 */
package com.velrotor.reader.base

import androidx.fragment.app.FragmentActivity
import com.velrotor.reader.base.audio.AudioPlayerHelper
import com.velrotor.reader.base.audio.AudioRepository
import com.velrotor.reader.base.di.factory.ViewModelFactory

/**
 * Base of the app's activities. Its fields are filled by BaseKtActivity_MembersInjector.
 */
abstract class BaseKtActivity : FragmentActivity() {
    lateinit var viewModelFactory: ViewModelFactory

    lateinit var appResources: AppResources

    lateinit var audioPlayerHelper: AudioPlayerHelper

    lateinit var audioRepository: AudioRepository
}
