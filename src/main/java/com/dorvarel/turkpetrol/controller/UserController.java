/*
 * Wraps the app's server calls behind one shared object. Private generator methods fill request
 * bodies, each with a signed header from createHeader, and public methods turn them into RxJava
 * Observables that mostly run on the io scheduler. Login state lives in TPConfig, which this code
 * reads and writes: device fingerprint, session id, user id and type, hashed password and the JSON
 * profile. signUp and login run device activation first when no fingerprint is stored, so the
 * request that follows carries the fingerprint activation just saved. Calls routed through
 * callLoginRequiredFunctions log in again and repeat once when the server answers 9994 or 9992,
 * and many chains turn a non-zero RC into a OneRequestException through filterWebServiceErrors.
 */
package com.dorvarel.turkpetrol.controller;

import android.content.Context;
import android.os.Build;

import com.dorvarel.turkpetrol.api.ApiHeader;
import com.dorvarel.turkpetrol.api.ApiModule;
import com.dorvarel.turkpetrol.api.ApiService;
import com.dorvarel.turkpetrol.api.CarInfo;
import com.dorvarel.turkpetrol.api.ChangeUserPassword;
import com.dorvarel.turkpetrol.api.CheckUserOrder;
import com.dorvarel.turkpetrol.api.CheckUserOrderResponse;
import com.dorvarel.turkpetrol.api.CloseMobilePayment;
import com.dorvarel.turkpetrol.api.CreateCustomerCarInfo;
import com.dorvarel.turkpetrol.api.CreateFeedback;
import com.dorvarel.turkpetrol.api.CreateLoyaltyAsset;
import com.dorvarel.turkpetrol.api.CreateUser;
import com.dorvarel.turkpetrol.api.CreateUserAsset;
import com.dorvarel.turkpetrol.api.CreateUserResponse;
import com.dorvarel.turkpetrol.api.CustomerLocation;
import com.dorvarel.turkpetrol.api.DisableUser;
import com.dorvarel.turkpetrol.api.GetAssets;
import com.dorvarel.turkpetrol.api.GetAssetsResponse;
import com.dorvarel.turkpetrol.api.GetContentResponse;
import com.dorvarel.turkpetrol.api.GetCustomerCarInfo;
import com.dorvarel.turkpetrol.api.GetCustomerCarInfoResponse;
import com.dorvarel.turkpetrol.api.GetLoyaltyPointTransResponse;
import com.dorvarel.turkpetrol.api.GetStations;
import com.dorvarel.turkpetrol.api.GetStationsResponse;
import com.dorvarel.turkpetrol.api.GetToken;
import com.dorvarel.turkpetrol.api.GetTokenResponse;
import com.dorvarel.turkpetrol.api.GetUserOrder;
import com.dorvarel.turkpetrol.api.GetUserOrderResponse;
import com.dorvarel.turkpetrol.api.InitMobilePayment;
import com.dorvarel.turkpetrol.api.InitMobilePaymentResponse;
import com.dorvarel.turkpetrol.api.LoginResponse;
import com.dorvarel.turkpetrol.api.LoginUser;
import com.dorvarel.turkpetrol.api.ManageAssetLimits;
import com.dorvarel.turkpetrol.api.MobileActivation;
import com.dorvarel.turkpetrol.api.MobileActivationResponse;
import com.dorvarel.turkpetrol.api.ObservableGenerator;
import com.dorvarel.turkpetrol.api.OneResponse;
import com.dorvarel.turkpetrol.api.ResetUserPassword;
import com.dorvarel.turkpetrol.api.UpdateAsset;
import com.dorvarel.turkpetrol.api.UpdateUser;
import com.dorvarel.turkpetrol.api.Uptivation;
import com.dorvarel.turkpetrol.api.ValidateUser;
import com.dorvarel.turkpetrol.api.ValidateUserResponse;
import com.dorvarel.turkpetrol.config.TPConfig;
import com.dorvarel.turkpetrol.exceptionClass.NetworkException;
import com.dorvarel.turkpetrol.exceptionClass.OneRequestException;
import com.dorvarel.turkpetrol.model.Banner;
import com.dorvarel.turkpetrol.model.City;
import com.dorvarel.turkpetrol.model.Province;
import com.dorvarel.turkpetrol.model.ProvinceContainer;
import com.dorvarel.turkpetrol.model.RecommendedPrice;
import com.dorvarel.turkpetrol.model.TPKeyValue;
import com.dorvarel.turkpetrol.model.User;
import com.dorvarel.turkpetrol.utils.AndroidMobileDeviceInfo;
import com.dorvarel.turkpetrol.utils.OneUtils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Single shared instance. Its only mutable field of its own is the province cache; all session
 * data sits in TPConfig, so every caller sees the same login state.
 */
public class UserController {
    private Context mContext;
    private ApiService apiService;
    /**
     * Set once by getInstance and never replaced.
     */
    private static UserController mInstance;

    /**
     * Filled by the first getProvinces call from a raw resource, then returned as the same list on
     * every later call.
     */
    List<Province> provincesCached;
    List<City> citiesCached;
    /**
     * Every generator reads the fingerprint and session id from here at build time, so values
     * written by activate or login affect only requests built afterwards.
     */
    private TPConfig tpConfig;
    /**
     * An RC equal to this or to the next constant makes callLoginRequiredFunctions clear the
     * session and fingerprint, log in again with saved data and repeat the call.
     */
    private int ERROR_USER_SESSION_REQUIRED = 9994;
    private int ERROR_DEVICE_NOT_ACTIVATED = 9992;
    private int ERROR_INACTIVE_CUSTOMER = 1009;
    private int ERROR_NOT_ACTIVATED_CUSTOMER = 1012;

    /**
     * Creates the instance on the first call and keeps that context; contexts passed on later
     * calls are ignored.
     */
    public static UserController getInstance(Context p_Context) {
        if (mInstance == null) {
            mInstance = new UserController(p_Context);
        }
        return mInstance;
    }

    /**
     * Binds TPConfig to the first context and takes the shared ApiService; neither is replaced
     * later.
     */
    private UserController(Context p_Context) {
        mContext = p_Context;
        tpConfig = TPConfig.getInstance(mContext);
        apiService = ApiModule.getInstance();
    }

    /// GENERATORS

    private CreateUser generateCreateUserRequest(User user, boolean acceptSmsEmail) {
        // Builds the sign-up body. The header gets an empty key, so createHeader signs it with its
        // own timestamp. The caller's User object is modified in place: its fingerPrint and
        // passwordHashed fields are set here and stay set after the call.
        CreateUser createUserRequest = new CreateUser();
        String fingerPrint = tpConfig.getFingerprint();
        ApiHeader apiHeader = createHeader("");
        createUserRequest.Header = apiHeader;
        user.fingerPrint = fingerPrint;
        // The clear password is hashed without the timestamp, unlike login and update. The loop
        // then widens each signed byte to 0..255, so a byte of -1 becomes 255 and -128 becomes
        // 128.
        byte[] hashed = OneUtils.sha512(user.password);
        int[] arr = new int[hashed.length];
        for (int i = 0; i < hashed.length; i++) {
            arr[i] = hashed[i] & 0xFF;
        }
        user.passwordHashed = arr;
        createUserRequest.customerInfo = user;
        createUserRequest.CustomerIdType = 2;
        // A single flag decides this value: true sends the string "3", false sends "0".
        createUserRequest.AcceptanceInfoMessage = (acceptSmsEmail) ? "3" : "0";
        return createUserRequest;
    }

    /**
     * Starts from the profile stored in TPConfig, not a fresh User, so any field not passed in
     * keeps its saved value. createUpdateUserObservable turns an exception thrown here into an RC
     * -1 error.
     */
    private UpdateUser generateUpdateUserRequest(String firstName, String lastName, String email, String phoneNumber, int acceptInfoMessage) {
        UpdateUser request = new UpdateUser();
        String fingerPrint = tpConfig.getFingerprint();
        ApiHeader apiHeader = createHeader(fingerPrint);

        User user = getUser();

        user.firstName = firstName;
        user.lastName = lastName;
        user.email = email;
        user.phoneNumber = phoneNumber;

        // The national id fields are always blanked in the update body, whatever the saved profile
        // held.
        user.NationalIdType = "";
        user.nationalityId = "";

        // A gender of 0 is replaced with 2 before sending; any other value is sent unchanged.
        if(user.gender == 0){
            user.gender = 2;
        }

        request.Header = apiHeader;
        user.fingerPrint = fingerPrint;

        // The stored password is already the uppercase hex SHA-512 written by saveUser or login.
        // Appending this header's DateTimeUTC and hashing again ties the value to this one
        // request, so it can only be computed after createHeader has run.
        byte[] hashed = OneUtils.sha512(tpConfig.getPassword() + request.Header.DateTimeUTC);
        int[] arr = new int[hashed.length];
        for (int i = 0; i < hashed.length; i++) {
            arr[i] = hashed[i] & 0xFF;
        }
        user.passwordHashed = arr;
        request.customerInfo = user;
        request.CustomerIdType = 2;
        // CustomerId is the phone number passed in, not the stored user id, so a changed phone
        // number also changes the id sent.
        request.CustomerId = user.phoneNumber;

        // The int is sent as its decimal string; 3 becomes "3".
        request.AcceptanceInfoMessage = String.valueOf(acceptInfoMessage);
        return request;
    }

    /**
     * Uses the same timestamp-bound password hash as the update request, but sends it as text
     * instead of an int array.
     */
    private DisableUser generateDisableUserRequest() {
        DisableUser request = new DisableUser();
        String fingerPrint = tpConfig.getFingerprint();
        ApiHeader apiHeader = createHeader(fingerPrint);
        request.Header = apiHeader;

        byte[] hashed = OneUtils.sha512(tpConfig.getPassword() + request.Header.DateTimeUTC);

        int[] arr = new int[hashed.length];
        for (int i = 0; i < hashed.length; i++) {
            arr[i] = hashed[i] & 0xFF;
        }
        // Arrays.toString renders the unsigned values as a bracketed list; bytes 0x0A and 0xFF
        // give "[10, 255]".
        request.Password = Arrays.toString(arr);

        // The stored user id is sent with a fixed id type of 2, not the id type saved in TPConfig.
        request.CustomerId = tpConfig.getUserId();
        request.CustomerIdType = 2;

        return request;
    }

    /**
     * Builds the feedback body. The image is copied as given; the text-only giveFeedback overload
     * passes an empty string.
     */
    private CreateFeedback generateCreateFeedback(String title, String body, String name, String image, String type) {
        CreateFeedback request = new CreateFeedback();
        String fingerPrint = tpConfig.getFingerprint();
        ApiHeader apiHeader = createHeader(fingerPrint);
        request.Header = apiHeader;
        request.Subject = title;
        request.Image = image;
        // Name and body travel in one field joined by a double bar; name "N" and body "text" give
        // "N||text".
        request.Body = name + "||" + body;
        request.type = type;

        return request;
    }

    private GetUserOrder generateGetUserOrderRequest(String orderId, boolean orderIdSpecified) {
        GetUserOrder request = new GetUserOrder();
        String fingerPrint = tpConfig.getFingerprint();
        ApiHeader apiHeader = createHeader(fingerPrint);
        request.Header = apiHeader;
        // Unlike the disable request, this one uses the id type saved by saveUser or login.
        request.CustomerId = tpConfig.getUserId();
        request.CustomerIdType = tpConfig.getUserIdType();
        request.OrderId = orderId;
        request.OrderIdSpecified = orderIdSpecified;

        return request;
    }
    
    /**
     * The body names no customer; only the signed header carries the session id.
     */
    private GetCustomerCarInfo generateGetCustomerCarInfoRequest(int InfoType, String Plate) {
        GetCustomerCarInfo request = new GetCustomerCarInfo();
        String fingerPrint = tpConfig.getFingerprint();
        ApiHeader apiHeader = createHeader(fingerPrint);
        
        request.Header = apiHeader;
        request.InfoType = InfoType;
        request.Plate = Plate;

        return request;
    }
    
    /**
     * The car data and operation type are copied as given; nothing is checked here.
     */
    private CreateCustomerCarInfo generateCreateCustomerCarInfoRequest(int InfoType, String OperationType, String Plate, CarInfo CarInfo) {
        CreateCustomerCarInfo request = new CreateCustomerCarInfo();
        String fingerPrint = tpConfig.getFingerprint();
        ApiHeader apiHeader = createHeader(fingerPrint);
        request.Header = apiHeader;
        request.InfoType = InfoType;
        request.OperationType = OperationType;
        request.Plate = Plate;
        request.CarInfo = CarInfo;

        return request;
    }

    /**
     * Amount and points are copied unchanged as longs; no unit conversion happens here.
     */
    private InitMobilePayment generateInitPaymentRequest(String orderId, long amount, long points, int selectedLoyalityType) {
        InitMobilePayment request = new InitMobilePayment();
        String fingerPrint = tpConfig.getFingerprint();
        ApiHeader apiHeader = createHeader(fingerPrint);
        request.Header = apiHeader;
        request.Amount = amount;
        request.OrderId = orderId;
        request.SelectedTypeOfLoyality = selectedLoyalityType;
        request.RedemptPoints = points;

        return request;
    }

    /**
     * Copies the payment outcome fields into the close request exactly as the caller gives them.
     */
    private CloseMobilePayment generateClosePaymentRequest(String orderId, boolean result, String resultDetail, String paymentToken, String maskedPan) {
        CloseMobilePayment request = new CloseMobilePayment();
        String fingerPrint = tpConfig.getFingerprint();
        ApiHeader apiHeader = createHeader(fingerPrint);
        request.Header = apiHeader;
        request.OrderId = orderId;
        request.Result = result;
        request.ResultDetail = resultDetail;
        request.PaymentToken = paymentToken;
        request.MaskedPan = maskedPan;

        return request;
    }

    /**
     * The password argument is the uppercase hex hash, not clear text. It is hashed again together
     * with the header timestamp, so the value sent differs on every call.
     */
    private LoginUser generateLoginRequest(String userId, String password, int customerIdType) {
        LoginUser request = new LoginUser();
        // An empty key makes createHeader sign with the timestamp; the fingerprint goes into the
        // Dfp field instead.
        request.Header = createHeader("");
        request.Dfp = tpConfig.getFingerprint();
        request.CustomerId = userId;
        request.CustomerIdType = customerIdType;

        // Both the firmware and the OS version field carry the Android release string.
        request.FirmwareNo = Build.VERSION.RELEASE;
        request.OSVersion = Build.VERSION.RELEASE;

        byte[] hashed = OneUtils.sha512(password + request.Header.DateTimeUTC);
        int[] arr = new int[hashed.length];
        for (int i = 0; i < hashed.length; i++) {
            arr[i] = hashed[i] & 0xFF;
        }
        request.Password = arr;

        return request;
    }

    /**
     * Builds the header that every request carries. The HMAC-SHA1 covers seven fields joined with
     * hyphens in a fixed order, so changing any of them after this method returns would leave Sha1
     * out of date.
     */
    private ApiHeader createHeader(String sha1Key) {
        ApiHeader apiHeader = new ApiHeader();
        // Formats the current time as 14 digits in yyyyMMddHHmmss form. The round trip through
        // Long.parseLong gives back the same 14 digits, because the leading year digit is not
        // zero.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        // The result is GMT either way, since TimeZone falls back to GMT for an id it does not
        // recognise.
        dateFormat.setTimeZone(TimeZone.getTimeZone("gmt"));
        long now = Long.parseLong(dateFormat.format(new Date()));

        apiHeader.DateTimeUTC = "" + now;
        apiHeader.IV = "1";
        // A new random UUID for each header, so two requests built in the same second still differ
        // in RequestId and in signature.
        apiHeader.RequestId = UUID.randomUUID().toString();
        apiHeader.PspCode = "TPP000010000000766";
        apiHeader.MerchantCode = tpConfig.getMerchantCode();
        apiHeader.Lang = "tr";
        // The session id is read at build time. It is empty before login or after logout, and that
        // empty value still goes into the signed string.
        apiHeader.OCSSId = tpConfig.getSessionId();

        String toSha = String.format("%s-%s-%s-%s-%s-%s-%s",
                apiHeader.PspCode, apiHeader.MerchantCode, apiHeader.OCSSId, apiHeader.DateTimeUTC,
                apiHeader.RequestId, apiHeader.Lang, apiHeader.IV
        );

        // Callers that have no fingerprint yet, such as activation, login and password reset, pass
        // an empty key, and the timestamp itself becomes the HMAC key. Most other requests pass
        // the stored fingerprint.
        if (sha1Key.isEmpty()) sha1Key = apiHeader.DateTimeUTC;
        try {
            apiHeader.Sha1 = OneUtils.hmacSha1(toSha, sha1Key).toUpperCase();
        } catch (UnsupportedEncodingException | NoSuchAlgorithmException | InvalidKeyException e) {
            // On a crypto failure the header is returned as null. activate and uptivate test for
            // this and turn it into an RC -1 error.
            apiHeader = null;
        }
        return apiHeader;
    }

    /**
     * Throws if the device fingerprint cannot be computed; activate reports that as RC -1 with
     * "Error creating request".
     */
    private MobileActivation generateMobileActivation() throws Exception {
        MobileActivation request = new MobileActivation();
        request.Header = createHeader("");
        AndroidMobileDeviceInfo mMobileDeviceInfo = new AndroidMobileDeviceInfo(mContext);
        // The raw fingerprint bytes are sent as hex text.
        request.DeviceId = OneUtils.bytesToHex(mMobileDeviceInfo.calculateDeviceFingerPrint());
        request.FirmwareNo = Build.VERSION.RELEASE;
        request.OS = "Android OS";
        request.OSVersion = Build.VERSION.RELEASE;
        return request;
    }

    /**
     * Same device fields as generateMobileActivation, plus the push token passed in.
     */
    private Uptivation generateUptivation(String PushToken) throws Exception {
        Uptivation request = new Uptivation();
        request.Header = createHeader("");
        AndroidMobileDeviceInfo mMobileDeviceInfo = new AndroidMobileDeviceInfo(mContext);
        request.DeviceId = OneUtils.bytesToHex(mMobileDeviceInfo.calculateDeviceFingerPrint());
        request.FirmwareNo = Build.VERSION.RELEASE;
        request.OS = "Android OS";
        request.OSVersion = Build.VERSION.RELEASE;
        request.PushToken = PushToken;
        return request;
    }

    /**
     * Id type, validation channel and OTP are sent as strings here, while other requests use int
     * id types.
     */
    private ValidateUser generateValidateUser(String customerId, String otp) throws Exception {
        ValidateUser request = new ValidateUser();
        request.Header = createHeader("");
        request.CustomerId = customerId;
        request.CustomerIdType = "2";
        request.ValidationChannel = "0";
        request.ValidationData = otp;
        return request;
    }

    /**
     * Longitude comes first among the parameters and latitude second; they are stored into
     * CustomerLocation by field name, so callers must keep that order.
     */
    private GetStations generateGetStations(double uLong, double uLat, int radius, String cityCode, String townCode) throws Exception {
        GetStations request = new GetStations();
        String fingerprint = tpConfig.getFingerprint();
        request.Header = createHeader(fingerprint);
        request.CityCode = cityCode;
        request.TownCode = townCode;
        request.MCC = "1";
        request.RadiousInKm = radius;
        CustomerLocation loc = new CustomerLocation();
        loc.Latitude = uLat;
        loc.Longitude = uLong;
        request.CustomerLocation = loc;
        return request;
    }

    /**
     * The body holds only the signed header, whose OCSSId carries the session.
     */
    private GetAssets generateGetAssets() throws Exception {
        GetAssets request = new GetAssets();
        String fingerprint = tpConfig.getFingerprint();
        request.Header = createHeader(fingerprint);
        return request;
    }

    /**
     * ExpireInMinutes is fixed at 20, and both token fields are sent as empty strings.
     */
    private CreateUserAsset generateCreateAsset(String type, String idType, String id) {
        CreateUserAsset request = new CreateUserAsset();
        String fingerprint = tpConfig.getFingerprint();
        request.Header = createHeader(fingerprint);
        request.DefaultCardToken = "";
        request.TypeCode = type;
        request.IdentifierType = idType;
        request.Identifier = id;
        request.ExpireInMinutes = 20;
        request.RelatedAssetToken = "";
        return request;
    }

    /**
     * Every limit is a fixed constant, and the start and end hours are equal; only the two tokens
     * come from the caller.
     */
    private ManageAssetLimits generateManageAssetLimits(String AssetToken, String DefaultCardToken) {
        ManageAssetLimits request = new ManageAssetLimits();
        String fingerprint = tpConfig.getFingerprint();
        request.Header = createHeader(fingerprint);
        request.AssetToken = AssetToken;
        request.DefaultCardToken = DefaultCardToken;
        request.DailyMaxTxnCount = 9999;
        request.Method = 1;
        request.HourLimitEnd = "00:00";
        request.HourLimitStart = "00:00";

        request.LimitedMerchants = new String[]{};

        request.MaxTxnAmount = 99999999;
        request.MountlyMaxTxnAmount = 99999999;
        request.DailyTotalTxnAmount = 99999999;
        return request;
    }

    /**
     * The same fixed code that createHeader puts in PspCode is sent here as LoyalityMrcCode.
     */
    private CreateLoyaltyAsset generateCreateLoyaltyAsset(String desc, String id) {
        CreateLoyaltyAsset request = new CreateLoyaltyAsset();
        String fingerprint = tpConfig.getFingerprint();
        request.Header = createHeader(fingerprint);
        request.IdentifierDescription = desc;
        request.LoyalityMrcCode = "TPP000010000000766";
        request.LoyalityIdentifier = id;
        return request;
    }

    /**
     * Goes to updateAsset with State fixed at 2; deleteAsset reaches this through
     * generateDeleteAssetObservable.
     */
    private UpdateAsset generateDeleteAssetRequest(int AssetType, String key) {
        UpdateAsset request = new UpdateAsset();
        String fingerprint = tpConfig.getFingerprint();
        request.Header = createHeader(fingerprint);
        request.AssetType = AssetType;
        request.Key = key;
        request.State = 2;
        return request;
    }

    /**
     * The body holds only the signed header.
     */
    private GetToken generateGetTokenRequest() {
        GetToken request = new GetToken();
        String fingerprint = tpConfig.getFingerprint();
        request.Header = createHeader(fingerprint);
        return request;
    }

    /**
     * OrderIdSpecified is false, so no order id is sent.
     */
    private CheckUserOrder generateCheckUserOrderRequest() {
        CheckUserOrder request = new CheckUserOrder();
        String fingerprint = tpConfig.getFingerprint();
        request.OrderIdSpecified = false;
        request.Header = createHeader(fingerprint);
        return request;
    }
    /// GENERATOR WRAPPERS
    public Observable<OneResponse> generateGiveFeedbackObservable(String subject, String body, String name, String image, String type) {
        // Any exception thrown while building becomes an error Observable with RC -1 instead of
        // being thrown, so callers see failures only through onError. The response is not
        // RC-filtered here; giveFeedback leaves that to callLoginRequiredFunctions.
        CreateFeedback request;
        try {
            request = generateCreateFeedback(subject, body, name, image, type);
        } catch (Exception e) {
            OneResponse rs = new OneResponse();
            rs.RC = -1;
            rs.RCDesc = "Error creating header";
            return Observable.error(new OneRequestException(rs));
        }
        return apiService.giveFeedback(request).subscribeOn(Schedulers.io());
    }
    
    /// MID LEVEL REQUESTS

    public Observable<MobileActivationResponse> activate() {
        // Two failure points become RC -1 errors before any network call: an exception while
        // building the request, and a null header from createHeader.
        MobileActivation request;
        Observable observable;
        try {
            request = generateMobileActivation();
        } catch (Exception e) {
            OneResponse rs = new OneResponse();
            rs.RC = -1;
            rs.RCDesc = "Error creating request";
            return Observable.error(new OneRequestException(rs));
        }
        if (request.Header == null) {
            OneResponse rs = new OneResponse();
            rs.RC = -1;
            rs.RCDesc = "Error creating header";
            observable = Observable.error(new OneRequestException(rs));
        } else {
            observable = apiService.activate(request)
                    .subscribeOn(Schedulers.io())
                    .flatMap(new Func1<MobileActivationResponse, Observable<MobileActivationResponse>>() {
                        @Override
                        public Observable<MobileActivationResponse> call(MobileActivationResponse response) {
                            // The fingerprint is saved before the RC check. Whatever the response
                            // carries replaces the stored one, even when RC is non-zero.
                            tpConfig.setFingerprint(response.FingerPrint);
                            return filterWebServiceErrors(response);
                        }
                    })
                    .onErrorResumeNext(new Func1<Throwable, Observable<MobileActivationResponse>>() {
                        @Override
                        public Observable<MobileActivationResponse> call(Throwable throwable) {
                            // RC errors pass through unchanged. Any other failure, such as an I/O
                            // error, is replaced by a NetworkException with a fixed message, and
                            // the original cause is not kept.
                            if (throwable instanceof OneRequestException)
                                return Observable.error(throwable);
                            return Observable.error(new NetworkException("Sunucuya ba\u011flan\u0131lamad\u0131"));
                        }
                    })
            ;
        }
        return observable;
    }

    /**
     * Uses the same build checks as activate, but returns the response without RC filtering or
     * error mapping and stores nothing.
     */
    public Observable<OneResponse> uptivate(String PushToken) {
        Uptivation request;
        Observable<OneResponse> observable;
        try {
            request = generateUptivation(PushToken);
        } catch (Exception e) {
            OneResponse rs = new OneResponse();
            rs.RC = -1;
            rs.RCDesc = "Error creating request";
            return Observable.error(new OneRequestException(rs));
        }
        if (request.Header == null) {
            OneResponse rs = new OneResponse();
            rs.RC = -1;
            rs.RCDesc = "Error creating header";
            observable = Observable.error(new OneRequestException(rs));
        } else {
            observable = apiService
                    .uptivate(request)
                    .subscribeOn(Schedulers.io());
        }
        return observable;
    }

    /**
     * When no fingerprint is stored, activation runs first, and the create-user request is built
     * inside flatMap, after activate has saved the new fingerprint. Building it any earlier would
     * copy an empty fingerprint into the user.
     */
    public Observable<CreateUserResponse> signUp(final int customerIdType, final User user, final boolean acceptSmsEmail) {
        Observable<CreateUserResponse> signUpObservable;
        if (tpConfig.getFingerprint().isEmpty()) {
            signUpObservable = activate()
                    .subscribeOn(Schedulers.io())
                    .flatMap(new Func1<MobileActivationResponse, Observable<CreateUserResponse>>() {
                        @Override
                        public Observable<CreateUserResponse> call(MobileActivationResponse mobileActivationResponse) {
                            CreateUser request = generateCreateUserRequest(user, acceptSmsEmail);
                            return apiService.createUser(request);
                        }
                    });
        } else {
            signUpObservable = apiService.createUser(generateCreateUserRequest(user, acceptSmsEmail)).subscribeOn(Schedulers.io());
        }

        return signUpObservable.flatMap(new Func1<CreateUserResponse, Observable<CreateUserResponse>>() {
            @Override
            public Observable<CreateUserResponse> call(CreateUserResponse createUserResponse) {
                // Credentials are saved only on RC 0, before the error filter runs, so a failed
                // sign-up leaves the stored data as it was.
                if ( createUserResponse.RC == 0) {
                    saveUser(customerIdType, user);
                }
                return filterWebServiceErrors(createUserResponse);
            }
        });
    }

    /**
     * Stores the login identity in the form login uses: id type 2 takes the phone number as the
     * id, and any other type takes the email. The password is stored as uppercase hex SHA-512,
     * which loginWithSavedData later hands to login unchanged.
     */
    public void saveUser(int customerIdType, User user) {

        String userId;
        if (customerIdType == 2)
            userId = user.phoneNumber;
        else
            userId = user.email;

        tpConfig.setUserId(userId);
        String passwordHashed = OneUtils.bytesToHex(OneUtils.sha512(user.password)).toUpperCase();
        tpConfig.setPassword(passwordHashed.toUpperCase());
        tpConfig.setUserIdType(customerIdType);
        tpConfig.setUserInfo(OneUtils.jsonToString(user));
    }

    /**
     * Fails with RC -10, without any network call, when the saved id or password is empty, as
     * after logout. That error also ends a callLoginRequiredFunctions retry.
     */
    public Observable<LoginResponse> loginWithSavedData() {
        String userId = tpConfig.getUserId();
        String password = tpConfig.getPassword();
        int customerIdType = tpConfig.getUserIdType();
        Observable<LoginResponse> observable;
        if (userId.isEmpty() || password.isEmpty()) {
            OneResponse respErrorNotLoggedInBefore = new OneResponse();
            respErrorNotLoggedInBefore.RC = -10;
            observable = Observable.error(new OneRequestException(respErrorNotLoggedInBefore));
        }else{
            observable = login(userId, password, customerIdType);
        }
        return observable;
    }

    /**
     * Turns clear text into the same uppercase hex hash that saveUser stores, which is the form
     * login expects for passwordHashed.
     */
    public Observable<LoginResponse> loginWithClearPassword(String userId, String password, int customerIdType) {
        String passwordHashed = OneUtils.bytesToHex(OneUtils.sha512(password)).toUpperCase();
        return login(userId, passwordHashed, customerIdType);
    }

    /**
     * Returns the same uppercase hex SHA-512 string that saveUser and loginWithClearPassword
     * produce.
     */
    public String hashPassword(String password) {
        return OneUtils.bytesToHex(OneUtils.sha512(password)).toUpperCase();
    }

    /**
     * Like signUp, this activates first when no fingerprint is stored, and builds the login
     * request only after activation has saved one.
     */
    public Observable<LoginResponse> login(final String userId, final String passwordHashed, final int customerIdType) {

        Observable<LoginResponse> loginObservable;
        if (tpConfig.getFingerprint().isEmpty()) {
            loginObservable = activate()
                    .subscribeOn(Schedulers.io())
                    .flatMap(new Func1<MobileActivationResponse, Observable<LoginResponse>>() {
                        @Override
                        public Observable<LoginResponse> call(MobileActivationResponse mobileActivationResponse) {
                            return apiService.login(generateLoginRequest(userId, passwordHashed, customerIdType));
                        }
                    });
        } else {
            loginObservable = apiService.login(generateLoginRequest(userId, passwordHashed, customerIdType)).subscribeOn(Schedulers.io());
        }

        return loginObservable.flatMap(new Func1<LoginResponse, Observable<LoginResponse>>() {
            @Override
            public Observable<LoginResponse> call(LoginResponse response) {

                // On success the session id, credentials and the server's customer profile are
                // stored. On any other RC only the session id is cleared, so saved credentials
                // remain for a later loginWithSavedData.
                if (response.RC == 0) {
                    tpConfig.setSessionId(response.OCSSId);
                    tpConfig.setUserId(userId);
                    // Uppercasing keeps the stored hash in the same case that saveUser writes,
                    // even if a lowercase hash was passed in.
                    tpConfig.setPassword(passwordHashed.toUpperCase());
                    tpConfig.setUserIdType(customerIdType);
                    String customerInfo = OneUtils.jsonToString(response.CustomerInfo);
                    tpConfig.setUserInfo(customerInfo);

                } else {
                    tpConfig.setSessionId("");
                }
                return filterWebServiceErrors(response);
            }
        });
    }

    /**
     * Sends the OTP for the stored user id; the header is signed with its timestamp, not with the
     * fingerprint.
     */
    public Observable<ValidateUserResponse> validateUser(String otp) {
        ValidateUser validateUser;
        try {
            String userId = tpConfig.getUserId();
            validateUser = generateValidateUser(userId, otp);
        } catch (Exception e) {
            OneResponse rs = new OneResponse();
            rs.RC = -1;
            rs.RCDesc = "Error creating header";
            return Observable.error(new OneRequestException(rs));
        }
        return apiService.validate(validateUser).subscribeOn(Schedulers.io())
                .flatMap(new Func1<ValidateUserResponse, Observable<ValidateUserResponse>>() {
                    @Override
                    public Observable<ValidateUserResponse> call(ValidateUserResponse response) {
                        return filterWebServiceErrors(response);
                    }
                });

    }

    /// HIGH LEVEL REQUESTS - Login Required

    public Observable<OneResponse> giveFeedback(final String subject, final String body, final String name, final String type) {
        // Sends feedback with an empty image string through the re-login wrapper.
        return callLoginRequiredFunctions(new ObservableGenerator<OneResponse>() {
            @Override
            public Observable<OneResponse> generate() {
                return generateGiveFeedbackObservable(subject, body, name, "", type).subscribeOn(Schedulers.io());
            }
        });
    }

    public Observable<OneResponse> giveFeedback(final String subject, final String body, final String name, final String image, final String type) {
        return callLoginRequiredFunctions(new ObservableGenerator<OneResponse>() {
            @Override
            public Observable<OneResponse> generate() {
                return generateGiveFeedbackObservable(subject, body, name, image, type).subscribeOn(Schedulers.io());
            }
        });
    }


    /**
     * Goes through callLoginRequiredFunctions, so a retry rebuilds the request with the new
     * session and a fresh timestamp-bound password hash.
     */
    public Observable<OneResponse> updateUser(final String firstName,final String lastName,final String email,final String phoneNumber,final int acceptInfoMessage) {
        return callLoginRequiredFunctions(new ObservableGenerator<OneResponse>() {
            @Override
            public Observable<OneResponse> generate() {
                return createUpdateUserObservable(firstName, lastName, email, phoneNumber, acceptInfoMessage).subscribeOn(Schedulers.io());
            }
        });
    }

    /**
     * Disables the account through the server only; this method clears no local TPConfig data.
     */
    public Observable<OneResponse> deleteUser() {
        return callLoginRequiredFunctions(new ObservableGenerator<OneResponse>() {
            @Override
            public Observable<OneResponse> generate() {
                return createDisableUserObservable().subscribeOn(Schedulers.io());
            }
        });
    }

    /**
     * The request built here only turns a build failure into an immediate RC -1 error. The
     * generator below builds a fresh request, with a new header, for each attempt.
     */
    public Observable<GetTokenResponse> getToken() {
        GetToken request;

        try {
            request = generateGetTokenRequest();
        } catch (Exception e) {
            OneResponse rs = new OneResponse();
            rs.RC = -1;
            rs.RCDesc = "Error creating header";
            return Observable.error(new OneRequestException(rs));
        }
        ObservableGenerator<GetTokenResponse> observableGenerator = new ObservableGenerator<GetTokenResponse>() {
            @Override
            public Observable<GetTokenResponse> generate() {
                return apiService.getToken(generateGetTokenRequest()).subscribeOn(Schedulers.io());
            }
        };
        return callLoginRequiredFunctions(observableGenerator);
    }

    /**
     * As in getToken, the first build is a failure check and each attempt rebuilds the request.
     */
    public Observable<CheckUserOrderResponse> getUserOrders(){
        CheckUserOrder request;
        try {
            request =  generateCheckUserOrderRequest();
        } catch (Exception e) {
            OneResponse rs = new OneResponse();
            rs.RC = -1;
            rs.RCDesc = "Error creating header";
            return Observable.error(new OneRequestException(rs));
        }

        return  callLoginRequiredFunctions( new ObservableGenerator<CheckUserOrderResponse>(){
            @Override
            public Observable<CheckUserOrderResponse> generate() {
                return apiService.getUserOrders(generateCheckUserOrderRequest()).subscribeOn(Schedulers.io());
            }
        });
    }

    /**
     * Wrapped for re-login; a retry rebuilds the request with the new session id in its header.
     */
    public Observable<GetUserOrderResponse> getUserOrder(final String orderId, final boolean orderIdSpecified) {
        return callLoginRequiredFunctions(new ObservableGenerator<GetUserOrderResponse>() {
            @Override
            public Observable<GetUserOrderResponse> generate() {
                return createGetUserOrderObservable(orderId, orderIdSpecified).subscribeOn(Schedulers.io());
            }
        });
    }
    
    /**
     * Not routed through callLoginRequiredFunctions, so the response comes back without RC
     * filtering and without the re-login retry.
     */
    public Observable<GetCustomerCarInfoResponse> getCustomerCarInfo(int InfoType, String plate) {
        return createGetCustomerCarInfoObservable(InfoType, plate).subscribeOn(Schedulers.io());
    }

    /**
     * Wrapped for re-login; a non-zero RC reaches subscribers as a OneRequestException.
     */
    public Observable<OneResponse> createCustomerCarInfo(int InfoType, String OperationType, String plate, CarInfo CarInfo) {
        return callLoginRequiredFunctions(new ObservableGenerator<OneResponse>() {
            @Override
            public Observable<OneResponse> generate() {
                return createCustomerCarInfoObservable(InfoType, OperationType, plate, CarInfo).subscribeOn(Schedulers.io());
            }
        });
    }

    /**
     * Wrapped for re-login. A retry rebuilds the request, so the second attempt carries a new
     * RequestId and header for the same orderId and amount.
     */
    public Observable<InitMobilePaymentResponse> initMobilePayment(final String orderId, final long amount, final long points, final int selectedLoyalityType) {
        return callLoginRequiredFunctions(new ObservableGenerator<InitMobilePaymentResponse>() {
            @Override
            public Observable<InitMobilePaymentResponse> generate() {
                return createInitPaymentObservable(orderId, amount, points, selectedLoyalityType).subscribeOn(Schedulers.io());
            }
        });
    }

    /**
     * Wrapped for re-login; the close result is sent again only if the first answer was a session
     * or device error.
     */
    public Observable<OneResponse> closeMobilePayment(final  String orderId, final boolean result, final String resultDetail, final String paymentToken, final String maskedPan) {
        return callLoginRequiredFunctions(new ObservableGenerator<OneResponse>() {
            @Override
            public Observable<OneResponse> generate() {
                return createCloseMobilePaymentObservable(orderId, result, resultDetail, paymentToken, maskedPan).subscribeOn(Schedulers.io());
            }
        });
    }


    /**
     * Leaves scheduling to its public caller, which adds subscribeOn(io).
     */
    private Observable<OneResponse> createCloseMobilePaymentObservable(final String orderId, final boolean result, final String resultDetail, final String paymentToken, final String maskedPan) {
        CloseMobilePayment request;
        try {
            request = generateClosePaymentRequest(orderId, result, resultDetail, paymentToken, maskedPan);
        } catch (Exception e) {
            OneResponse rs = new OneResponse();
            rs.RC = -1;
            rs.RCDesc = "Error creating header";
            return Observable.error(new OneRequestException(rs));
        }
        return apiService.closeMobilePayment(request);
    }

    /**
     * Build failures become RC -1 errors; no scheduler is set here.
     */
    private Observable<GetUserOrderResponse> createGetUserOrderObservable(String orderId, boolean orderIdSpecified) {
        GetUserOrder request;
        try {
            request = generateGetUserOrderRequest(orderId, orderIdSpecified);
        } catch (Exception e) {
            OneResponse rs = new OneResponse();
            rs.RC = -1;
            rs.RCDesc = "Error creating header";
            return Observable.error(new OneRequestException(rs));
        }
        return apiService.getUserOrder(request);
    }

    /**
     * Build failures become RC -1 errors; getCustomerCarInfo adds the scheduler.
     */
    private Observable<GetCustomerCarInfoResponse> createGetCustomerCarInfoObservable(int InfoType, String plate) {
        GetCustomerCarInfo request;
        try {
            request = generateGetCustomerCarInfoRequest(InfoType, plate);
        } catch (Exception e) {
            OneResponse rs = new OneResponse();
            rs.RC = -1;
            rs.RCDesc = "Error creating header";
            return Observable.error(new OneRequestException(rs));
        }
        return apiService.getCustomerCarInfo(request);
    }

    /**
     * Build failures become RC -1 errors; the public wrapper adds scheduling and RC handling.
     */
    private Observable<OneResponse> createCustomerCarInfoObservable(int InfoType, String OperationType, String plate, CarInfo CarInfo) {
        CreateCustomerCarInfo request;
        try {
            request = generateCreateCustomerCarInfoRequest(InfoType, OperationType, plate, CarInfo);
        } catch (Exception e) {
            OneResponse rs = new OneResponse();
            rs.RC = -1;
            rs.RCDesc = "Error creating header";
            return Observable.error(new OneRequestException(rs));
        }
        return apiService.createCustomerCarInfo(request);
    }

    /**
     * Build failures become RC -1 errors; initMobilePayment adds scheduling and the retry.
     */
    private Observable<InitMobilePaymentResponse> createInitPaymentObservable(String orderId, long amount, long points, int selectedLoyalityType) {
        InitMobilePayment request;
        try {
            request = generateInitPaymentRequest(orderId, amount,  points, selectedLoyalityType);
        } catch (Exception e) {
            OneResponse rs = new OneResponse();
            rs.RC = -1;
            rs.RCDesc = "Error creating header";
            return Observable.error(new OneRequestException(rs));
        }
        return apiService.initMobilePayment(request);
    }

    /**
     * Catches exceptions from generateUpdateUserRequest, including any thrown while it reads the
     * stored profile.
     */
    private Observable<OneResponse> createUpdateUserObservable(String firstName, String lastName, String email, String phoneNumber, int acceptInfoMessage) {
        UpdateUser request;
        try {
            request =  generateUpdateUserRequest(firstName, lastName, email, phoneNumber, acceptInfoMessage);
        } catch (Exception e) {
            OneResponse rs = new OneResponse();
            rs.RC = -1;
            rs.RCDesc = "Error creating header";
            return Observable.error(new OneRequestException(rs));
        }

        return apiService.updateUser(request);
    }

    /**
     * Build failures become RC -1 errors; deleteUser adds scheduling and the retry.
     */
    private Observable<OneResponse> createDisableUserObservable() {
        DisableUser request;
        try {
            request =  generateDisableUserRequest();
        } catch (Exception e) {
            OneResponse rs = new OneResponse();
            rs.RC = -1;
            rs.RCDesc = "Error creating header";
            return Observable.error(new OneRequestException(rs));
        }

        return apiService.deleteUser(request);
    }

    /**
     * Not wrapped for login, so there is no RC filtering and no retry on session errors.
     */
    public Observable<GetStationsResponse> getStations(double longitude, double latitude, int radius, String cityCode, String townCode) {

        GetStations getStations;
        try {
            getStations = generateGetStations(longitude, latitude, radius, cityCode, townCode);
        } catch (Exception e) {
            OneResponse rs = new OneResponse();
            rs.RC = -1;
            rs.RCDesc = "Error creating header";
            return Observable.error(new OneRequestException(rs));
        }

        return apiService.getStations(getStations).subscribeOn(Schedulers.io());
    }

    /**
     * Wrapped for re-login; non-zero RCs become OneRequestException errors.
     */
    public Observable<GetAssetsResponse> getAssets() {
        return callLoginRequiredFunctions(new ObservableGenerator<GetAssetsResponse>() {
            @Override
            public Observable<GetAssetsResponse> generate() {
                return generateGetAssetsObservable().subscribeOn(Schedulers.io());
            }
        });
    }

    /**
     * Public, but adds no scheduler and no RC check; getAssets supplies both.
     */
    public Observable<GetAssetsResponse> generateGetAssetsObservable() {
        GetAssets getAssets;
        try {
            getAssets = generateGetAssets();
        } catch (Exception e) {
            OneResponse rs = new OneResponse();
            rs.RC = -1;
            rs.RCDesc = "Error creating header";
            return Observable.error(new OneRequestException(rs));
        }

        return apiService.getAssets(getAssets);
    }

    /**
     * Wrapped for re-login around the State 2 asset update.
     */
    public Observable<OneResponse> deleteAsset(final int assetType, final String key) {
        return callLoginRequiredFunctions(new ObservableGenerator<OneResponse>() {
            @Override
            public Observable<OneResponse> generate() {
                return generateDeleteAssetObservable(assetType, key).subscribeOn(Schedulers.io());
            }
        });
    }

    /**
     * Public, with no scheduler and no RC check; deleteAsset supplies both.
     */
    public Observable<OneResponse> generateDeleteAssetObservable(final int assetType, final String key) {

        UpdateAsset request;
        try {
            request =  generateDeleteAssetRequest(assetType,key);
        } catch (Exception e) {
            OneResponse rs = new OneResponse();
            rs.RC = -1;
            rs.RCDesc = "Error creating header";
            return Observable.error(new OneRequestException(rs));
        }
        return apiService.updateAsset(request);
    }

    /**
     * Wrapped for re-login; each attempt builds a new request with its own 20-minute expiry.
     */
    public Observable<OneResponse> createAsset(final String type, final String idType, final String id) {
        return callLoginRequiredFunctions(new ObservableGenerator<OneResponse>() {
            @Override
            public Observable<OneResponse> generate() {
                return generateCreateAssetObservable(type, idType, id).subscribeOn(Schedulers.io());
            }
        });
    }

    /**
     * Wrapped for re-login; sends the fixed limit set for the given tokens.
     */
    public Observable<OneResponse> createManageAssetLimits(final String AssetToken, final String DefaultCardToken) {
        return callLoginRequiredFunctions(new ObservableGenerator<OneResponse>() {
            @Override
            public Observable<OneResponse> generate() {
                return generateManageAssetLimitsObservable(AssetToken, DefaultCardToken).subscribeOn(Schedulers.io());
            }
        });
    }

    /**
     * Build failures become RC -1 errors; scheduling comes from createManageAssetLimits.
     */
    private Observable<OneResponse> generateManageAssetLimitsObservable(String AssetToken, String DefaultCardToken) {

        ManageAssetLimits request;
        try {
            request =  generateManageAssetLimits(AssetToken, DefaultCardToken);
        } catch (Exception e) {
            OneResponse rs = new OneResponse();
            rs.RC = -1;
            rs.RCDesc = "Error creating header";
            return Observable.error(new OneRequestException(rs));
        }

        return apiService.manageAssetLimits(request);
    }

    /**
     * Public, with no scheduler and no RC check; createAsset supplies both.
     */
    public Observable<OneResponse> generateCreateAssetObservable(String type, String idType, String id) {

        CreateUserAsset request;
        try {
            request =  generateCreateAsset(type, idType, id);
        } catch (Exception e) {
            OneResponse rs = new OneResponse();
            rs.RC = -1;
            rs.RCDesc = "Error creating header";
            return Observable.error(new OneRequestException(rs));
        }

        return apiService.createAsset(request);
    }

    /**
     * As in getToken, the request built here only surfaces a build failure at once; the generator
     * builds its own request for each attempt.
     */
    public Observable<OneResponse> createLoyaltyAsset(String desc, String id) {
        CreateLoyaltyAsset request;
        try {
            request =  generateCreateLoyaltyAsset(desc, id);
        } catch (Exception e) {
            OneResponse rs = new OneResponse();
            rs.RC = -1;
            rs.RCDesc = "Error creating header";
            return Observable.error(new OneRequestException(rs));
        }

        return callLoginRequiredFunctions(new ObservableGenerator<OneResponse>() {
            @Override
            public Observable<OneResponse> generate() {
                return apiService.createLoyaltyAsset(generateCreateLoyaltyAsset(desc, id)).subscribeOn(Schedulers.io());
            }
        });
    }

    /**
     * Needs no login: the header is signed with its timestamp, and only the channel value passed
     * in identifies the account.
     */
    public Observable<OneResponse> resetPassword(String value) {
        ResetUserPassword request;
        try {
            request = new ResetUserPassword();
            request.Header = createHeader("");
            request.ChannelValueType = 1;
            request.ChannelValue = value;
            request.ResetType = 1;
        } catch (Exception e) {
            OneResponse rs = new OneResponse();
            rs.RC = -1;
            rs.RCDesc = "Error creating header";
            return Observable.error(new OneRequestException(rs));
        }
        return apiService.resetPassword(request).subscribeOn(Schedulers.io())
                .flatMap(new Func1<OneResponse, Observable<OneResponse>>() {
                    @Override
                    public Observable<OneResponse> call(OneResponse oneResponse) {
                        return filterWebServiceErrors(oneResponse);
                    }
                });
    }

    /**
     * Both passwords are hashed without the timestamp that login adds, and each is widened to
     * unsigned ints in the same way as in sign-up.
     */
    public Observable<OneResponse> changePassword(final String oldPassword,final String newPassword) {
        ChangeUserPassword request;
        try {
            request = new ChangeUserPassword();
            String fingerprint = tpConfig.getFingerprint();
            request.Header = createHeader(fingerprint);
            byte[] hashed = OneUtils.sha512(oldPassword);
            int[] arr = new int[hashed.length];
            for (int i = 0; i < hashed.length; i++) {
                arr[i] = hashed[i] & 0xFF;
            }
            request.OldPassword = arr;

            hashed = OneUtils.sha512(newPassword);
            arr = new int[hashed.length];
            for (int i = 0; i < hashed.length; i++) {
                arr[i] = hashed[i] & 0xFF;
            }
            request.Password = arr;
        } catch (Exception e) {
            OneResponse rs = new OneResponse();
            rs.RC = -1;
            rs.RCDesc = "Error creating header";
            return Observable.error(new OneRequestException(rs));
        }
        return apiService.changePassword(request).subscribeOn(Schedulers.io())
                .flatMap(new Func1<OneResponse, Observable<OneResponse>>() {
                    @Override
                    public Observable<OneResponse> call(OneResponse oneResponse) {
                        // On success the stored hash is replaced with the new password's, so
                        // loginWithSavedData keeps working; on failure the old hash stays.
                        if (oneResponse.RC == 0) {
                            String passwordHashed = OneUtils.bytesToHex(OneUtils.sha512(newPassword)).toUpperCase();
                            tpConfig.setPassword(passwordHashed.toUpperCase());
                        }
                        return filterWebServiceErrors(oneResponse);
                    }
                });
    }

    /**
     * Parses the JSON that saveUser or login stored; getUser reflects only what was last written
     * there.
     */
    public User getUser() {
        String userInfo = tpConfig.getUserInfo();
        User user = (User) OneUtils.jsonStringToObject(userInfo, User.class);
        return user;
    }

    /**
     * Overwrites only the profile JSON; the user id, id type and password hash stay as they were.
     */
    public void saveUser(User user){
        tpConfig.setUserInfo(OneUtils.jsonToString(user));
    }

    public Observable<List<City>> getCities() {
        return null;
    }

    /**
     * The raw resource is read and parsed on the calling thread when this method is called, not at
     * subscription. Later calls reuse the cached list without touching the file.
     */
    public Observable<List<Province>> getProvinces(){
        Observable observable;
        if(provincesCached != null)
            observable = Observable.just(provincesCached);
        else{
            String jsonStr = OneUtils.getRawText(mContext, com.dorvarel.turkpetrol.R.raw.provinces);
            ProvinceContainer container = (ProvinceContainer) OneUtils.jsonStringToObject(jsonStr, ProvinceContainer.class);
            provincesCached = container.provinces;
            observable = Observable.just(provincesCached);
        }
        return observable;
    }

    /**
     * Passes a fixed first argument together with the city id to getTownsOfCity.
     */
    public Observable<List<TPKeyValue>> getProvincesByCity(String cityId){
        return apiService.getTownsOfCity("792", cityId).subscribeOn(Schedulers.io());
    }

    public Observable<List<TPKeyValue>> getCitiesOfCountry(String countryCode){
        return  apiService.getCitiesOfCountry(countryCode).subscribeOn(Schedulers.io());
    }

    /**
     * Unlike its neighbours this adds no subscribeOn, so the caller decides the thread.
     */
    public Observable<List<GetLoyaltyPointTransResponse>> getLoyaltyPoints(String PspCode, String OCSSId) {
        return  apiService.getLoyaltyPoints(PspCode, OCSSId);
    }

    public Observable<List<GetContentResponse>> getContents(String PspCode, String Type) {
        return apiService.getContents(PspCode, Type).subscribeOn(Schedulers.io());
    }

    public Observable<Integer> getCardPoint(String CardID) {
        return apiService.getCardPoint(CardID).subscribeOn(Schedulers.io());
    }


    /**
     * Sends the same fixed code as createHeader's PspCode, plus a fixed second argument and the
     * city id.
     */
    public Observable<List<RecommendedPrice>> getRecommendedPrices(String cityId){
        return apiService.getRecommendedPrices("TPP000010000000766", "792", cityId).subscribeOn(Schedulers.io());
    }

    public Observable<List<Banner>> getBanners(){
        return apiService.getBanners("TPP000010000000766").subscribeOn(Schedulers.io());
    }
    /**
     * An empty townCode falls back to the city-only overload. townCode must not be null, because
     * equals is called on it.
     */
    public Observable<List<RecommendedPrice>> getRecommendedPrices(String cityId, String townCode) {
        if(townCode.equals(""))
            return getRecommendedPrices(cityId);
        return apiService.getRecommendedPrices("TPP000010000000766", "792", cityId, townCode).subscribeOn(Schedulers.io());
    }

    /**
     * RC 0 passes the response through; any other RC becomes a OneRequestException that holds the
     * whole response, so subscribers read RC and RCDesc from the exception. The raw return type
     * lets each caller use the result as an Observable of its own response subtype.
     */
    public Observable filterWebServiceErrors(OneResponse response) {
        if (response.RC != 0) {
            return Observable.error(new OneRequestException(response));
        } else
            return Observable.just(response);
    }

    /**
     * TP requests requires login, session might have expired
     */
    public
    <T extends OneResponse> Observable<T> callLoginRequiredFunctions( final ObservableGenerator<T> ob) {
        // Takes a generator rather than an Observable, so the call can be rebuilt with a fresh
        // header after re-login. On RC 9994 or 9992 it clears the session and fingerprint, which
        // makes login activate the device again, logs in with saved data, then runs the generator
        // a second time. That second response is emitted without RC filtering and is not retried,
        // so at most two calls are made. Every other response goes through filterWebServiceErrors.
        Observable newOb = ob.generate()
                .flatMap(new Func1<T, Observable<OneResponse>>() {
                    @Override
                    public Observable<OneResponse> call(T o) {
                        OneResponse response = o;
                        Observable observable;
                        if (response.RC == ERROR_USER_SESSION_REQUIRED || response.RC == ERROR_DEVICE_NOT_ACTIVATED) {
                            tpConfig.setSessionId("");
                            tpConfig.setFingerprint("");
                            observable = loginWithSavedData()
                                    .flatMap(new Func1<LoginResponse, Observable<T>>() {
                                        @Override
                                        public Observable<T> call(LoginResponse loginResponse) {
                                            return filterWebServiceErrors(loginResponse);
                                        }
                                    })
                                    .flatMap(new Func1<T, Observable<T>>() {
                                        @Override
                                        public Observable<T> call(T t) {
                                            return ob.generate();
                                        }
                                    });
                        } else
                            observable = filterWebServiceErrors(response);
                        return observable;
                    }
                });
        return newOb;
    }

    /**
     * Also clears the fingerprint, so the next login or sign-up runs device activation first. The
     * saved user id type is left unchanged.
     */
    public void logout() {
        tpConfig.setSessionId("");
        tpConfig.setUserId("");
        tpConfig.setPassword("");
        tpConfig.setUserInfo("");
        tpConfig.setFingerprint("");
    }

    /**
     * Sets only the session id; isUserLoggedIn also needs a saved user id and password.
     */
    public void setUserLoggedIn(String sessionId) {
        tpConfig.setSessionId(sessionId);
    }

    /**
     * True only when session id, user id and password hash are all non-empty; it does not ask the
     * server whether the session is still valid.
     */
    public boolean isUserLoggedIn() {
        return !tpConfig.getSessionId().isEmpty() &&
                !tpConfig.getUserId().isEmpty() &&
                !tpConfig.getPassword().isEmpty();
    }
}
