package fr.telrobex.player.util;

import java.text.Normalizer;
import java.util.Locale;

/**
 * Utility class for text manipulation
 *
 */
public class TextUtils {

    /**
     * Check whether or not text is empty
     *
     * @param text text to test
     * @return true if text is empty, false otherwise
     */
    public static boolean isEmpty(CharSequence text) {
        // Null counts as empty.
        return text == null || text.length() == 0;
    }

    /**
     * Normalize text : remove accents, whitespaces, special chars...
     *
     * @param text text to normalize
     * @return normalized text
     */
    public static String normalize(String text) {
        // Throws on null; only plain spaces are removed, and lowercasing follows the default
        // locale.
        text = text.toLowerCase(Locale.getDefault()).replace(" ", "");
        text = Normalizer.normalize(text, Normalizer.Form.NFD);
        // NFD splits accents into separate marks, which this drops along with other symbols;
        // slashes are kept. Example: "Été 2" becomes "ete2".
        return text.replaceAll("[^\\p{Alnum}/]", "");
    }
}
