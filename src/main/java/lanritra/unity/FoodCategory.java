/*
 * One menu section as ProductInfo delivers it; foods holds that section's dishes.
 */
package lanritra.unity;

import java.util.List;

/**
 * One section of a seller's menu and its foods.
 */
public class FoodCategory {
    public String id;
    public String name;
    public List<Food> foods;

    public String getName() {
        return name;
    }
}
