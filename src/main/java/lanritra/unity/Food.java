/*
 * Menu item shared between the menu list and the cart, with identity taken from id alone so it can
 * key hash maps.
 */
package lanritra.unity;

import java.io.Serializable;

/**
 * One dish of a seller's menu. price_moves is the price text, num the stock left. isHead and
 * selectCout are kept by the app: isHead is nonzero for a section header row of the menu list,
 * selectCout how many the user put in the cart. Two foods with the same id are equal, so a food
 * can key the cart map.
 */
public class Food implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    public String name;
    public String img;
    public String price_moves;
    public String num;
    public int isHead;
    public int selectCout;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPrice_moves() {
        return price_moves;
    }

    public String getNum() {
        return num;
    }

    /**
     * Foods without an id (header rows) are equal only to themselves.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Food)) return false;
        Food other = (Food) o;
        // Non-null ids must match; with a null id this returns false, so a header row is equal
        // only through the identity check. isHead and selectCout are never compared, so a changed
        // cart count keeps a food equal to its menu copy.
        return id != null && id.equals(other.id);
    }

    @Override
    public int hashCode() {
        // Matches equals: id-less rows use the identity hash, and since selectCout is not read,
        // changing it never moves a food inside a hash map.
        return id != null ? id.hashCode() : System.identityHashCode(this);
    }
}
