/*
 * Wraps one page of Consignee addresses, with paging, in the common answer envelope.
 */
package lanritra.unity;

/**
 * Answer of /address/mine: the member's delivery addresses.
 */
public class ConsigneeList extends BaseUnity {

    private ApiData<Consignee> data;

    public ApiData<Consignee> getData() {
        return data;
    }
}
