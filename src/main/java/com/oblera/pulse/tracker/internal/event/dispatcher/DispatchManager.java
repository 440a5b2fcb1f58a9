/*
 * On start, connects one processor to one source. Each time the source reports that events and an
 * identity are stored, it waits for a data collector URL, fetching the configuration if that URL
 * is empty. It then asks the processor to send. Every trigger shares that one processor, whose own
 * in-progress flag keeps sends from overlapping.
 */
package com.oblera.pulse.tracker.internal.event.dispatcher;

import com.oblera.pulse.tracker.internal.config.ConfigurationManager;
import com.oblera.pulse.tracker.internal.di.Provider;

/**
 * Sends stored events to the data collector when its source fires. While the collector URL is
 * empty, the configuration is fetched first.
 */
public class DispatchManager {

    private final ConfigurationManager configurationManager;
    private final Provider<String> dataCollectorUrlProvider;
    private final ProcessorFactory processorFactory;
    private final SourceFactory sourceFactory;
    private boolean started;

    DispatchManager(ConfigurationManager configurationManager, Provider<String> dataCollectorUrlProvider,
                    ProcessorFactory processorFactory, SourceFactory sourceFactory) {
        this.configurationManager = configurationManager;
        this.dataCollectorUrlProvider = dataCollectorUrlProvider;
        this.processorFactory = processorFactory;
        this.sourceFactory = sourceFactory;
    }

    /**
     * Starts dispatching. Later calls do nothing.
     */
    public synchronized void start() {
        if (started) {
            return;
        }
        // The flag is set under the object's lock before anything else, so concurrent start calls
        // cannot create two processors and two sources.
        started = true;
        final ProcessorFactory.Processor processor = processorFactory.createProcessor();
        sourceFactory.createSource(new SourceFactory.Callback() {
            @Override
            public void onDispatchNeeded() {
                // If the configuration fetch leaves the collector URL empty, this trigger is
                // dropped; the source's next check tries again.
                configurationManager.runWhenUrlKnown(dataCollectorUrlProvider, new Runnable() {
                    @Override
                    public void run() {
                        processor.process();
                    }
                });
            }
        }).start();
    }
}
