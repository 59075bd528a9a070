/*
 * A person of the metadata service with combined credits: id, name, biography, birth and death,
 * birthplace, photo, the department known for (in Portuguese) and the titles (ChannelSource).
 */
package unnamed;

import java.util.ArrayList;

public final class PersonDetails {
    public int id;
    public String name = "";
    public String biography = "";
    public String birthday = "";
    public String deathday = "";
    public String placeOfBirth = "";
    public String profileImage = "";
    public String department = "";
    public final ArrayList credits = new ArrayList();
}
