/*
 * Generic page wrapper that the list answers (CategoryList, OrderList, SellerList and others) each
 * reuse with their own item type T.
 */
package lanritra.unity;

import java.util.List;

/**
 * The data part of a list answer: one page of items and its paging.
 */
public class ApiData<T> {

    private List<T> list;
    private Count count;

    public List<T> getList() {
        return list;
    }

    public Count getCount() {
        return count;
    }
}
