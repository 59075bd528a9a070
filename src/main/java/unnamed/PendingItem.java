/*
 * Reminder record that the home task reads from the reminder queue and moves onto the action stack
 * once it is due.
 */
package unnamed;

public final class PendingItem {
    public String key = "";
    public String label = "";
    public String value = "";
    public String source = "";
    public long timestamp;  // horário do lembrete, comparado em segundos
    public boolean longLived; // aceito até 6300 s depois do horário, em vez de 600 s
}
