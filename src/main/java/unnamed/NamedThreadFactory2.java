/*
 * Creates threads for executors, with the kind chosen at construction fixing each thread's name,
 * priority and daemon flag; one kind hands creation to CatalogManager.
 */
package unnamed;

import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory2 implements ThreadFactory {
    public final int kind;

    public NamedThreadFactory2(int i) {
        kind = i;
    }

    @Override // java.util.concurrent.ThreadFactory
    public final Thread newThread(Runnable runnable) {
        // Every thread built directly here gets priority 1, the lowest Java allows. Only kinds 0
        // and 3 and the default are daemon threads, which do not keep the process alive on their
        // own.
        switch (kind) {
            case 0:
                Thread thread = new Thread(runnable, "nortavo-diagnostico");
                thread.setDaemon(true);
                thread.setPriority(1);
                return thread;
            case 1:
                Thread thread2 = new Thread(runnable, "nortavo-jogos-tela");
                thread2.setPriority(1);
                return thread2;
            case 2:
                // For this kind, the name, priority and daemon status come from
                // CatalogManager.newWorkerThread, not from this class.
                return CatalogManager.newWorkerThread(runnable);
            case 3:
                Thread thread3 = new Thread(runnable, "rostos");
                thread3.setPriority(1);
                thread3.setDaemon(true);
                return thread3;
            case 4:
                Thread thread4 = new Thread(runnable, "nortavo-catalogo");
                thread4.setPriority(1);
                return thread4;
            case 5:
                Thread thread5 = new Thread(runnable, "nortavo-servidor");
                thread5.setPriority(1);
                return thread5;
            case 6:
                Thread thread6 = new Thread(runnable, "nortavo-espera");
                thread6.setPriority(1);
                return thread6;
            case 7:
                Thread thread7 = new Thread(runnable, "nortavo-jogos");
                thread7.setPriority(1);
                return thread7;
            case 8:
                Thread thread8 = new Thread(runnable, "nortavo-tabelas-disco");
                thread8.setPriority(1);
                return thread8;
            // Any kind outside 0 to 8 lands here, so an unexpected value still yields a named
            // daemon thread.
            default:
                Thread thread9 = new Thread(runnable, "vidro");
                thread9.setDaemon(true);
                thread9.setPriority(1);
                return thread9;
        }
    }
}
