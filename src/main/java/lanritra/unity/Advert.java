/*
 * Holds one banner's three texts; AdvertList.Data gathers these into its list.
 */
package lanritra.unity;

/**
 * One banner: image is an absolute image URL, link the page opened on click (may be empty),
 * text that page's title.
 */
public class Advert {
    public String image;
    public String link;
    public String text;
}
