/*
 * Wraps the TokenDb object in the common answer envelope.
 */
package lanritra.unity;

import lanritra.unity.db.TokenDb;

/**
 * Answer of /token/get.
 */
public class TokenResult extends BaseUnity {

    private TokenDb data;

    public TokenDb getData() {
        return data;
    }
}
