/*
 * Base class whose two public fields every answer type inherits and a caller checks first.
 */
package lanritra.unity;

/**
 * The envelope of every API answer. status "ok" means success; otherwise message holds the
 * error text to show.
 */
public class BaseUnity {
    public String status;
    public String message;
}
