/*
 * Wraps a single text under data.result, to be read once the inherited status says ok.
 */
package lanritra.unity;

/**
 * An answer whose data is one line of text for the user (sign-in, comment save).
 */
public class Result extends BaseUnity {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        public String result;
    }
}
