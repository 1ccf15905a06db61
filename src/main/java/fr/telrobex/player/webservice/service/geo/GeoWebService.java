/*
 * Declares the Retrofit call that fetches the viewer's geolocation result. Its Builder picks a
 * base URL from the environment and builds the service through RetrofitUtil with two fixed timeout
 * values.
 */
package fr.telrobex.player.webservice.service.geo;

import android.content.Context;

import fr.telrobex.player.config.FtvPlayerConfiguration;
import fr.telrobex.player.util.RetrofitUtil;
import fr.telrobex.player.webservice.model.geo.GeoResult;

import retrofit2.Call;
import retrofit2.http.GET;

public interface GeoWebService {

    /**
     * The relative path resolves against the base URL, so a path in it, such as the mock
     * /geo/origin/, is kept.
     */
    @GET("ws/edgescape.json")
    Call<GeoResult> getEdgeScape();

    class Builder {

        public GeoWebService getService(Context context, FtvPlayerConfiguration.Environment environment) {
            // Each call to getService builds a new adapter; the service is not cached here.
            return RetrofitUtil.buildRestAdapter(context, getServiceUrl(environment),
                    20000,
                    10000).create(GeoWebService.class);
        }

        private String getServiceUrl(FtvPlayerConfiguration.Environment environment) {
            // Any environment not listed here falls through to null, and that null is then passed
            // to RetrofitUtil as the base URL.
            switch (environment) {
                case MOCK_PROD:
                    return "http://mocks.example/geo/origin/";
                case MOCK_PREPROD:
                    return "http://preprod.mocks.example/geo/origin/";
                case PROD:
                    return "https://geo.example";
                case PREPROD:
                    return "https://geo.example";
            }
            return null;
        }
    }
}
