/*
 * Data holder for one content row. Text fields start empty, the four lists start empty and are
 * never replaced, and extras starts as an immutable empty list.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ContentRow {
    public String title = "";
    public String subtitle = "";
    public String imageUrl = "";
    public String description = "";
    public float score;
    public float weight;
    public long lastUpdate;
    public long expiresAt;
    public final ArrayList items = new ArrayList();
    public final ArrayList genres = new ArrayList();
    public final ArrayList tags = new ArrayList();
    public final ArrayList people = new ArrayList();
    public List extras = Collections.emptyList();
}
