/*
 * Declares the backend endpoints as Retrofit methods that return RxJava Observables, so Retrofit
 * needs an RxJava call adapter, and its adapter sends the request only when a caller subscribes.
 * POST methods send a request object as the JSON body. Most of those objects inherit the ApiHeader
 * from OneRequest, and most replies extend OneResponse for the shared status fields. GET methods
 * instead put their arguments into URL path segments, which Retrofit URL-encodes by default, and
 * return plain lists or a bare integer that have no status fields.
 */
package com.dorvarel.turkpetrol.api;

import com.dorvarel.turkpetrol.model.Banner;
import com.dorvarel.turkpetrol.model.RecommendedPrice;
import com.dorvarel.turkpetrol.model.TPKeyValue;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;

/**
 * Retrofit service for the backend endpoints.
 */
public interface ApiService {

    @POST("MgwUser.svc/json/CreateUser")
    Observable<CreateUserResponse> createUser(@Body CreateUser requestObject);

    /**
     * Returns a FingerPrint; Uptivation extends MobileActivation, so uptivate below sends the same
     * device fields plus PushToken.
     */
    @POST("MgwOther.svc/json/MobileActivation")
    Observable<MobileActivationResponse> activate(@Body MobileActivation requestObject);

    @POST("MgwOther.svc/json/Uptivation")
    Observable<OneResponse> uptivate(@Body Uptivation requestObject);

    @POST("MgwUser.svc/json/ValidateUser")
    Observable<ValidateUserResponse> validate(@Body ValidateUser requestObject);

    /**
     * LoginUser sends the password as an int array, and the reply carries an OCSSId, which
     * ApiHeader also has a field for.
     */
    @POST("MgwUser.svc/json/LoginUser")
    Observable<LoginResponse> login(@Body LoginUser requestObject);

    /**
     * ChangeUserPassword does not extend OneRequest and declares its own Header field;
     * ResetUserPassword below does the same.
     */
    @POST("MgwUser.svc/json/ChangeUserPassword")
    Observable<OneResponse> changePassword(@Body ChangeUserPassword requestObject);

    @POST("MgwUser.svc/json/ResetUserPassword")
    Observable<OneResponse> resetPassword(@Body ResetUserPassword requestObject);

    @POST("MgwUser.svc/json/UpdateUser")
    Observable<OneResponse> updateUser(@Body UpdateUser requestObject);

    /**
     * Posts a DisableUser body, which holds the password as a String rather than the int array
     * used at login.
     */
    @POST("MgwUser.svc/json/DisableUser")
    Observable<OneResponse> deleteUser(@Body DisableUser requestObject);

    /**
     * GetAssets carries only the header; the reply splits assets into AssetList and
     * LoyalityAssetList.
     */
    @POST("MgwAsset.svc/json/GetAssets")
    Observable<GetAssetsResponse> getAssets(@Body GetAssets requestObject);

    @POST("MgwAsset.svc/json/CreateUserAsset")
    Observable<OneResponse> createAsset(@Body CreateUserAsset requestObject);

    @POST("MgwAsset.svc/json/CreateCustomerCarInfo")
    Observable<OneResponse> createCustomerCarInfo(@Body CreateCustomerCarInfo requestObject);

    @POST("MgwAsset.svc/json/GetCustomerCarInfo")
    Observable<GetCustomerCarInfoResponse> getCustomerCarInfo(@Body GetCustomerCarInfo requestObject);

    /**
     * The Java name says Loyalty while the path keeps the server's spelling Loyality.
     */
    @POST("MgwAsset.svc/json/CreateLoyalityAsset")
    Observable<OneResponse> createLoyaltyAsset(@Body CreateLoyaltyAsset requestObject);

    @POST("MgwAsset.svc/json/UpdateAsset")
    Observable<OneResponse> updateAsset(@Body UpdateAsset requestObject);

    /**
     * The reply is a list of orders, while getUserOrder below returns a single order's fields
     * flattened into the response.
     */
    @POST("MgwOrder.svc/json/CheckUserOrder")
    Observable<CheckUserOrderResponse> getUserOrders(@Body CheckUserOrder requestObject);

    @POST("MgwOrder.svc/json/GetUserOrder")
    Observable<GetUserOrderResponse> getUserOrder(@Body GetUserOrder requestObject);

    @POST("MgwAsset.svc/json/ManageAssetLimits")
    Observable<OneResponse> manageAssetLimits(@Body ManageAssetLimits requestObject);

    /**
     * Posts GetStations to the GetMerchants path; matches come back as MerchantInfos.
     */
    @POST("MgwOther.svc/json/GetMerchants")
    Observable<GetStationsResponse> getStations(@Body GetStations requestObject);

    /**
     * The code is substituted into the path, and the reply is a bare list without RC.
     */
    @GET("MgwOther.svc/json/Cities/{countryCode}")
    Observable<List<TPKeyValue>> getCitiesOfCountry(@Path(value = "countryCode") String code);

    @GET("MgwOther.svc/json/Towns/{countryCode}/{cityCode}")
    Observable<List<TPKeyValue>> getTownsOfCity(@Path(value = "countryCode") String countryCode,
                                                @Path(value = "cityCode") String cityCode);

    /**
     * Takes the same PspCode and OCSSId values that ApiHeader carries; each list entry has its own
     * ResponseCode.
     */
    @GET("MgwOther.svc/json/user/{PspCode}/{OCSSId}")
    Observable<List<GetLoyaltyPointTransResponse>> getLoyaltyPoints(@Path(value = "PspCode") String pspCode,
                                                                    @Path(value = "OCSSId") String ocssId);

    /**
     * Reports the final payment result for an order that initMobilePayment started; that call
     * returns a MobileToken.
     */
    @POST("MgwOrder.svc/json/CloseMobilePayment")
    Observable<OneResponse> closeMobilePayment(@Body CloseMobilePayment requestObject);

    @POST("MgwOrder.svc/json/GetToken")
    Observable<GetTokenResponse> getToken(@Body GetToken requestObject);

    /**
     * The response body is read as a single Integer, not as a OneResponse.
     */
    @GET("MgwOther.svc/json/lpoint/A/{CardID}")
    Observable<Integer> getCardPoint(@Path(value = "CardID") String code);

    @POST("MgwOrder.svc/json/InitMobilePayment")
    Observable<InitMobilePaymentResponse> initMobilePayment(@Body InitMobilePayment requestObject);

    @GET("MgwOther.svc/json/Resources/{PspCode}/{Type}")
    Observable<List<GetContentResponse>> getContents(@Path(value = "PspCode") String pspCode,
                                                     @Path(value = "Type") String type);

    @GET("MgwOther.svc/json/RecommendedPrices/{pspCode}/{countryCode}/{cityCode}")
    Observable<List<RecommendedPrice>> getRecommendedPrices(@Path(value = "pspCode") String pspCode,
                                                            @Path(value = "countryCode") String countryCode,
                                                            @Path(value = "cityCode") String cityCode);

    /**
     * Overload of the call above with an extra town segment, so the same relative path serves
     * city-level and town-level queries.
     */
    @GET("MgwOther.svc/json/RecommendedPrices/{pspCode}/{countryCode}/{cityCode}/{townCode}")
    Observable<List<RecommendedPrice>> getRecommendedPrices(@Path(value = "pspCode") String pspCode,
                                                            @Path(value = "countryCode") String countryCode,
                                                            @Path(value = "cityCode") String cityCode,
                                                            @Path(value = "townCode") String townCode);


    /**
     * CreateFeedback declares Header itself instead of inheriting it.
     */
    @POST("MgwOther.svc/json/CreateFeedback")
    Observable<OneResponse> giveFeedback(@Body CreateFeedback body);

    @GET("MgwOther.svc/json/Banners/{pspCode}")
    Observable<List<Banner>> getBanners(@Path(value = "pspCode") String pspCode);
}
