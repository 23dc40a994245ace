/*
 * Wraps one page of Category items, with paging, in the common answer envelope.
 */
package lanritra.unity;

/**
 * Answer of /catalog/hot and /catalog/mixed.
 */
public class CategoryList extends BaseUnity {

    private ApiData<Category> data;

    public ApiData<Category> getData() {
        return data;
    }
}
