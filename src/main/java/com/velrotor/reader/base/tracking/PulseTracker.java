/*
 * Connects the reader to the tracker SDK. The constructor reads the configuration name, the
 * dispatch interval and the configuration URL from resources. It then wires the SDK's modules by
 * hand and starts identification and dispatch. After that, reinitialize pushes the stored user id
 * to the identity client. trackLogin builds a Login event as JSON and hands it to the event
 * client, which stores it until the dispatcher sends it in a batch.
 */
package com.velrotor.reader.base.tracking;

import android.content.Context;
import android.provider.Settings;

import com.google.gson.JsonObject;
import com.oblera.pulse.tracker.environment.PulseEnvironment;
import com.oblera.pulse.tracker.internal.PulseEnvironmentDiModule;
import com.oblera.pulse.tracker.internal.config.ConfigurationDiModule;
import com.oblera.pulse.tracker.internal.event.client.EventClient;
import com.oblera.pulse.tracker.internal.event.client.EventClientDiModule;
import com.oblera.pulse.tracker.internal.event.dispatcher.DispatcherDiModule;
import com.oblera.pulse.tracker.internal.identity.client.IdentityClient;
import com.oblera.pulse.tracker.internal.identity.client.IdentityClientDiModule;
import com.oblera.pulse.tracker.internal.identity.manager.IdentificationDiModule;
import com.oblera.pulse.tracker.internal.network.NetworkDiModule;
import com.oblera.pulse.tracker.internal.repository.RepositoryDiModule;
import com.oblera.pulse.tracker.internal.threads.ThreadsDiModule;
import com.velrotor.reader.R;
import com.velrotor.reader.base.model.ProvisionalItem;
import com.velrotor.reader.base.utils.User;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's tracker: builds the tracker's modules from the resources and starts identification
 * and dispatch.
 */
public class PulseTracker extends AbstractTracker {

    /**
     * Kept after construction so that a later user change reaches the running identification
     * manager.
     */
    private final IdentityClient identityClient;

    /**
     * Kept for trackLogin; events given to it are sent by the dispatcher that the constructor
     * starts.
     */
    private final EventClient eventClient;

    public PulseTracker(Context context) {
        Map<String, Object> options = new HashMap<>();
        options.put("configuration_name", context.getString(R.string.pulse_configuration_name));
        // The resource is an int of milliseconds and is widened to a long, the same type
        // TrackerTest passes under this key.
        options.put("interval_between_dispatches",
                (long) context.getResources().getInteger(R.integer.pulse_dispatch_interval_ms));
        // The last argument, the device's ANDROID_ID, is what the SDK sends as both deviceId and
        // adId when it identifies, as TrackerTest checks with its own id.
        PulseEnvironment environment = new PulseEnvironment(context,
                context.getString(R.string.pulse_configuration_url), options,
                Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));

        // Each module takes the modules it depends on as constructor arguments, so environment,
        // threads, network and repository come first and the dispatcher, which needs all the
        // others, comes last.
        PulseEnvironmentDiModule environmentModule = new PulseEnvironmentDiModule(environment);
        ThreadsDiModule threadsModule = new ThreadsDiModule();
        NetworkDiModule networkModule = new NetworkDiModule();
        RepositoryDiModule repositoryModule = new RepositoryDiModule(environmentModule);
        ConfigurationDiModule configurationModule =
                new ConfigurationDiModule(environmentModule, repositoryModule, networkModule);
        IdentityClientDiModule identityClientModule = new IdentityClientDiModule();
        EventClientDiModule eventClientModule = new EventClientDiModule(repositoryModule);
        IdentificationDiModule identificationModule = new IdentificationDiModule(environmentModule,
                threadsModule, repositoryModule, configurationModule, identityClientModule, networkModule);
        DispatcherDiModule dispatcherModule = new DispatcherDiModule(environmentModule, threadsModule,
                repositoryModule, networkModule, configurationModule, identificationModule, eventClientModule);

        // Both clients come from the same module instances the managers were built with, so ids
        // and events set here reach those managers.
        identityClient = identityClientModule.provideIdentityClient();
        eventClient = eventClientModule.provideEventClient();
        // Identification starts first; the dispatcher holds stored events back until an identity
        // has been saved.
        identificationModule.provideIdentificationManager().start();
        dispatcherModule.provideDispatchManager().start();
    }

    @Override
    public void reinitialize() {
        // Reads the id from the preferences on each call, so User.setUserId must run first; a new
        // user id makes the SDK identify again with it.
        identityClient.setUserId(User.getUserId());
    }

    @Override
    public void trackLogin(ProvisionalItem provisionalItem, LoginMethod loginMethod, boolean success) {
        JsonObject event = new JsonObject();
        // Only the event kind and login fields are set here; the SDK adds @id, device and actor
        // before sending.
        event.addProperty("@type", "Login");
        // name() gives the enum constant's name, so the only possible value is SPID.
        event.addProperty("loginMethod", loginMethod.name());
        event.addProperty("success", success);
        // A login without a provisional item is still tracked, only without customer and catalog.
        if (provisionalItem != null) {
            event.addProperty("customer", provisionalItem.getCustomer());
            event.addProperty("catalog", provisionalItem.getCatalog());
        }
        eventClient.track(event);
    }
}
