/*
 * Holds one lazily created Retrofit instance, based on the partner API address, and the MaePengAPI
 * service built from it. getService(String) builds a fresh client and Retrofit instance for
 * another base URL on each call. Both paths use the same timeouts and converters.
 */
package manager;

import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class MaePengHTTPManager {

    private static MaePengHTTPManager instance = null;

    public static MaePengHTTPManager getInstance() {
        if(instance == null) {
            instance = new MaePengHTTPManager();
        }
        return instance;
    }

    public static final String HTTP_STAT_DOMAIN = "http://app.stat-host.example/api/players/stat/";
    public static final String HTTP_MAEPENG_DOMAIN = "http://www.partner-api.example/api/v1/Ms/";

    Retrofit mRetrofit;

    private MaePengHTTPManager() {
        new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                .create();

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.connectTimeout(10, TimeUnit.SECONDS);
        httpClient.writeTimeout(10, TimeUnit.SECONDS);
        httpClient.readTimeout(30, TimeUnit.SECONDS);
        // With the same values in getService(String): 10 seconds to connect and to write, and 30
        // seconds to read a reply.
        OkHttpClient client = httpClient.build();

        // setup retrofit.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(HTTP_MAEPENG_DOMAIN)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();
        // Scalars is added before Gson, so String-typed calls such as postStat get the raw body
        // text, and other types fall through to Gson.
        mRetrofit = retrofit;
        service = retrofit.create(MaePengAPI.class);
    }

    public Retrofit getRetrofit() {
        return mRetrofit;
    }

    MaePengAPI service;
    public MaePengAPI getService() {
        return service;
    }

    /**
     * Nothing is cached here. Retrofit rejects a base URL that lacks a trailing slash, and
     * relative paths such as players/content resolve under it.
     */
    public MaePengAPI getService(String HTTP_FEED_DOMAIN) {
        new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                .create();

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.connectTimeout(10, TimeUnit.SECONDS);
        httpClient.writeTimeout(10, TimeUnit.SECONDS);
        httpClient.readTimeout(30, TimeUnit.SECONDS);
        OkHttpClient client = httpClient.build();

        // setup retrofit.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(HTTP_FEED_DOMAIN)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();
        return retrofit.create(MaePengAPI.class);
    }

}
