/*
 * Holds one value under the instance lock; initialized, not a null check, decides what get
 * returns, so a stored null still counts as set.
 */
package unnamed;

/*
 * Valor guardado de forma sincronizada; get() devolve null até o valor ser definido.
 */

public final class LazyValue {
    public Object value;
    /** Indica se {@link #value} já foi definido. */
    public boolean initialized;

    /**
     * Lets a caller create the holder already set, or store a string with initialized false so
     * that get still returns null.
     */
    public LazyValue(String value, boolean initialized) {
        super();
        this.value = value;
        this.initialized = initialized;
    }

    public LazyValue() {
        super();
    }


    public synchronized Object get() {
        if (this.initialized ) {
            return this.value;
        }
        return null;
    }

    public synchronized void set(Object value) {
        this.value = value;
        this.initialized = true;
    }
}
