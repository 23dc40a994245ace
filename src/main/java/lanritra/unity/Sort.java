/*
 * Pairs the value sent as the sort parameter with its shown text; the only constructor sets both.
 */
package lanritra.unity;

/**
 * A seller sort order: key is what the API's sort parameter takes ("default", "location",
 * "sells"), label what the sort list shows.
 */
public class Sort {
    public String key;
    public String label;

    public Sort(String key, String label) {
        this.key = key;
        this.label = label;
    }
}
