package fr.telrobex.player.webservice.service.gio;

import android.content.Context;

import fr.telrobex.player.config.FtvPlayerConfiguration;
import fr.telrobex.player.util.RetrofitUtil;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Web service permettant de récuperer l'URL de la vidéo.
 */
public interface ContentWebService {

    /**
     * Requête pour récupérer l'ID et URL de la vidéo.
     *
     * @param diffusionId l'ID de la vidéo à récupérer
     * @param catalog     le catalog lié à l'ID
     * @return la réponse brute contenant l'ID, l'URL, la géolocalisation etc de la vidéo
     */
    @GET("tools/getInfosOeuvre/v2/")
    Call<ResponseBody> getInfosOeuvre(@Query("idDiffusion") String diffusionId, @Query("catalogue") String catalog);

    class Builder {

        public ContentWebService getService(Context context, FtvPlayerConfiguration.Environment environment) {
            return getService(context, getServiceUrl(environment));
        }

        /**
         * The relative tools/getInfosOeuvre/v2/ path resolves against this base URL, so a path in
         * it, such as the mock /gio/, is kept.
         */
        public ContentWebService getService(Context context, String url) {
            return RetrofitUtil.buildRestAdapter(context, url,
                    30000,
                    20000, false, false, null).create(ContentWebService.class);
        }

        /**
         * Any environment not listed yields a null base URL. PREPROD uses plain HTTP, PROD uses
         * HTTPS.
         */
        private String getServiceUrl(FtvPlayerConfiguration.Environment environment) {
            switch (environment) {
                case MOCK_PROD:
                    return "http://mocks.example/gio/";
                case MOCK_PREPROD:
                    return "http://preprod.mocks.example/gio/";
                case PROD:
                    return "https://video.webservices.example";
                case PREPROD:
                    return "http://webservices.preprod.example";
            }
            return null;
        }
    }
}
