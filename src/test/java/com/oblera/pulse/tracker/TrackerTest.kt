/*
 * Tests the tracker SDK's configuration, identification and dispatch under Robolectric. The
 * modules are built the way PulseTracker builds them and all point at one MockWebServer. Replies
 * are looked up by request path in a concurrent map, so a test can set or change them while the
 * SDK runs. start builds new environment, repository, configuration, identification and dispatcher
 * modules, while the threads, network and identity client modules are fields shared with them.
 * Helpers take requests in order, unzip collector batches, poll for state that changes on SDK
 * threads and wait for the SDK's threads to go idle.
 */
package com.oblera.pulse.tracker

import android.app.Application
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.oblera.pulse.tracker.environment.PulseEnvironment
import com.oblera.pulse.tracker.internal.PulseEnvironmentDiModule
import com.oblera.pulse.tracker.internal.config.ConfigurationDiModule
import com.oblera.pulse.tracker.internal.event.client.EventClientDiModule
import com.oblera.pulse.tracker.internal.event.dispatcher.DispatcherDiModule
import com.oblera.pulse.tracker.internal.identity.client.IdentityClientDiModule
import com.oblera.pulse.tracker.internal.identity.manager.IdentificationDiModule
import com.oblera.pulse.tracker.internal.network.NetworkDiModule
import com.oblera.pulse.tracker.internal.repository.Configuration
import com.oblera.pulse.tracker.internal.repository.RepositoryDiModule
import com.oblera.pulse.tracker.internal.threads.ThreadsDiModule
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import okio.GzipSource
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit.SECONDS

/**
 * These are the paths the SDK requests below the base, identity and collector URLs. The dispatch
 * interval is one minute, which the last test moves forward by hand.
 */
private const val CONFIG = "/android-config.json"
private const val CIS = "/cis/api/v1/identify"
private const val TRACK = "/dc/api/v1/track"
private const val INTERVAL = 60_000L

/** The tracker's modules joined as the app joins them, against a MockWebServer answering by path. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class) // the app's own tracker would share this storage
class TrackerTest {
    /**
     * The map is concurrent because the server's dispatcher thread reads it while the test thread
     * writes it.
     */
    private val replies = ConcurrentHashMap<String, MockResponse>()
    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            // Unknown paths get 404, so a test that sets no configuration reply makes the
            // configuration fetch fail.
            override fun dispatch(r: RecordedRequest) = replies[r.path] ?: MockResponse().setResponseCode(404)
        }
    }
    /**
     * JUnit makes a new instance for each test, so these are fresh per test, and start passes them
     * into every module that needs them.
     */
    private val threads = ThreadsDiModule()
    private val network = NetworkDiModule()
    private val identityModule = IdentityClientDiModule()
    /**
     * These are lateinit because they depend on the environment, which start builds from the
     * server's URL.
     */
    private lateinit var repo: RepositoryDiModule
    private lateinit var events: EventClientDiModule

    @After
    fun stop() = server.shutdown()

    private fun url(path: String) = server.url(path).toString()

    /**
     * Replaces any earlier reply for the path; the empty default body suits endpoints whose reply
     * is not read.
     */
    private fun reply(path: String, code: Int, body: String = "") {
        replies[path] = MockResponse().setResponseCode(code).setBody(body)
    }

    /**
     * fields is placed before doTracking, so it must end with a comma; leaving out environmentId
     * or jwe gives the incomplete replies used by the storage test.
     */
    private fun identityReply(fields: String = """"environmentId":"env-1","jwe":"jwe-1",""") =
        reply(CIS, 200, """{"data":{$fields"doTracking":true},"status":"success"}""")

    private fun start(vararg options: Pair<String, Any>, beforeStart: () -> Unit = {}) {
        // The base URL is the server root, so the configuration is fetched from CONFIG there
        // unless options such as cis_url or data_collector_url give the URLs directly. The
        // identify body must echo ad-1 as both deviceId and adId.
        val env = PulseEnvironmentDiModule(PulseEnvironment(RuntimeEnvironment.getApplication(), url("/"),
            mapOf("configuration_name" to "reader", "interval_between_dispatches" to INTERVAL, *options), "ad-1"))
        repo = RepositoryDiModule(env)
        events = EventClientDiModule(repo)
        val configuration = ConfigurationDiModule(env, repo, network)
        val identification = IdentificationDiModule(env, threads, repo, configuration, identityModule, network)
        val dispatcher = DispatcherDiModule(env, threads, repo, network, configuration, identification, events)
        // beforeStart runs after wiring but before either manager starts, so anything it queues is
        // already waiting when identification begins.
        beforeStart()
        identification.provideIdentificationManager().start()
        dispatcher.provideDispatchManager().start()
    }

    private fun track(type: String) = events.provideEventClient().track(JsonObject().apply { addProperty("@type", type) })

    /**
     * Types of the events still in the repository, which are the events not yet delivered.
     */
    private fun stored() = repo.provideEventDao().getAll().values.map { it["@type"].asString }

    /**
     * Blocks up to ten seconds for the next request and fails if it is for another path, so each
     * test also checks the order of requests.
     */
    private fun take(path: String): RecordedRequest = server.takeRequest(10, SECONDS)!!.also { assertEquals(path, it.path) }

    /** Takes the next collector request and returns its gunzipped events. */
    private fun sent(): JsonArray {
        val request = take(TRACK)
        assertEquals("gzip", request.getHeader("Content-Encoding"))
        // The collector gets a gzip stream holding one JSON array with the whole batch.
        val json = Buffer().apply { writeAll(GzipSource(request.body)) }.readUtf8()
        return Gson().fromJson(json, JsonArray::class.java)
    }

    /**
     * Polls every 10 ms and throws IllegalStateException after ten seconds, for state that SDK
     * threads change without any signal.
     */
    private fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "condition not met in time" }
            Thread.sleep(10)
        }
    }

    /** Waits until the business thread, then the network thread, have done what they were given. */
    private fun drain() {
        // Each latch opens when a marker runnable, queued behind earlier work, has run. The
        // business thread goes first because its work may hand tasks to the network thread.
        val business = threads.provideBusinessThreadHandler()
        for (run in listOf<(Runnable) -> Unit>({ business.post(it) }, { network.provideNetworkTaskManager().execute(it) })) {
            val done = CountDownLatch(1)
            run(Runnable { done.countDown() })
            assertTrue(done.await(10, SECONDS))
        }
    }

    /**
     * Uses the configuration entry that matches configuration_name for both URLs and does not
     * fetch the configuration again.
     */
    @Test
    fun configurationEntryIsStoredAndItsUrlsUsed() {
        // There are two named entries and only the one named reader must be used; the other
        // entry's URLs lead nowhere.
        reply(CONFIG, 200, """{"other":{"datacollector":"http://127.0.0.1:1/","cis":"http://127.0.0.1:1/"},
            "reader":{"datacollector":"${url("/dc/")}","cis":"${url("/cis/")}"}}""")
        identityReply()
        reply(TRACK, 200)
        // No URL options are given, so both URLs must come from the configuration.
        start()
        take(CONFIG)
        take(CIS)
        val configuration = repo.provideConfigurationDao().get()
        assertEquals(url("/dc/") to url("/cis/"), configuration.datacollector to configuration.cis)
        track("View")
        assertEquals(1, sent().size())
        // There are exactly three requests: the configuration, the identify and one track.
        assertEquals(3, server.requestCount)
    }

    /**
     * Checks that a configuration without a reader entry, and a server error, both leave nothing
     * stored.
     */
    @Test
    fun unknownNameOrServerErrorStoresNoConfiguration() {
        // The only entry has another name, so the lookup for reader finds nothing.
        reply(CONFIG, 200, """{"other":{"datacollector":"${url("/dc/")}","cis":"${url("/cis/")}"}}""")
        identityReply()
        start("cis_url" to url("/cis/"))
        take(CIS)
        // First a 200 with no matching entry, then a 500; neither saves a configuration.
        for (code in listOf(200, 500)) {
            replies[CONFIG]!!.setResponseCode(code)
            track("View") // the collector URL is unknown, so the dispatch fetches the configuration
            take(CONFIG)
            // drain lets the reply be handled before the check that nothing was stored.
            drain()
            assertNull(repo.provideConfigurationDao().get())
        }
        // There is one identify and two configuration fetches; the events are never sent because
        // no collector URL is known.
        assertEquals(3, server.requestCount)
    }

    @Test
    fun identifiesAtStartAndAgainForLoggedInUser() {
        identityReply()
        start("cis_url" to url("/cis/"))
        val first = take(CIS)
        // Identify is a POST whose Origin header holds the text null.
        assertEquals("POST" to "null", first.method to first.getHeader("Origin"))
        // Before any identity exists, the body carries only the device id, under both keys.
        assertEquals("""{"deviceId":"ad-1","adId":"ad-1"}""", first.body.readUtf8())
        val dao = repo.provideIdentityDao()
        waitUntil { dao.get() != null }
        // doTracking true is stored as 1, and there is no user id yet.
        dao.get().let { assertEquals(listOf("env-1", "jwe-1", 1, null), listOf(it.environmentId, it.jweToken, it.doTrackingApp, it.userId)) }

        // Setting a user id triggers a new identify, which now carries the stored environment id
        // and jwe.
        identityModule.provideIdentityClient().setUserId("123")
        assertEquals("""{"environmentId":"env-1","jwe":"jwe-1","userId":"123","deviceId":"ad-1","adId":"ad-1","doTracking":true}""",
            take(CIS).body.readUtf8())
        // The identity is saved on another thread after the reply arrives, hence the polling.
        waitUntil { dao.get().userId == "123" }
    }

    @Test
    fun identityReplyWithoutEnvironmentIdOrJweIsNotStored() {
        // This reply has no environmentId.
        identityReply(""""jwe":"jwe-1",""")
        start("cis_url" to url("/cis/"))
        take(CIS)
        // drain makes sure the reply was processed, so the null below does not just mean the check
        // came too early.
        drain()
        assertNull(repo.provideIdentityDao().get())

        // This reply has no jwe; setting a user id is what triggers the new identify.
        identityReply(""""environmentId":"env-1",""")
        identityModule.provideIdentityClient().setUserId("123")
        take(CIS)
        drain()
        assertNull(repo.provideIdentityDao().get())
    }

    @Test
    fun storedEventsAreSentAsOneGzippedBatchWithIdDeviceAndActor() {
        identityReply()
        reply(TRACK, 200)
        // Both URL options are given, so no configuration request is made; the user id and both
        // events are queued before start.
        start("cis_url" to url("/cis/"), "data_collector_url" to url("/dc/")) {
            identityModule.provideIdentityClient().setUserId("123")
            track("A")
            track("B")
        }
        take(CIS)
        val batch = sent().map { it.asJsonObject } // sent once the identity is saved
        assertEquals(listOf("A", "B"), batch.map { it["@type"].asString })
        // Each event gets its own non-empty @id.
        assertEquals(2, batch.map { it["@id"].asString }.filter { it.isNotEmpty() }.toSet().size)
        for (event in batch) {
            val device = event["device"].asJsonObject
            // Every event's device and actor are filled from the saved identity, the user id and
            // the environment's device id.
            assertEquals(listOf("env-1", "ad-1", "Android"), listOf("environmentId", "advertisingId", "osType").map { device[it].asString })
            assertEquals("""{"environmentId":"env-1","userId":"123"}""", event["actor"].toString())
        }
        // Events are deleted from storage after a successful reply.
        waitUntil { stored().isEmpty() }
    }

    @Test
    fun eventsAreKeptAfterNoConnectionOr5xxAndSentAgainAtNextTrigger() {
        identityReply()
        start("cis_url" to url("/cis/"))
        take(CIS)
        // Waits for the identity so later dispatches are not held back waiting for it.
        waitUntil { repo.provideIdentityDao().get() != null }
        drain()
        val configurations = repo.provideConfigurationDao()
        configurations.save(Configuration("http://127.0.0.1:1/", "")) // nothing listens there
        track("A")
        drain()
        // The connection fails, so A stays stored.
        assertEquals(listOf("A"), stored())

        configurations.save(Configuration(url("/dc/"), ""))
        reply(TRACK, 503)
        // The new event triggers a dispatch that sends A again together with B.
        track("B")
        assertEquals(2, sent().size())
        drain()
        // After a 503 both events are kept.
        assertEquals(listOf("A", "B"), stored())

        for (code in listOf(503, 400)) { // each interval sends them again
            reply(TRACK, code)
            // idleFor moves the business looper's clock forward one interval, which fires the
            // periodic dispatch without waiting a minute.
            shadowOf(threads.provideBusinessThreadHandler().looper).idleFor(Duration.ofMillis(INTERVAL))
            assertEquals(2, sent().size())
            drain() // the reply is chosen after the request is recorded
        }
        // After the 400 nothing is stored: a 4xx reply drops the batch, while a 5xx or a failed
        // connection keeps it.
        assertEquals(emptyList<String>(), stored())
    }
}
