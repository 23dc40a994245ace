/*
 * Member fields kept as received text; role_id and role_type are stored here without any
 * interpretation.
 */
package lanritra.unity.db;

/**
 * The signed-in member, parsed from /member/info and kept in the user table. money and scores
 * are number texts.
 */
public class UserDb {
    public String id;
    public String name;
    public String phone;
    public String money;
    public String scores;
    public String role_id;
    public String role_type;
}
