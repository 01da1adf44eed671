/*
 * Declares the server API as Retrofit method stubs, each returning an RxJava Observable whose
 * value is the response parsed into a bean. Paths are relative, so they resolve against the base
 * URL of whatever Retrofit instance creates this interface. Parameters travel in four ways: {name}
 * path segments, @QueryMap entries in the query string, @Field entries in a form-encoded body, or
 * prebuilt multipart parts. No request is sent until an Observable is subscribed, and each
 * subscription issues a fresh request.
 */
package com.dorvelio.xqwk.retrofit;

import com.dorvelio.xqwk.bean.AddVisitorPassBean;
import com.dorvelio.xqwk.bean.CarIdentificationBean;
import com.dorvelio.xqwk.bean.HomeMessageBean;
import com.dorvelio.xqwk.bean.IdentificathionBuding;
import com.dorvelio.xqwk.bean.IdentificationCityVillages;
import com.dorvelio.xqwk.bean.IdentificationGetFoors;
import com.dorvelio.xqwk.bean.IdentificationRecordResulBean;
import com.dorvelio.xqwk.bean.ImpowerIdentifiBean;
import com.dorvelio.xqwk.bean.ImpowerMessageBean;
import com.dorvelio.xqwk.bean.LivingPayBean;
import com.dorvelio.xqwk.bean.LoginGetAuthCode;
import com.dorvelio.xqwk.bean.LoginResponse;
import com.dorvelio.xqwk.bean.MonthCardPrepaidBean;
import com.dorvelio.xqwk.bean.NearbyParkingBean;
import com.dorvelio.xqwk.bean.NearbyParkingSearchBean;
import com.dorvelio.xqwk.bean.NotificationBean;
import com.dorvelio.xqwk.bean.NotificationCountBean;
import com.dorvelio.xqwk.bean.NotifitcationContentBean;
import com.dorvelio.xqwk.bean.PackingPaymentBean;
import com.dorvelio.xqwk.bean.PackingPaymentMoneyBean;
import com.dorvelio.xqwk.bean.PermitRelaseSuccessBean;
import com.dorvelio.xqwk.bean.RentingMessageBean;
import com.dorvelio.xqwk.bean.RepairMessageBean;
import com.dorvelio.xqwk.bean.TradingRecordBean;
import com.dorvelio.xqwk.bean.TradingRecordDetailBean;
import com.dorvelio.xqwk.bean.UpdateBean;
import com.dorvelio.xqwk.bean.UserMessage;
import com.dorvelio.xqwk.bean.UserMessageSetSuccess;
import com.dorvelio.xqwk.bean.UserPermissionBean;
import com.dorvelio.xqwk.bean.VillageBean;
import com.dorvelio.xqwk.bean.VisitorPassBean;
import com.dorvelio.xqwk.bean.WeiXinPayBean;
import com.dorvelio.xqwk.bean.ZiFuBaoPayBean;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface RetrofitService {

    /**
     * Both fields go in an application/x-www-form-urlencoded body, and Retrofit leaves out a field
     * whose argument is null rather than sending it empty.
     */
    @FormUrlEncoded
    @POST("v1/setpassword")
    Observable<LoginResponse> setPassword(@Field("token") String token, @Field("password") String password);

    /**
     * Shares v1/login with loginWithPassword, and the "option" field tells the two apart.
     */
    @FormUrlEncoded
    @POST("v1/login")
    Observable<LoginResponse> loginWithAuthCode(@Field("mobile") String mobile, @Field("option") String option, @Field("authcode") String authcode);

    @FormUrlEncoded
    @PUT("v1/modifymobile/{id}")
    Observable<UserMessageSetSuccess> modifyMobile(@Path("id") String id, @Field("token") String token, @Field("authcode") String authCode, @Field("mobile") String mobile);

    @Multipart
    @PUT("v1/userinfo/{id}")
    Observable<UserMessageSetSuccess> updateUserInfo(@Path("id") String id, @Part() List<MultipartBody.Part> parts);

    @HTTP(method = "DELETE", path = "v1/parking/delcar/{carid}", hasBody = true)
    Observable<UserMessageSetSuccess> deleteCar(@Path("carid") String id, @QueryMap Map<String, String> map);

    /**
     * The same unnamed-part rule as updateUserInfo applies: part names and content types come only
     * from the parts the caller builds.
     */
    @Multipart
    @POST("v1/identification")
    Observable<UserMessageSetSuccess> submitIdentification(@Part() List<MultipartBody.Part> parts);

    /**
     * This POST has no body parameter, so every map entry is appended as a query parameter; a null
     * key or value makes Retrofit throw when the request is built.
     */
    @POST("v1/authcode")
    Observable<LoginGetAuthCode> getAuthCode(@QueryMap Map<String, String> map);

    /**
     * Path values must not be null, so a null id fails inside Retrofit before any request goes
     * out.
     */
    @GET("v1/userinfo/{id}")
    Observable<UserMessage> getUserInfo(@Path("id") String id);

    @FormUrlEncoded
    @POST("v1/login")
    Observable<LoginResponse> loginWithPassword(@Field("mobile") String mobile, @Field("option") String option, @Field("password") String password);

    @Multipart
    @PUT("v1/houseinfo/{id}")
    Observable<UserMessageSetSuccess> updateHouseInfo(@Path("id") String id, @Part() List<MultipartBody.Part> parts);

    @HTTP(method = "DELETE", path = "v1/identification/{id}", hasBody = true)
    Observable<UserMessageSetSuccess> deleteIdentification(@Path("id") String id, @QueryMap Map<String, String> map);

    @Multipart
    @POST("v1/parking/addcar")
    Observable<UserMessageSetSuccess> addCar(@Part() List<MultipartBody.Part> parts);

    @POST("v1/devicetoken")
    Observable<UserMessageSetSuccess> uploadDeviceToken(@QueryMap Map<String, String> map);

    /**
     * The city string is percent-encoded into its path segment, so spaces or non-ASCII characters
     * arrive as %XX sequences.
     */
    @GET("v1/villages/{city}")
    Observable<IdentificationCityVillages> getVillages(@Path("city") String city);

    @GET("v1/rooms/{buildingid}/{unitid}")
    Observable<IdentificationGetFoors> getFloors(@Path("buildingid") String buildingid, @Path("unitid") String unitid, @Query("villageid") String villageid);

    @Multipart
    @PUT("v1/repairs/{orderid}")
    Observable<UserMessageSetSuccess> updateRepair(@Path("orderid") String orderid, @Part() List<MultipartBody.Part> parts);

    @PUT("v1/identification/{id}")
    Observable<UserMessageSetSuccess> updateIdentification(@Path("id") String id, @QueryMap Map<String, String> map);

    @Multipart
    @POST("v1/houseinfo")
    Observable<UserMessageSetSuccess> addHouseInfo(@Part() List<MultipartBody.Part> parts);

    /**
     * This path has no v1/ prefix, so it resolves directly under the base URL, like the banner and
     * initinfo endpoints.
     */
    @GET("appupdate")
    Observable<UpdateBean> checkAppUpdate(@QueryMap Map<String, String> map);

    @GET("v1/getmyhomeperson/{id}")
    Observable<ImpowerMessageBean> getHomeMembers(@Path("id") String id);

    @GET("v1/identification-record/{id}")
    Observable<IdentificationRecordResulBean> getIdentificationRecord(@Path("id") String id);

    @HTTP(method = "DELETE", path = "v1/repairs/{orderid}", hasBody = true)
    Observable<UserMessageSetSuccess> deleteRepair(@Path("orderid") String orderid, @QueryMap Map<String, String> map);

    /**
     * It shares its verb and path with searchNearbyParking, and the two differ only in the bean
     * the response body is parsed into, so the caller picks the shape it needs.
     */
    @POST("v1/parking/nearbyparking")
    Observable<NearbyParkingSearchBean> searchNearbyParkingList(@QueryMap Map<String, String> map);

    @POST("v1/parking/nearbyparking")
    Observable<NearbyParkingBean> searchNearbyParking(@QueryMap Map<String, String> map);

    @GET("v1/messagecount/{userid}")
    Observable<NotificationCountBean> getNotificationCount(@Path("userid") String userid);

    /**
     * Unlike setPassword, this call sends an auth code alongside the token and goes through PUT
     * v1/user.
     */
    @FormUrlEncoded
    @PUT("v1/user")
    Observable<UserMessageSetSuccess> resetPassword(@Field("token") String token, @Field("authcode") String authCode, @Field("password") String password);

    /**
     * The user id fills the path and the map supplies the remaining query parameters in the map's
     * own iteration order.
     */
    @GET("v1/messagelist/{userid}")
    Observable<NotificationBean> getNotifications(@Path("userid") String userid, @QueryMap Map<String, String> map);

    @Multipart
    @POST("v1/repairs")
    Observable<UserMessageSetSuccess> submitRepair(@Part() List<MultipartBody.Part> parts);

    /**
     * Top and bottom banners both parse into HomeMessageBean, and only the final path segment
     * differs between them.
     */
    @GET("banner/top")
    Observable<HomeMessageBean> getTopBanners(@QueryMap Map<String, String> map);

    @GET("v1/buildings/{village}")
    Observable<IdentificathionBuding> getBuildings(@Path("village") String village);

    @GET("v1/messagecontent/{contentid}")
    Observable<NotifitcationContentBean> getNotificationContent(@Path("contentid") String contentid, @QueryMap Map<String, String> map);

    @Multipart
    @POST("v1/suggestion")
    Observable<UserMessageSetSuccess> submitSuggestion(@Part() List<MultipartBody.Part> parts);

    @GET("banner/under")
    Observable<HomeMessageBean> getBottomBanners(@QueryMap Map<String, String> map);

    @HTTP(method = "DELETE", path = "v1/message/{messageid}", hasBody = true)
    Observable<UserMessageSetSuccess> deleteMessage(@Path("messageid") String id, @QueryMap Map<String, String> map);

    @Multipart
    @POST("v1/release-permit")
    Observable<PermitRelaseSuccessBean> submitPermitRelease(@Part() List<MultipartBody.Part> parts);

    @POST("v1/parking/payforparking")
    Observable<PackingPaymentBean> payForParking(@QueryMap Map<String, String> map);

    @GET("v1/parking/carlist/{userid}")
    Observable<CarIdentificationBean> getCarList(@Path("userid") String userid);

    @HTTP(method = "DELETE", path = "v1/houseinfo/{id}", hasBody = true)
    Observable<UserMessageSetSuccess> deleteHouseInfo(@Path("id") String id, @QueryMap Map<String, String> map);

    /**
     * Order parameters go in the query string of this POST; the Alipay counterpart below lives
     * under v1/pay/ and parses into its own bean.
     */
    @POST("v1/createorder")
    Observable<WeiXinPayBean> createWeiXinOrder(@QueryMap Map<String, String> map);

    /**
     * The plate number is the only input, and a null carno omits the field, which leaves an empty
     * form body.
     */
    @FormUrlEncoded
    @POST("v1/parking/getfee")
    Observable<PackingPaymentMoneyBean> getParkingFee(@Field("carno") String carno);

    @PUT("v1/housestatus/{id}")
    Observable<UserMessageSetSuccess> updateHouseStatus(@Path("id") String id, @QueryMap Map<String, String> map);

    @POST("v1/pay/alipay/createorder")
    Observable<ZiFuBaoPayBean> createAlipayOrder(@QueryMap Map<String, String> map);

    @GET("v1/pay/monthlypay/{userid}")
    Observable<MonthCardPrepaidBean> getMonthCardPrepaid(@Path("userid") String userid);

    /**
     * The v1/repairs/{x} path is also used by PUT and DELETE with an order id, so on the wire only
     * the verb separates them.
     */
    @GET("v1/repairs/{userid}")
    Observable<RepairMessageBean> getRepairs(@Path("userid") String userid, @QueryMap Map<String, String> map);

    @PUT("v1/repairs-reminder/{orderid}")
    Observable<UserMessageSetSuccess> remindRepair(@Path("orderid") String orderid, @QueryMap Map<String, String> map);

    /**
     * Neither billing call has a path segment, and both the list and the detail are selected only
     * by query parameters.
     */
    @GET("v1/pay/billlist")
    Observable<TradingRecordBean> getBillList(@QueryMap Map<String, String> map);

    /**
     * The VillageBean returned here is the type that VillageView.View.showVillage accepts.
     */
    @GET("v1/my-villages/{userid}")
    Observable<VillageBean> getMyVillages(@Path("userid") String userid);

    @PUT("v1/repairsreport/{orderid}")
    Observable<UserMessageSetSuccess> reportRepair(@Path("orderid") String orderid, @QueryMap Map<String, String> map);

    @GET("v1/pay/detail")
    Observable<TradingRecordDetailBean> getBillDetail(@QueryMap Map<String, String> map);

    @GET("v1/billhouse/{userid}")
    Observable<LivingPayBean> getLivingPayBills(@Path("userid") String userid, @QueryMap Map<String, String> map);

    @POST("v1/addcertified")
    Observable<UserMessageSetSuccess> addCertification(@QueryMap Map<String, String> map);

    /**
     * Listing passes yields VisitorPassBean, the type VisitorPassMessageView.View shows;
     * addVisitorPass below yields AddVisitorPassBean, the type VisitorPassView.View shows.
     */
    @GET("v1/passport/{userid}")
    Observable<VisitorPassBean> getVisitorPasses(@Path("userid") String userid, @QueryMap Map<String, String> map);

    /**
     * GET on v1/houseinfo takes only query parameters, while the POST, PUT and DELETE houseinfo
     * calls above carry multipart parts or an {id} segment.
     */
    @GET("v1/houseinfo")
    Observable<RentingMessageBean> getRentingMessages(@QueryMap Map<String, String> map);

    @POST("v1/passport")
    Observable<AddVisitorPassBean> addVisitorPass(@QueryMap Map<String, String> map);

    @GET("v1/myroomlist/{userid}")
    Observable<ImpowerIdentifiBean> getMyRooms(@Path("userid") String userid);

    /**
     * This path has no v1/ prefix, so it resolves as initinfo/{userid} directly under the base
     * URL.
     */
    @GET("initinfo/{userid}")
    Observable<UserPermissionBean> getUserPermission(@Path("userid") String userid);

}
