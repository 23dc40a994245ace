/*
 * Paging numbers that ApiData carries beside each page of items.
 */
package lanritra.unity;

/**
 * Paging of a list answer: total is the number of items over all pages, pagenow the page this
 * answer holds (from 1).
 */
public class Count {
    public int total;
    public int pagenow;
}
