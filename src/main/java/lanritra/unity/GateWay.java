/*
 * Parses the gateway answer into one Data object whose fields cover every payment client; a caller
 * reads the subset its chosen Payment code needs.
 */
package lanritra.unity;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of /payment/gateway: what the chosen payment's client needs. linker is the Alipay order
 * text, the Tenpay page URL or the LianLian JSON; the other fields are WeChat pay's request.
 */
public class GateWay extends BaseUnity {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        public String linker;
        public String appid;
        public String partnerid;
        public String prepayid;
        /**
         * package is a Java keyword, so the annotation maps that JSON key onto w_package for Gson.
         */
        @SerializedName("package")
        public String w_package;
        public String noncestr;
        public String timestamp;
        public String sign;
    }
}
