/*
 * Wraps one page of Order items and its Count in the answer envelope.
 */
package lanritra.unity;

/**
 * Answer of /order/mine: one page of the member's orders.
 */
public class OrderList extends BaseUnity {

    private ApiData<Order> data;

    public ApiData<Order> getData() {
        return data;
    }
}
