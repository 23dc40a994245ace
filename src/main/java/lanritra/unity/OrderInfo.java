/*
 * Wraps a single Order, not a page, in the common answer envelope.
 */
package lanritra.unity;

/**
 * Answer of /order/create and /order/info.
 */
public class OrderInfo extends BaseUnity {

    private Order data;

    public Order getData() {
        return data;
    }
}
