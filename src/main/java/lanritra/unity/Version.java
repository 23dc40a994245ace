/*
 * Parses the version answer into Data: the newest flag, and a Release holding the version string,
 * change log and url for when this build is not the newest. The fields are private with getters
 * only, so a reflective parser fills them.
 */
package lanritra.unity;

/**
 * Answer of /version/query: whether this build is the newest and, if not, the release to get.
 */
public class Version extends BaseUnity {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private boolean newest;
        private Release release;

        public boolean getNewest() {
            return newest;
        }

        public Release getRelease() {
            return release;
        }
    }

    public static class Release {
        public String vstring;
        public String changelog;
        public String url;

        public String getUrl() {
            return url;
        }
    }
}
