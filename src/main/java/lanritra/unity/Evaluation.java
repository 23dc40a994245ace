/*
 * Holds one evaluation as public mutable fields; isLongShow starts false and the others start at
 * Java defaults.
 */
package lanritra.unity;

public class Evaluation {
    public String content;
    public String id;
    public String user_id;
    public String img;
    public String reply;
    public int score;
    public String status;
    public long timestamp_update;
    public String user_name;
    public String anonymous;
    public String product_id;
    public boolean isLongShow = false;
}
