/*
 * Guards the keys of competition tables: the competition codes CompetitionParser knows, or the
 * empty key of the placeholder table.
 */
package unnamed;

public abstract class KeyValidator {
    public static void validate(String key) {
        if (key == null || !key.isEmpty() && !CompetitionParser.isKnownCompetitionId(key)) {
            throw new IllegalArgumentException("competição desconhecida: " + key);
        }
    }
}
