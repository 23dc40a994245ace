/*
 * Holds the token string; the setter lets code build one for storage, while the same shape parses
 * from the token answer.
 */
package lanritra.unity.db;

/**
 * The API token, as stored in the token table and as sent by /token/get ({"token": "..."}).
 */
public class TokenDb {

    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
