package com.dorvarel.turkpetrol.api;

import com.dorvarel.turkpetrol.config.TPConfig;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * Builds the one ApiService on the base URL that TPConfig holds. Request bodies go out wrapped in
 * their root name ({"LoginUser":{...}}); responses come back bare, and unknown fields are ignored.
 */
public final class ApiModule {

    private static ApiService mInstance;

    private ApiModule() {
    }

    /**
     * UserController opens TPConfig with its context before it calls this, so the existing
     * instance is taken here.
     */
    public static synchronized ApiService getInstance() {
        if (mInstance == null) {
            ObjectMapper mapper = new ObjectMapper()
                    .enable(SerializationFeature.WRAP_ROOT_VALUE)
                    .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
            mInstance = new Retrofit.Builder()
                    .baseUrl(TPConfig.getInstance(null).getApiUrl())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .addConverterFactory(JacksonConverterFactory.create(mapper))
                    .build()
                    .create(ApiService.class);
        }
        return mInstance;
    }
}
