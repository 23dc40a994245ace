/*
 * Wraps the available Payment options in the common answer envelope.
 */
package lanritra.unity;

/**
 * Answer of /payment/all.
 */
public class PaymentList extends BaseUnity {

    private ApiData<Payment> data;

    public ApiData<Payment> getData() {
        return data;
    }
}
