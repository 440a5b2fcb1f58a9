package com.velrotor.reader.base.di.factory;

/**
 * Injected into the activities; nothing here uses it yet.
 */
public class ViewModelFactory {
}
