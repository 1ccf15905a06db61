package fr.telrobex.player.webservice.service.token;

import android.content.Context;

import fr.telrobex.player.util.RetrofitUtil;
import fr.telrobex.player.webservice.model.token.Token;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface TokenLiveUnifiedWebService {

    /**
     * Generic method using the given url.
     *
     * @param url The url request
     * @return Call from retrofit.
     */
    @GET
    Call<Token> getToken(@Url String url);

    /**
     * Requests a token for the given url from the /esi/TA endpoint.
     */
    @GET("/esi/TA")
    Call<Token> getToken(@Query("format") String format,
                         @Query(value = "url", encoded = true) String url);

    class Builder {

        public TokenLiveUnifiedWebService getService(Context context) {
            return RetrofitUtil.buildRestAdapter(context, getServiceUrl(),
                    30000, 20000,
                    false, false)
                    .create(TokenLiveUnifiedWebService.class);
        }

        private String getServiceUrl() {
            // Because "/esi/TA" starts with a slash, that path resolves from this host's root.
            return "https://auth.broadcaster.example/";
        }

    }

}
