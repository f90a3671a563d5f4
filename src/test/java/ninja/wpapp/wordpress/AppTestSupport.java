package ninja.wpapp.wordpress;

import android.os.AsyncTask;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: AsyncTasks held until a test runs them (so a screen's own JSON load, which ends at
 * the demo-expiry check, runs only when asked), and a site on this machine that answers given
 * paths and keeps what each request sent.
 */
final class AppTestSupport {
    static final List<Runnable> held = Collections.synchronizedList(new ArrayList<Runnable>());

    private AppTestSupport() {
    }

    /** From now on AsyncTasks wait in held; call it before the screen starts. */
    static void holdTasks() {
        held.clear();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
    }

    /** Runs the held AsyncTasks, as the executor would, then lets the main thread catch up. */
    static void runTasks() throws InterruptedException {
        while (!held.isEmpty()) {
            held.remove(0).run();
        }
        settle();
    }

    /** The held AsyncTask at index i (held keeps its FutureTask), and the URL it was given. */
    static AsyncTask<?, ?, ?> heldTask(int i) throws Exception {
        return (AsyncTask<?, ?, ?>) field(held.get(i).getClass(), "this$0").get(held.get(i));
    }

    static String heldUrl(int i) throws Exception {
        Object worker = field(AsyncTask.class, "mWorker").get(heldTask(i));
        return (String) ((Object[]) field(worker.getClass().getSuperclass(), "mParams").get(worker))[0];
    }

    static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Lets worker threads finish and the main thread run what they posted. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** A site on 127.0.0.1: each path answers its body (404 for others); requests are kept. */
    static final class Site implements AutoCloseable {
        final Map<String, byte[]> pages = new HashMap<>();
        /** "METHOD path" to the body it sent, in order. */
        final List<String[]> requests = Collections.synchronizedList(new ArrayList<String[]>());
        private final HttpServer server;

        Site() throws IOException {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                String path = exchange.getRequestURI().toString();
                requests.add(new String[]{exchange.getRequestMethod() + " " + path, read(exchange.getRequestBody())});
                byte[] body = pages.get(path);
                exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                if (body != null) {
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(body);
                    }
                }
                exchange.close();
            });
            server.start();
        }

        /** The site's address, ending in "/". */
        String url() {
            return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        }

        @Override
        public void close() {
            server.stop(0);
        }

        private static String read(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Utils.CopyStream(in, out);
            return out.toString("UTF-8");
        }
    }
}
