/*
 * Mutable server settings; the only logic assembles a base address from scheme, host and port. The
 * string fields start empty, not null, and getBaseUrl calls isEmpty on them, so they must stay
 * non-null.
 */
package unnamed;

/** Configuração de um servidor (host, porta, esquema e nome). */
public final class ServerConfig {

    public boolean secure;
    public long startTime;
    public long endTime;
    public boolean enabled;
    public int priority;
    public long timeoutMillis;
    public int weight;
    public boolean locked;


    public String name = "";
    public String host = "";
    public String port = "";
    public String scheme = "";

    /** URL base para conexões; vazio se o host não foi preenchido. */
    public final String getBaseUrl() {
        if (this.host.isEmpty()) {
            return "";
        }

        // Esquema padrão: http
        String protocol = this.scheme.isEmpty() ? "http" : this.scheme;
        // String base
        StringBuilder endpoint = new StringBuilder();
        endpoint.append(protocol).append("://");
        endpoint.append(this.host);

        // Porta
        String portSegment = !this.port.isEmpty() ? ":" + this.port : "";
        endpoint.append(portSegment);

        // String montada
        return endpoint.toString();
    }
}
