/*
 * Wraps the member record UserDb in the answer envelope; the test sign-in saves its data through
 * the session.
 */
package lanritra.unity;

import lanritra.unity.db.UserDb;

/**
 * Answer of /member/info.
 */
public class User extends BaseUnity {

    private UserDb data;

    public UserDb getData() {
        return data;
    }
}
