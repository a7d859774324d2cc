/*
 * Checks the config flow: the splash stores the server's ad settings in the CONFIG preferences and
 * Config reads them back, and a failed refetch empties them. It also checks that ConfigMapper
 * fills absent keys from resource defaults and returns null for malformed input, and that
 * ConfigDAO treats both an unexpected reply and a refused connection as failures. For the
 * unexpected reply, the DAO test runs its own HttpServer on URL_BASE's host and port in place of
 * the stopped backend.
 */
package com.template;

import android.content.SharedPreferences;

import com.sun.net.httpserver.HttpServer;
import com.template.Config.Config;
import com.template.Config.dao.ConfigDAO;
import com.template.Config.listener.ConfigRequestListener;
import com.template.Config.mapper.ConfigMapper;

import org.json.JSONObject;
import org.junit.Test;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.*;

public class ConfigTest extends AppTestCase {

    private SharedPreferences config() {
        return app.getSharedPreferences("CONFIG", 0);
    }

    @Test
    public void splashStoresTheServerConfigAndAFailedFetchClearsIt() {
        launchApp();
        // The splash fetches in the background, so the test waits until the detail key has been
        // written.
        waitFor("the config", () -> config().contains(Config.ADDETAILVIEWKEY));
        assertEquals(4, config().getInt(Config.ADGRIDVIEWKEY, -1));
        assertEquals(6, config().getInt(Config.ADDETAILVIEWKEY, -1));
        Config config = Config.getInstance(app);
        assertEquals(4, config.getAdGridView());
        assertEquals(6, config.getAdDetailView());

        backend.stop();
        config.fetch();
        // With the backend down the refetch fails and the stored keys are removed, so
        // getAdGridView then gives 0.
        waitFor("the cleared config", () -> config().getAll().isEmpty());
        assertEquals(0, Config.getInstance(app).getAdGridView());
    }

    @Test
    public void mapperFallsBackToDefaultsForAbsentKeysAndRejectsMalformedInput() throws Exception {
        ConfigMapper mapper = new ConfigMapper();
        // Only adgridview is given, so the detail value comes from the adsdefault_detailview
        // resource.
        HashMap map = mapper.getData(app, new JSONObject("{\"ads\":{\"adgridview\":3}}"));
        assertEquals(3, map.get(Config.ADGRIDVIEWKEY));
        assertEquals(Integer.parseInt(app.getString(R.string.adsdefault_detailview)), map.get(Config.ADDETAILVIEWKEY));
        // A non-numeric value or a missing ads object makes getData return null instead of a
        // partial map.
        assertNull(mapper.getData(app, new JSONObject("{\"ads\":{\"adgridview\":\"many\"}}")));
        assertNull(mapper.getData(app, new JSONObject("{\"other\":{}}")));
    }

    @Test
    public void daoReportsAnswersWithoutResultsAndNetworkFailuresAsErrors() throws Exception {
        backend.stop();
        URI base = URI.create(app.getString(R.string.URL_BASE));
        // A backlog of 0 leaves the queue length to the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(base.getHost(), base.getPort()), 0);
        server.createContext("/config", exchange -> {
            byte[] body = "{\"nothing\":{}}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        AtomicReference<String> error = new AtomicReference<>();
        ConfigRequestListener listener = new ConfigRequestListener() {
            @Override
            public void onResponseOk(HashMap map) {
                fail("no config expected");
            }

            @Override
            public void onResponseKo(String msg) {
                error.set(String.valueOf(msg));
            }
        };
        try {
            new ConfigDAO(app).request(listener);
            // The 200 reply lacks the ads object, so the DAO must report a parse error rather than
            // call onResponseOk.
            waitFor("the parse error", () -> error.get() != null);
            assertEquals("Error parsing JSON", error.get());
        } finally {
            // Stopped in finally so that the port is freed even when the assertion fails.
            server.stop(0);
        }
        error.set(null);
        // Nothing listens on the port now, so any failure message will do; String.valueOf turns a
        // null message into "null" so the wait still ends.
        new ConfigDAO(app).request(listener);
        waitFor("the network error", () -> error.get() != null);
    }
}
