/*
 * Holds one node of a two-level category tree; the fixed serialVersionUID keeps passed extras
 * readable as long as the fields stay compatible.
 */
package lanritra.unity;

import java.io.Serializable;
import java.util.List;

/**
 * A seller category. parent is "0" for a top category; sublogs holds a top category's children.
 * Serializable (not Parcelable) because it is passed as an extra and the category popup puts a
 * parent into its own sublogs.
 */
public class Category implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    public String name;
    public String parent;
    public String iconRaw;
    public List<Category> sublogs;
}
