/*
 * What the live player learned about its sources, saved in "nortavo_aovivo": speed per source
 * (scores), the source chosen per channel (choiceKeys) and when a choice was shown (shownAt).
 */
package unnamed;

import java.util.LinkedHashMap;

public final class SourceScores {
    public final LinkedHashMap<String, PerformanceStore> scores = new LinkedHashMap<>();
    public final LinkedHashMap<String, String> choiceKeys = new LinkedHashMap<>();
    public final LinkedHashMap<String, Long> shownAt = new LinkedHashMap<>();
}
