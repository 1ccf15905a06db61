/*
 * Static lookups that each read one field of a Content and apply a fallback. The channel falls
 * back to a fixed name and the programme code is normalised. The two genre lookups fall back to
 * the configured default video category and return null when nothing is set.
 */
package fr.telrobex.player.webservice.service.gio;

import fr.telrobex.player.config.FtvPlayerConfiguration;
import fr.telrobex.player.util.TextUtils;
import fr.telrobex.player.webservice.model.gio.Content;

import java.util.Locale;

/**
 * Permet d'extraire certain element du VO Content.
 */
public abstract class ContentExtractValueHelper {

    /**
     * Never returns null: falls back to "telrobex" when content or its chaine is null or empty.
     */
    public static String getChaine(Content content) {
        if (content == null || TextUtils.isEmpty(content.getChaine())) {
            return "telrobex";
        } else {
            return content.getChaine();
        }
    }

    /**
     * Returns null when content or its code is null or empty. Otherwise underscores are removed
     * and letters are lowercased with the device locale, so "AB_CD" gives "abcd".
     */
    public static String getProgramme(Content content) {
        if (content == null || TextUtils.isEmpty(content.getCodeProgramme())) {
            return null;
        } else {
            return content.getCodeProgramme()
                    .replace("_", "")
                    .toLowerCase(Locale.getDefault());
        }
    }

    /**
     * The content's own genre wins; next comes the configuration singleton's default category; the
     * result is null if both are empty.
     */
    public static String getThematiqueGenrePluzzAntenne(Content content) {
        String value;
        if (content != null && !TextUtils.isEmpty(content.getGenrePluzzAntenne())) {
            // Par défaut utiliser le genre Antenne renvoyé dans la réponse de GI0
            value = content.getGenrePluzzAntenne();
        } else if (!TextUtils.isEmpty(FtvPlayerConfiguration.getInstance().getDefaultVideoCategory())) {
            value = FtvPlayerConfiguration.getInstance().getDefaultVideoCategory();
        } else {
            value = null;
        }
        return value;
    }

    /**
     * Uses the same order of fallbacks as the Antenne variant, but reads getGenrePluzz and never
     * returns an empty string.
     */
    public static String getThematiqueGenrePluzz(Content content) {
        String value;
        if (content != null && !TextUtils.isEmpty(content.getGenrePluzz())) {
            value = content.getGenrePluzz();
        } else if (!TextUtils.isEmpty(FtvPlayerConfiguration.getInstance().getDefaultVideoCategory())) {
            value = FtvPlayerConfiguration.getInstance().getDefaultVideoCategory();
        } else {
            value = null;
        }
        return TextUtils.isEmpty(value) ? null : value;
    }
}
