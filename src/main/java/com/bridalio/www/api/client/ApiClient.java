/*
 * Declares the REST endpoints of a single PHP entry point, where the r query parameter picks the
 * route and every call returns the raw response body as a String. getToken is the only call
 * without a token parameter and takes a time and sign instead; every other call passes a token
 * string back in the query. Extending RestClientErrorHandling lets a RestErrorHandler, such as
 * ErrorHandler, be attached to receive client exceptions.
 */
package com.bridalio.www.api.client;

import org.androidannotations.annotations.rest.Get;
import org.androidannotations.annotations.rest.Post;
import org.androidannotations.annotations.rest.Rest;
import org.androidannotations.api.rest.RestClientErrorHandling;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;

@Rest(rootUrl = "https://api.takeout.example/api.php",
        converters = {FormHttpMessageConverter.class, StringHttpMessageConverter.class})
public interface ApiClient extends RestClientErrorHandling {

    // Token与版本相关
    @Get("?r=/token/get&appcode=YOUR_APP_CODE&time={time}&sign={sign}")
    String getToken(long time, String sign);

    // The build value goes in as a String, while type is fixed at 1 for every check.
    @Get("?r=/version/query&appcode=YOUR_APP_CODE&token={token}&build={build}&type=1")
    String checkVersion(String token, String build);

    // 会员相关
    @Get("?r=/member/info&appcode=YOUR_APP_CODE&token={token}")
    String getMemberInfo(String token);

    // The int page is expanded into the query text, so page 2 becomes page=2.
    @Get("?r=/order/mine&appcode=YOUR_APP_CODE&token={token}&page={page}")
    String getMyOrders(String token, int page);

    // Placeholders bind to method parameters by name, so the order argument fills {order} here.
    @Get("?r=/order/info&appcode=YOUR_APP_CODE&token={token}&order={order}")
    String getOrderInfo(String token, String order);

    // The query key here is orderid, but it is still filled from the parameter named order through
    // {order}.
    @Get("?r=/order/status&appcode=YOUR_APP_CODE&token={token}&orderid={order}")
    String getOrderStatus(String token, String order);

    @Get("?r=/order/trade_confirm&appcode=YOUR_APP_CODE&token={token}&order={order}")
    String confirmTrade(String token, String order);

    // Every value, including the free-text content, travels in the query string, and the template
    // expansion percent-encodes it; score is an int and anonymous is passed as a String.
    @Get("?r=/comment/save&appcode=YOUR_APP_CODE&token={token}" +
            "&order={order}&anonymous={anonymous}&score={score}&content={content}")
    String saveComment(String token, String order, String anonymous, int score, String content);

    // The id value is sent unchanged with the member's token.
    @Get("?r=/signin/signin&appcode=YOUR_APP_CODE&token={token}&id={id}")
    String signIn(String token, String id);

    // Addresses are fetched for one sellerid.
    @Get("?r=/address/mine&appcode=YOUR_APP_CODE&token={token}&sellerid={sellerid}")
    String getAddresses(String token, String sellerid);

    // This shares the /address/save route with updateAddress; the only difference is that no id is
    // sent here.
    @Get("?r=/address/save&appcode=YOUR_APP_CODE&token={token}&name={name}&phone={phone}" +
            "&sex={sex}&latitude={latitude}&now_position={now_position}&address={address}")
    String saveAddress(String token, String name, String phone, String sex,
                       String latitude, String now_position, String address);

    // The same route as saveAddress, with an added id for the existing address.
    @Get("?r=/address/save&appcode=YOUR_APP_CODE&token={token}&id={id}&name={name}&phone={phone}" +
            "&sex={sex}&latitude={latitude}&now_position={now_position}&address={address}")
    String updateAddress(String token, String id, String name, String phone, String sex,
                         String latitude, String now_position, String address);

    // Only the token and the address id are sent.
    @Get("?r=/address/delete&appcode=YOUR_APP_CODE&token={token}&id={id}")
    String deleteAddress(String token, String id);

    // 支付相关
    @Get("?r=/payment/all&appcode=YOUR_APP_CODE&token={token}&product_id={product_id}" +
            "&order={order}&listall={listall}")
    String getPayments(String token, String product_id, String order, String listall);

    // linker is always sent as raw.
    @Get("?r=/payment/gateway&appcode=YOUR_APP_CODE&token={token}&order={order}&linker=raw")
    String getPaymentGateway(String token, String order);

    // The order is paid from the wallet using just the token and order.
    @Get("?r=/payment/wallet&appcode=YOUR_APP_CODE&token={token}&order={order}")
    String payWithWallet(String token, String order);

    // 类目相关
    @Get("?r=/catalog/mixed&appcode=YOUR_APP_CODE&token={token}")
    String getMixedCatalog(String token);

    // 广告相关
    @Get("?r=/ad/d0&appcode=YOUR_APP_CODE&token={token}&location={location}")
    String getAds(String token, String location);

    // 商家相关
    @Get("?r=/catalog/hot&appcode=YOUR_APP_CODE&token={token}")
    String getHotCatalog(String token);

    // getSellersByCatalog uses the same /seller/all route and adds a catalog filter; this variant
    // omits it.
    @Get("?r=/seller/all&appcode=YOUR_APP_CODE&token={token}&page={page}&sort={sort}" +
            "&location={location}&kw={kw}")
    String getSellers(String token, int page, String sort, String location, String kw);

    // It takes the same arguments as getSellers, with catalog placed before kw.
    @Get("?r=/seller/all&appcode=YOUR_APP_CODE&token={token}&page={page}&sort={sort}" +
            "&location={location}&catalog={catalog}&kw={kw}")
    String getSellersByCatalog(String token, int page, String sort, String location, String catalog, String kw);

    // 商品相关
    @Get("?r=/product/info&appcode=YOUR_APP_CODE&token={token}&id={id}")
    String getProductInfo(String token, String id);

    // 评论相关
    @Get("?r=/comment/all&appcode=YOUR_APP_CODE&token={token}&product={product}&page={page}")
    String getComments(String token, String product, int page);

    // 订单相关
    @Get("?r=/order/create&appcode=YOUR_APP_CODE&token={token}&product={product}&address_id={address_id}" +
            "&attrs={attrs}&cuts={cuts}&extmsg={extmsg}")
    String createOrder(String token, String product, String address_id, String attrs, String cuts, String extmsg);

    // is_mixed is passed through as a String.
    @Get("?r=/order/put&appcode=YOUR_APP_CODE&token={token}&order={order}&payment_id={payment_id}" +
            "&is_mixed={is_mixed}")
    String putOrder(String token, String order, String payment_id, String is_mixed);

    // 商家详情
    @Get("?r=/seller/info&appcode=YOUR_APP_CODE&token={token}&id={id}")
    String getSellerInfo(String token, String id);

    // 账号相关 (passwords go in the POST form body, never in the URL)
    @Post("?r=/account/login&appcode=YOUR_APP_CODE&token={token}&username={username}")
    String login(String token, String username, String password);

    // Only the token is placed in the URL; none of the three password values appear in the
    // template.
    @Post("?r=/member/updatepassword&appcode=YOUR_APP_CODE&token={token}")
    String updatePassword(String token, String scrap_password, String fresh_password, String confi_password);

    // Only the token is sent.
    @Get("?r=/account/logout&appcode=YOUR_APP_CODE&token={token}")
    String logout(String token);

    // The seccode is sent along with the phone.
    @Get("?r=/account/vfsend&appcode=YOUR_APP_CODE&token={token}&phone={phone}&seccode={seccode}")
    String sendVerifyCode(String token, String phone, String seccode);

    // The phone, dynamic code and signInType all go in the query string.
    @Get("?r=/account/quickSignIn&appcode=YOUR_APP_CODE&token={token}&signInPhone={signInPhone}" +
            "&signInDynamicCode={signInDynamicCode}&signInType={signInType}")
    String quickSignIn(String token, String signInPhone, String signInDynamicCode, String signInType);

    // The phone, vfcode and hometel go in the query, while password is the one argument left out
    // of the template.
    @Post("?r=/account/register_phone&appcode=YOUR_APP_CODE&token={token}&phone={phone}" +
            "&vfcode={vfcode}&hometel={hometel}")
    String registerByPhone(String token, String phone, String vfcode, String password, String hometel);

    // 第三方登录及手机号相关
    @Get("?r=/account/tencentlogin&appcode=YOUR_APP_CODE&token={token}&openid={openid}&nickname={nickname}")
    String tencentLogin(String token, String openid, String nickname);

    // Only the wxcode is passed, together with the token.
    @Get("?r=/account/wechatlogin&appcode=YOUR_APP_CODE&token={token}&wxcode={wxcode}")
    String wechatLogin(String token, String wxcode);

    // The phone is sent as a query parameter on the /account/phone route.
    @Get("?r=/account/phone&appcode=YOUR_APP_CODE&token={token}&phone={phone}")
    String bindPhone(String token, String phone);
}
