/*
 * Replaces a video's path with a tokenized URL when the video requires a security token, then
 * broadcasts that the URL was tokenized.
 */
package fr.telrobex.player.core.scheduler;

import fr.telrobex.player.core.broadcast.FtvPlayerBroadcaster;
import fr.telrobex.player.core.exception.FtvPlayerException;
import fr.telrobex.player.core.init.FtvVideo;
import fr.telrobex.player.webservice.service.token.TokenLiveHelper;
import fr.telrobex.player.webservice.service.token.TokenLiveUnifiedWebService;

/**
 * Adds the security token to a video path when needed.
 */
public class VideoPathTokenizer {

    private final FtvPlayerBroadcaster mBroadcaster;
    private final TokenLiveUnifiedWebService mTokenizerService;

    public VideoPathTokenizer(FtvPlayerBroadcaster broadcaster, TokenLiveUnifiedWebService tokenizerService) {
        mBroadcaster = broadcaster;
        mTokenizerService = tokenizerService;
    }

    /**
     * The token from getInfoOeuvre() and the video's original URL are sent to the token service,
     * and the result becomes the video path; videos that need no token keep their path and trigger
     * no broadcast.
     */
    public void tokenize(FtvVideo ftvVideo) throws FtvPlayerException {
        if (ftvVideo.needToken()) {
            ftvVideo.getVideo().setVideoPath(TokenLiveHelper.tokenizeVideoPath(
                    mTokenizerService,
                    ftvVideo.getInfoOeuvre().getToken(),
                    ftvVideo.getVideo().getUrl()));
            mBroadcaster.sendSchedulerUrlTokenized(ftvVideo);
        }
    }
}
