package fr.telrobex.player.tracking.estat;

import fr.telrobex.player.webservice.model.gio.Content;
import fr.telrobex.player.webservice.service.gio.ContentExtractValueHelper;

/**
 * The eStat levels of a legacy gio content, which has no estat markers of its own: channel,
 * category, genre and programme come from its fields; platform, offer and support are fixed.
 */
public abstract class EStatLevelValueHelper {

    public static String getLevel1(Content content) {
        return ContentExtractValueHelper.getChaine(content);
    }

    public static String getLevel2(Content content) {
        return ContentExtractValueHelper.getThematiqueGenrePluzzAntenne(content);
    }

    public static String getLevel3(Content content) {
        return ContentExtractValueHelper.getThematiqueGenrePluzz(content);
    }

    public static String getInfo1(Content content) {
        return ContentExtractValueHelper.getChaine(content);
    }

    public static String getInfo2(Content content) {
        return ContentExtractValueHelper.getProgramme(content);
    }

    public static String getInfo3() {
        return "android";
    }

    public static String getInfo4(Content content) {
        return content.getGenre();
    }

    public static String getInfo5() {
        return "replay";
    }

    public static String getInfo6() {
        return "app";
    }

    public static String getInfo8(Content content) {
        return content.getId();
    }
}
