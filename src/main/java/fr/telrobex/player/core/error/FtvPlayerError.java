/*
 * Each constant pairs a numeric code, a user-facing message and a retry flag. FtvPlayerException
 * copies the code and the flag and formats the message when it is constructed. Codes are grouped
 * by thousand: 1xxx for the generic and player constants, 2xxx for the Gio-prefixed ones, 3xxx for
 * the Network-prefixed ones and 4xxx for the Video access ones.
 */
package fr.telrobex.player.core.error;

/**
 * The player's errors. The message is shown to the user and is a String.format pattern for the
 * arguments the thrower gives. Network and timeout errors can be retried.
 */
public enum FtvPlayerError {

    /**
     * The no-argument FtvPlayerException uses this constant, so an unspecified failure is
     * retryable.
     */
    UnknowError(1000, "Une erreur inconnue est survenue.", true),
    FtvPlayerInternalError(1001, "Une erreur interne du lecteur est survenue.", false),
    PlayingTimeoutError(1002, "La lecture de la vidéo a pris trop de temps.", true),
    VideoExoPlayerError(1003, "La vidéo ne peut pas être lue.", true),
    VideoExoPlayerInternalTrackRendererError(1004, "Le format de la vidéo n'est pas reconnu.", false),
    VideoNativePlayerError(1005, "La vidéo ne peut pas être lue.", true),

    GioUnknowError(2000, "Les informations de la vidéo ne sont pas disponibles.", true),
    GioTimeoutError(2001, "Le service vidéo met trop de temps à répondre.", true),
    GioParseError(2002, "Les informations de la vidéo sont illisibles.", false),
    GioReturn4xxError(2003, "Cette vidéo n'existe pas.", false),
    GioReturn5xxError(2004, "Le service vidéo est indisponible.", true),
    /**
     * The message has no %s, so any arguments given are ignored by String.format.
     */
    GioReturnErrorWithMessage(2005, "Cette vidéo n'est pas disponible.", false),
    GioVideoEmptyError(2006, "Aucune vidéo n'est disponible pour ce contenu.", false),
    GioSelectEmptyError(2007, "Cette vidéo n'a pas de période de diffusion.", false),
    GioSelectUnknowError(2008, "Cette vidéo n'est pas disponible.", false),
    GioSelectFormatNotCompatibleError(2009, "Le format de cette vidéo n'est pas compatible.", false),
    /**
     * Takes one argument. If messageArgs is null, FtvPlayerException keeps the raw pattern, %s
     * included.
     */
    GioSelectGeoBlockError(2010, "Cette vidéo n'est pas disponible dans votre pays (%s).", false),
    /**
     * Takes two arguments in order, the country and then the delay; passing only one makes
     * String.format throw MissingFormatArgumentException.
     */
    GioSelectGeoBlockNotYetAvailableError(2011, "Cette vidéo sera disponible dans votre pays (%s) dans %s.", false),
    GioSelectLiveNoMoreAvailableError(2012, "Ce direct n'est plus disponible.", false),
    GioSelectLiveNotYetAvailableError(2013, "Ce direct sera disponible dans %s.", false),
    GioSelectReplayNoMoreAvailableError(2014, "Cette vidéo n'est plus disponible.", false),
    GioSelectReplayNotYetAvailableError(2015, "Cette vidéo sera disponible dans %s.", false),

    NetworkAccessUnresolveError(3000, "Le serveur est introuvable, vérifiez votre connexion.", true),
    NetworkAccessRedirectError(3001, "Votre connexion à Internet est redirigée.", true),

    VideoOfflineExpiredError(4000, "Cette vidéo téléchargée a expiré.", false),
    VideoLocalAccessFailedError(4001, "Le fichier de la vidéo est introuvable.", false),
    VideoPathMalformedError(4002, "L'adresse de la vidéo est invalide.", false),
    VideoAccessTimeoutError(4003, "La vidéo met trop de temps à répondre.", true),
    VideoSecurityGeoError(4004, "Cette vidéo n'est pas disponible dans votre pays (%s).", false),
    VideoSecurityTokenError(4005, "L'accès à la vidéo a été refusé.", true),
    VideoAccessPath4xxError(4006, "La vidéo est introuvable.", false),
    VideoAccessPath5xxError(4007, "Le serveur de la vidéo est indisponible.", true),
    VideoUnknowError(4008, "La vidéo n'est pas accessible.", true);

    /**
     * code and message are not final, and each constant exists once per process, so a change made
     * to them is seen by every later exception built from that constant.
     */
    public int code;
    public String message;
    /**
     * Only the retry flag is fixed once and for all.
     */
    public final boolean retry;

    FtvPlayerError(int code, String message, boolean retry) {
        this.code = code;
        this.message = message;
        this.retry = retry;
    }
}
