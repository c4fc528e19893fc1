package ralteno.strategist.component;

import ralteno.strategist.Strategist;

import java.net.URL;

/**
 * A simple wrapper for handling and managing URLs.
 */
public class StrategistURL {

    private boolean probableURL;

    private String url;

    /**
     * Retrieve an empty StrategistURL.
     */
    public StrategistURL() {
        this("");
    }

    /**
     * Retrieve a new instance of StrategistURL.
     * 
     * @param u
     */
    public StrategistURL(String u) {
        this.url = u;
        // The check is case-insensitive, for example "MAILTO:x" counts. A null string throws
        // NullPointerException here, so the argument must be non-null.
        String lower = u.toLowerCase();
        probableURL = lower.startsWith("http://") || lower.startsWith("mailto:");
    }

    /**
     * Determine if this StrategistURL probably begins with "http://" 
     * or "mailto:". URLs are not verified against any spec, so this is
     * a highly simplified method of checking "URL-ness".
     * 
     * @return true if this URL probably starts with "http://" or "mailto:", 
     * false otherwise.
     */
    public boolean isProbableURL() {
        return probableURL;
    }

    /**
     * Provide the string representation for this StrategistURL.
     * 
     * @return the url
     */
    public String toString() {
        return url;
    }

    /**
     * Force a browser window to open to this StrategistURL.
     */
    public void openURL() {
        try {
            // A malformed string makes the URL constructor throw. Every exception is dropped, so
            // the call then does nothing.
            Strategist.openURL(new URL(toString()));
        } catch (Exception e) {
        }
    }

    /**
     * A static helper method to determine if the provided object
     * is a probable URL. If the provided object is a StrategistURL,
     * it is coerced and delegated to instance based evaluation on
     * its probableURL status.
     * 
     * @param obj The potential URL object to test.
     * @return true if this provided object probably starts with "http://"
     * or "mailto:", false otherwise.
     */
    public static boolean isProbableURL(Object obj) {
        // Null is never a probable URL. A StrategistURL uses its cached flag, and any other object
        // is tested through its toString().
        boolean valid = false;
        if (obj == null) {
            valid = false;
        } else if (obj instanceof StrategistURL) {
            valid = ((StrategistURL) obj).probableURL;
        } else {
            String lower = obj.toString().toLowerCase();
            valid = lower.startsWith("http://") || lower.startsWith("mailto:");
        }
        return valid;
    }

    /**
     * Provide the hash code value for this StrategistURL.
     * 
     * @return the hash code value for this StrategistURL's String class URL.
     */
    public int hashCode() {
        // Hashes the same way as the wrapped string.
        return url.hashCode();
    }
}
