package com.soldelin.appvpn.vpn.model;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;

/**
 * Client of the backend. Its address is the system property "backend.url", read only here, with
 * the production URL as default.
 */
public class VPNServerClient {

    private static final String PRODUCTION_URL = "https://service.example/api/v2/";

    private static String serviceUrl;
    private static ServerService service;

    public interface ServerService {
        @GET("servers.php")
        Call<ServerResponse> servers();
    }

    public static String getBaseUrl() {
        return System.getProperty("backend.url", PRODUCTION_URL);
    }

    public static synchronized ServerService getService() {
        String baseUrl = getBaseUrl();
        if (service == null || !baseUrl.equals(serviceUrl)) {
            service = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(ServerService.class);
            serviceUrl = baseUrl;
        }
        return service;
    }
}
