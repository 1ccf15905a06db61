/*
 * Obtains a tokenized playback URL from the token web service and returns the untouched video path
 * if anything goes wrong. tokenizeVideoPath calls requestGetTokenSync, which picks the request
 * form from tokenizeUrl. The call blocks on Retrofit's execute until the response arrives.
 */
package fr.telrobex.player.webservice.service.token;

import fr.telrobex.player.util.TextUtils;
import fr.telrobex.player.util.logger.Log;
import fr.telrobex.player.webservice.model.token.Token;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;

public abstract class TokenLiveHelper {

    private static final String LOG_TAG = "TokenLiveHelper";

    public static final List<String> URL_DOMAINS_NEED_TOKENIZER =
            Collections.unmodifiableList(Arrays.asList("broadcaster.example", "akamaihd.net",
                    "akamaihd-staging.net", "akamaized.net"));

    public static String tokenizeVideoPath(TokenLiveUnifiedWebService unifiedWebService,
                                    String tokenizeUrl, String videoPath) {

        try {
            Token response = requestGetTokenSync(unifiedWebService, tokenizeUrl, videoPath);

            // A null body or an empty url is turned into an exception, so it takes the same
            // fallback path as network and I/O errors.
            if (response == null || TextUtils.isEmpty(response.getUrl())) {
                throw new Exception("Response from tokenizer doesn't contains valid url value.");
            }
            return response.getUrl();
        } catch (Exception e) {
            Log.w(LOG_TAG, "Error when tokenizing videoPath => use non tokenized path.", e);

            return videoPath;
        }
    }

    static Token requestGetTokenSync(TokenLiveUnifiedWebService unifiedWebService, String tokenizeUrl,
                                     String videoPath) throws IOException {
        Call<Token> call;

        // With no tokenizeUrl, the fixed endpoint is queried with format json and the video path
        // as its url. Otherwise tokenizeUrl itself is requested.
        if (TextUtils.isEmpty(tokenizeUrl)) {
            call = unifiedWebService.getToken("json", videoPath);
        } else {
            call = unifiedWebService.getToken(tokenizeUrl);
        }

        // Retrofit's body() is null for a non-2xx response, which the caller then treats as a
        // failure.
        return call.execute().body();
    }


}
