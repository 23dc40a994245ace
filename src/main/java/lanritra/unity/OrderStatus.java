/*
 * One timeline entry kept as received text; type is a string, so steps compare as text such as
 * "7", not as numbers.
 */
package lanritra.unity;

/**
 * One step of an order's timeline. type is "1" (submitted) to "7" (completed); tip is an optional
 * note, phone an optional number to call (e.g. the courier's), time the step's time text.
 */
public class OrderStatus {
    public String type;
    public String name;
    public String tip;
    public String phone;
    public String time;
}
