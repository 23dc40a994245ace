/*
 * Wraps the timeline steps in ApiData, so a Count comes along with them.
 */
package lanritra.unity;

/**
 * Answer of /order/status: the steps of an order's timeline, oldest first.
 */
public class OrderStatusList extends BaseUnity {

    private ApiData<OrderStatus> data;

    public ApiData<OrderStatus> getData() {
        return data;
    }
}
