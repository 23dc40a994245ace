/*
 * Nests two lists: ApiData pages the FoodCategory sections, and each section carries its own Food
 * list.
 */
package lanritra.unity;

/**
 * Answer of /product/info: a seller's menu as a list of food categories, each with its foods.
 */
public class ProductInfo extends BaseUnity {

    private ApiData<FoodCategory> data;

    public ApiData<FoodCategory> getData() {
        return data;
    }
}
