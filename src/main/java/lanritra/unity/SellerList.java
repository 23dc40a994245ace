/*
 * Wraps one page of Seller items and its paging.
 */
package lanritra.unity;

/**
 * Answer of /seller/all: one page of sellers.
 */
public class SellerList extends BaseUnity {

    private ApiData<Seller> data;

    public ApiData<Seller> getData() {
        return data;
    }
}
