package fr.telrobex.player.webservice.service.gio;

import android.content.Context;

import fr.telrobex.player.config.FtvPlayerConfiguration;
import fr.telrobex.player.util.RetrofitUtil;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Web service permettant de récuperer l'URL de la vidéo.
 */
public interface GatewayWebService {

    /**
     * Requête pour récupérer l'ID et URL de la vidéo.
     *
     * @param diffusionId    l'ID de la vidéo à récupérer
     * @param connectionType type de connexion
     * @param playerVersion  version du player
     * @param appVersion     version de l'application
     * @param countryCode    code pays
     * @param os             système d'exploitation
     * @param os_version     version du système d'exploitation
     * @param device         appareil
     * @param deviceType     type d'appareil
     * @param packageName    nom du package
     * @return la réponse brute contenant l'ID, l'URL, la géolocalisation etc de la vidéo
     */
    @GET("/v1/videos/{video_id}")
    Call<ResponseBody> getInfosOeuvre(@Path(value = "video_id", encoded = true) String diffusionId,
                                      @Query("connection_type") String connectionType,
                                      @Query("player_version") String playerVersion,
                                      @Query("app_version") String appVersion,
                                      @Query("country_code") String countryCode,
                                      @Query("os") String os,
                                      @Query("os_version") String os_version,
                                      @Query("device") String device,
                                      @Query("device_type") String deviceType,
                                      @Query("package_name") String packageName);


    /**
     * Same query as getInfosOeuvre, but sent to a URL the caller gives: an absolute one replaces
     * the base URL and a relative one resolves against it. Retrofit omits any query parameter
     * passed as null. In getInfosOeuvre, encoded=true inserts the video id without
     * percent-encoding, so the id must already be URL-safe.
     */
    @GET
    Call<ResponseBody> getCustomInfosOeuvre(@Url String url,
                                            @Query("connection_type") String connectionType,
                                            @Query("player_version") String playerVersion,
                                            @Query("app_version") String appVersion,
                                            @Query("country_code") String countryCode,
                                            @Query("os") String os,
                                            @Query("os_version") String os_version,
                                            @Query("device") String device,
                                            @Query("device_type") String deviceType,
                                            @Query("package_name") String packageName);

    class Builder {

        public GatewayWebService getService(Context context, FtvPlayerConfiguration.Environment environment) {
            return getService(context, getServiceUrl(environment));
        }

        /**
         * Both getService overloads build the same client; this one takes the base URL directly
         * instead of looking it up by environment.
         */
        public GatewayWebService getService(Context context, String url) {
            return RetrofitUtil.buildRestAdapter(context, url,
                    30000,
                    20000, false, false, null).create(GatewayWebService.class);
        }

        /**
         * Only PROD and PREPROD have a base URL. MOCK_PROD, MOCK_PREPROD and any other environment
         * fall through to null, which is passed on to buildRestAdapter.
         */
        private String getServiceUrl(FtvPlayerConfiguration.Environment environment) {
            switch (environment) {
                case PROD:
                    return "https://player.webservices.example";
                case PREPROD:
                    return "https://player.webservices.preprod.example";
            }
            return null;
        }
    }
}
