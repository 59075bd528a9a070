package app.nortavo.filmes;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;

/** Starts stubs/StubServer.java once per test JVM on a free loopback port; tests point the app at it. */
public final class Stubs {
    private static String base;

    public static synchronized String base() throws Exception {
        if (base != null) return base;
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process p = new ProcessBuilder(java, "stubs/StubServer.java", String.valueOf(port))
                .redirectErrorStream(true).redirectOutput(new File("target/stubs.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
        for (int i = 0; i < 300; i++) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                return base = "http://127.0.0.1:" + port;
            } catch (Exception notYet) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("stub server did not start: see target/stubs.log");
    }
}
