/*
 * Maps the banner answer: beside the inherited status and message, data pairs the Advert list with
 * a Config whose time sets the rotation. The fields are private with no setters, so only a
 * reflective parser such as Gson can fill them.
 */
package lanritra.unity;

import java.util.List;

/**
 * Answer of /ad/d0: the banners and how many seconds each stays.
 */
public class AdvertList extends BaseUnity {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<Advert> list;
        private Config config;

        public List<Advert> getList() {
            return list;
        }

        public Config getConfig() {
            return config;
        }
    }

    public static class Config {
        /**
         * Seconds between banner changes.
         */
        public int time;
    }
}
