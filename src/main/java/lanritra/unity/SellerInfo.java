/*
 * Wraps one Seller's details in the common answer envelope.
 */
package lanritra.unity;

/**
 * Answer of /seller/info.
 */
public class SellerInfo extends BaseUnity {

    private Seller data;

    public Seller getData() {
        return data;
    }
}
