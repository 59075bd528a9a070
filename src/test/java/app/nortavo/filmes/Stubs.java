package app.nortavo.filmes;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

/** Starts stubs/StubServer.java once per test JVM and data folder on a free loopback port; tests point the app at it. */
public final class Stubs {
    /** The data folder the next start uses; a test may set another one before the app starts. */
    public static String data = "stubs/data";
    private static final Map<String, String> bases = new HashMap<>();

    public static synchronized String base() throws Exception {
        if (bases.containsKey(data)) return bases.get(data);
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process p = new ProcessBuilder(java, "stubs/StubServer.java", String.valueOf(port), data)
                .redirectErrorStream(true).redirectOutput(new File("target/stubs-" + port + ".log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
        for (int i = 0; i < 300; i++) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                bases.put(data, "http://127.0.0.1:" + port);
                return bases.get(data);
            } catch (Exception notYet) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("stub server did not start: see target/stubs-" + port + ".log");
    }
}
