/*
 * Declares the Retrofit endpoints the app calls, each returning an RxJava Observable that makes
 * its request once subscribed. Most calls send a form-encoded field map along with a header map,
 * such as the one HttpUtil.getHeader builds. uploadError sends fields only, and upgrade sends
 * headers only. recordPoint is the one GET: its map becomes query parameters, and it returns the
 * raw ResponseBody instead of a parsed NetResultBean.
 */
package com.obvelix.three.net;

import com.obvelix.three.net.bean.NetResultBean;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public interface ApiService {

    //登录
    @POST("/user/login")
    @FormUrlEncoded
    Observable<NetResultBean> login(@FieldMap Map<String, Object> paramMap, @HeaderMap HashMap<String, String> headers);

    //注册
    @POST("/user/register")
    @FormUrlEncoded
    Observable<NetResultBean> register(@FieldMap Map<String, Object> paramMap, @HeaderMap HashMap<String, String> headers);

    //静默登录
    @POST("/user/silentlogin")
    @FormUrlEncoded
    Observable<NetResultBean> silentLogin(@FieldMap Map<String, Object> paramMap, @HeaderMap HashMap<String, String> headers);

    //异常上传
    @POST("/UploadError")
    @FormUrlEncoded
    Observable<NetResultBean> uploadError(@FieldMap Map<String, Object> paramMap);

    //创建订单
    @POST("/pay/order")
    @FormUrlEncoded
    Observable<NetResultBean> createOrder(@FieldMap Map<String, Object> paramMap, @HeaderMap HashMap<String, String> headers);

    //支付回调
    @POST("/pay/callback")
    @FormUrlEncoded
    Observable<NetResultBean> orderCheck(@FieldMap Map<String, Object> paramMap, @HeaderMap HashMap<String, String> headers);

    //支付异常上报
    @POST("/pay/error")
    @FormUrlEncoded
    Observable<NetResultBean> payError(@FieldMap Map<String, Object> paramMap, @HeaderMap HashMap<String, String> headers);

    //打点上报
    @GET("/ChaoticCollegeHK/pb.txt")
    Observable<ResponseBody> recordPoint(@QueryMap Map<String, Object> paramMap);

    //版本更新
    @POST("/upgrade")
    Observable<NetResultBean> upgrade(@HeaderMap HashMap<String, String> headers);
}
