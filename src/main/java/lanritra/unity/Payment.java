/*
 * One payment option; a later GateWay answer is read according to the code carried here.
 */
package lanritra.unity;

/**
 * A way to pay. code names the gateway: "alipaymobile", "wxapppay", "tenpaywap" or
 * "lianlianpay"; the payment list also shows the icon found at that code on the server.
 */
public class Payment {
    public String id;
    public String code;
    public String name;
    public String detail;
}
