/*
 * Tests the webservice layer against an HttpServer running in-process on a loopback port. The
 * server records each request as "METHOD path" in seen and answers with the status and body stored
 * in answers for that path, except for /_api/web/ntlm, where ntlm() plays the three-step NTLM
 * handshake. Services are aimed at the server through pointed(); requests run asynchronously, and
 * the tests poll a Recorder with AppHost.waitFor until the listener has been called. The cases
 * cover OData list download into the database, routing of bad statuses, bad JSON and refused
 * connections, fetching the form digest, NTLM login, and parsing list items.
 */
package de.garvetix.webservice;

import android.util.JsonReader;
import android.util.JsonToken;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.client.methods.HttpGet;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

import de.garvetix.demo.reinigung.AppHost;
import de.garvetix.demo.reinigung.Model.Category;
import de.garvetix.localdatabase.LocalDatabase;
import de.garvetix.webservice.API.Sharepoint.Object;
import de.garvetix.webservice.API.Sharepoint.Service;
import de.garvetix.webservice.API.Sharepoint.SyncListener;
import de.garvetix.webservice.API.Sharepoint.SyncService;
import de.garvetix.webservice.Request.ErrorObject;
import de.garvetix.webservice.Request.HttpTask;

import jcifs.ntlmssp.Type1Message;
import jcifs.ntlmssp.Type2Message;
import jcifs.ntlmssp.Type3Message;
import jcifs.util.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A local HTTP server of the test's own plays SharePoint. */
@RunWith(RobolectricTestRunner.class)
public class WebserviceTest {
    private HttpServer sharePoint;
    /**
     * Maps a request path to {status, body}; the server's handler thread reads it.
     */
    private final Map<String, String[]> answers = new ConcurrentHashMap<>();
    /**
     * Filled by handler threads under synchronized (seen); the tests read it only after waitFor
     * has returned.
     */
    private final List<String> seen = new ArrayList<>();
    private LocalDatabase db;

    /** A caller's list service for categories. */
    static class CategoryListService extends SyncService<Category> {
        CategoryListService(SyncListener<Category> listener, LocalDatabase database) {
            super(listener, Category.class, database);
        }

        void downloadList(String path) {
            // The action set here is passed to every listener callback, which is why the events
            // read "downloadList".
            setAction(ACTION_DOWNLOAD_LIST);
            try {
                HttpGet get = new HttpGet();
                get.setURI(getServiceUri(path));
                execute(new HttpTask(get, this));
            } catch (URISyntaxException e) {
                // A URI that cannot be built is reported through onRequestException instead of
                // being thrown.
                onRequestException(e);
            }
        }
    }

    /** Records what the listener is told. */
    static class Recorder implements SyncListener<Category> {
        /**
         * One string per callback, in the format the assertions compare against.
         */
        final List<String> events = new ArrayList<>();
        final List<Category> objects = new ArrayList<>();

        public void onObjectDownloadComplete(Category object) {
            objects.add(object);
        }

        public void onRequestComplete(Webservice webservice, String action) {
            events.add("complete " + action);
        }

        public void onRequestError(Webservice webservice, String action, Throwable t) {
            events.add("exception " + action + " " + t.getClass().getSimpleName());
        }

        public void onRequestError(Webservice webservice, String action, ErrorObject errorObject, int errorCode) {
            events.add("error " + action + " " + errorCode + " " + (errorObject == null ? null : errorObject.getMessage()));
        }

        public void onRequestCanceled(Webservice webservice) {
            events.add("canceled");
        }
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // The length sent is the byte count of the UTF-8 body, not its character count.
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /** NTLM as a SharePoint server asks for it: challenge, then the user's answer. */
    private void ntlm(HttpExchange exchange) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null) {
            // The first request carries no Authorization header, so a 401 with "WWW-Authenticate:
            // NTLM" asks the client to start the handshake.
            exchange.getResponseHeaders().add("WWW-Authenticate", "NTLM");
            send(exchange, 401, "{}");
            return;
        }
        byte[] message = Base64.decode(authorization.substring("NTLM ".length()));
        // Byte 8 of an NTLM message, after the 8-byte signature, is the message type: 1 is the
        // client's negotiate message, and 3 is its authenticate answer.
        if (message[8] == 1) {
            // The type 2 challenge is built from the client's type 1 message, with a fixed 8-byte
            // challenge and the domain name.
            Type2Message challenge = new Type2Message(new Type1Message(message), new byte[]{1, 2, 3, 4, 5, 6, 7, 8}, "MUSTER");
            exchange.getResponseHeaders().add("WWW-Authenticate", "NTLM " + Base64.encode(challenge.toByteArray()));
            send(exchange, 401, "{}");
        } else {
            // The type 3 answer carries the domain and user, which are recorded for the assertion;
            // the empty value list lets the download complete.
            Type3Message answer = new Type3Message(message);
            synchronized (seen) {
                seen.add("ntlm " + answer.getDomain() + "\\" + answer.getUser());
            }
            send(exchange, 200, "{\"value\":[]}");
        }
    }

    @Before
    public void start() throws Exception {
        // Port 0 lets the system choose a free port, which the tests read back through
        // getAddress().getPort().
        sharePoint = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        sharePoint.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            synchronized (seen) {
                seen.add(exchange.getRequestMethod() + " " + path);
            }
            if (path.equals("/_api/web/ntlm")) {
                ntlm(exchange);
                return;
            }
            String[] answer = answers.get(path);
            send(exchange, Integer.parseInt(answer[0]), answer[1]);
        });
        sharePoint.start();
        db = AppHost.openDatabase();
    }

    @After
    public void stop() {
        sharePoint.stop(0);
    }

    /**
     * Generic so that the caller gets back the same subtype it passed in, aimed at this server
     * with fixed credentials.
     */
    private <T extends Service> T pointed(T service, int port) {
        service.setProtocol("http");
        service.setSiteUrl("127.0.0.1");
        service.setSitePort(String.valueOf(port));
        service.setCredentials("pruefer", "sauber2026", "MUSTER");
        return service;
    }

    /**
     * Returns once the listener has reported at least one event.
     */
    private Recorder download(String path, int port) {
        Recorder recorder = new Recorder();
        pointed(new CategoryListService(recorder, db), port).downloadList(path);
        AppHost.waitFor(() -> !recorder.events.isEmpty());
        return recorder;
    }

    @Test
    public void syncServiceStoresTheODataValueList() {
        // The odata.metadata, odata.count and odata.nextLink keys around value must be skipped;
        // only the two items in value become rows.
        answers.put("/_api/web/lists/kategorien", new String[]{"200", "{\"odata.metadata\":\"x\",\"odata.count\":2,\"value\":["
                + "{\"id\":1,\"name\":\"Staub\",\"sort\":2},{\"id\":2,\"name\":\"Fett\",\"sort\":1}],\"odata.nextLink\":\"y\"}"});
        Recorder recorder = new Recorder();
        CategoryListService service = pointed(new CategoryListService(recorder, db), sharePoint.getAddress().getPort());
        service.downloadList("/_api/web/lists/kategorien");
        AppHost.waitFor(() -> !recorder.events.isEmpty());
        assertEquals(List.of("complete downloadList"), recorder.events);
        assertEquals(2, recorder.objects.size());
        assertEquals("2", AppHost.value("SELECT COUNT(*) FROM category"));
        assertEquals("Fett", db.findSingle(Category.class, "2").getName());

        // once cancelled, the same service still downloads the whole list again
        service.cancel();
        service.downloadList("/_api/web/lists/kategorien");
        AppHost.waitFor(() -> recorder.events.size() == 3);
        assertEquals("complete downloadList", recorder.events.get(2));
        assertEquals(4, recorder.objects.size());
        assertEquals("2", AppHost.value("SELECT COUNT(*) FROM category"));
    }

    @Test
    public void statusesAndExceptionsAreRoutedToTheListener() throws Exception {
        int port = sharePoint.getAddress().getPort();
        // A 200 status with truncated JSON is reported as an error carrying code 200 and no error
        // object.
        answers.put("/broken", new String[]{"200", "{\"value\":[{\"id\":1,\"name\":"});
        // The OData error body's message.value is what the listener receives.
        answers.put("/missing", new String[]{"404", "{\"odata.metadata\":\"x\",\"odata.error\":{\"code\":\"-1, System.ArgumentException\","
                + "\"message\":{\"lang\":\"de-DE\",\"value\":\"Die Liste ist nicht vorhanden.\"}}}"});
        // A body that is not JSON yields the message "Not a JSON object".
        answers.put("/failing", new String[]{"500", "Internal Server Error"});
        assertEquals("error downloadList 200 null", download("/broken", port).events.get(0));
        assertEquals("error downloadList 404 Die Liste ist nicht vorhanden.", download("/missing", port).events.get(0));
        assertEquals("error downloadList 500 Not a JSON object", download("/failing", port).events.get(0));

        int closedPort;
        // Binding a socket and closing it again yields a port with no listener, so the connection
        // is refused and the exception callback is used instead of the error callback.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        assertTrue(download("/list", closedPort).events.get(0).startsWith("exception downloadList"));
    }

    @Test
    public void serviceFetchesTheFormDigest() {
        answers.put("/_api/contextinfo", new String[]{"200", "{\"FormDigestTimeoutSeconds\":1800,"
                + "\"FormDigestValue\":\"0xABC,17 Dec 2026 10:00:00 -0000\",\"LibraryVersion\":\"16.0\"}"});
        Recorder recorder = new Recorder();
        // An empty anonymous subclass is enough to use the base Service's own requests.
        Service service = pointed(new Service(recorder) {
        }, sharePoint.getAddress().getPort());
        service.downloadFormRequestDigest();
        AppHost.waitFor(() -> service.getFormRequestDigest() != null);
        assertEquals("0xABC,17 Dec 2026 10:00:00 -0000", service.getFormRequestDigest());
        assertTrue(seen.contains("POST /_api/contextinfo"));
        // A successful digest fetch calls no listener method; the test waits on
        // getFormRequestDigest() instead.
        assertTrue(recorder.events.isEmpty());
    }

    @Test
    public void serviceAuthenticatesWithNtlm() {
        Recorder recorder = download("/_api/web/ntlm", sharePoint.getAddress().getPort());
        assertEquals(List.of("complete downloadList"), recorder.events);
        assertTrue(seen.toString(), seen.contains("ntlm MUSTER\\pruefer"));
    }

    @Test
    public void listItemKeepsTypedValuesOfTheListedNames() throws Exception {
        JsonReader reader = new JsonReader(new StringReader("{\"Title\":\"Kantine\",\"Anzahl\":3,\"Flaeche\":12.5,\"Erledigt\":true,"
                + "\"Leer\":null,\"Autor\":{\"Name\":\"x\"},\"Fremd\":\"y\"}"));
        // Only the listed names are kept: the nested Autor object and the unlisted Fremd both read
        // as null, yet the reader is still consumed up to END_DOCUMENT.
        Object item = new Object(reader, Arrays.asList("Title", "Anzahl", "Flaeche", "Erledigt", "Leer", "Autor"));
        assertEquals("Kantine", item.getStringValue("Title"));
        assertEquals(Integer.valueOf(3), item.getIntegerValue("Anzahl"));
        // A JSON number can be read as a string, so 12.5 comes back as "12.5".
        assertEquals("12.5", item.getStringValue("Flaeche"));
        assertTrue(item.getBooleanValue("Erledigt"));
        assertNull(item.getStringValue("Leer"));
        assertNull(item.getStringValue("Autor"));
        assertNull(item.getStringValue("Fremd"));
        assertEquals(JsonToken.END_DOCUMENT, reader.peek());
    }
}
