/*
 * Turns one HTTP endpoint into a set of typed calls. Each method puts its arguments into a
 * name-keyed map, expands them into a route-specific query template appended to apiUrl, sends the
 * request through one shared RestTemplate and returns the raw response body as a String without
 * parsing it. Most calls are GETs with every value in the query string; registerByPhone, login and
 * updatePassword are POSTs that move their password fields into a form body. All methods share one
 * failure rule: a Spring REST client exception is rethrown, or, once setRestErrorHandler has
 * installed a handler, passed to that handler and answered with null.
 */
package com.bridalio.www.api.client;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.rest.RestErrorHandler;
import org.springframework.core.NestedRuntimeException;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

/**
 * Keeps no per-call state in fields: every method builds its own variable map and form, so calls
 * share only the configured RestTemplate, apiUrl and the errorHandler reference.
 */
public final class ShopApiClient implements ApiClient {

    /**
     * Null until setRestErrorHandler is called; while it is null, every method rethrows client
     * exceptions instead of returning null, so callers must be ready to catch them.
     */
    private RestErrorHandler errorHandler;
    /**
     * Read once per instance from the api.url system property, with the built-in address as
     * fallback, so setting the property later has no effect on an existing client. Every method
     * appends a string that starts with "?", so this value must not already carry a query string
     * or the final URL would hold two "?" marks.
     */
    private String apiUrl = System.getProperty("api.url", "https://shop.example/api.php");
    /**
     * One template serves every call; the constructor extends its converter list and nothing
     * changes it afterwards.
     */
    private RestTemplate restTemplate = new RestTemplate();

    /**
     * Only configures message converters; the context argument is not stored or used further.
     */
    public ShopApiClient(Context context) {
        FormHttpMessageConverter formHttpMessageConverter = new FormHttpMessageConverter();
        // Lets the template write the MultiValueMap bodies of the POST calls (registerByPhone,
        // login, updatePassword) as form data.
        restTemplate.getMessageConverters().add(formHttpMessageConverter);
        // Every call reads its answer as a String; RestTemplate() brings no converter for that.
        restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
    }

    /**
     * Asks the version/query route about the given build, with a fixed type=1 pair in the query.
     * The map keys fill the {token} and {build} placeholders by name, so insertion order does not
     * matter. A placeholder with no map entry makes Spring's expansion throw an
     * IllegalArgumentException, which is not a NestedRuntimeException and so passes straight
     * through the catch below.
     */
    @Override
    public String checkVersion(String token, String build) {
        // Stays null unless a response is read, which is how a failure that the handler absorbed
        // turns into a null return.
        String result = null;
        try {
            // A fresh map on every call keeps requests independent of one another, even when calls
            // overlap.
            Map<String, Object> vars = new HashMap<String, Object>();
            vars.put("build", build);
            vars.put("token", token);

            // With a Map as the last argument, exchange substitutes each {name} from vars, sends a
            // GET with no request body, and reads the response through the String converter.
            ResponseEntity<String> responseEntity = restTemplate
                    .exchange(
                            apiUrl.concat("?r=/version/query&appcode=YOUR_APP_CODE&token={token}&build={build}&type=1"),
                            HttpMethod.GET,
                            null,
                            String.class, vars);
            // getBody can itself be null when the server sends no body, so callers see null both
            // for an empty response and for a handled failure.
            result = responseEntity.getBody();
        } catch (NestedRuntimeException e) {
            // RestClientException and its subclasses extend NestedRuntimeException, so HTTP error
            // statuses raised by the template's default error handler and I/O failures all land
            // here; other runtime exceptions pass through untouched.
            if (errorHandler == null) {
                // With no handler installed, the original exception reaches the caller unchanged,
                // with its own type and cause.
                throw e;
            } else {
                // The handler decides what to do with the failure; if it returns normally, this
                // method falls through and returns null, so callers that install a handler must
                // treat null as failure.
                errorHandler.onRestClientExceptionThrown(e);
            }
        }
        return result;
    }

    /**
     * The only call here that sends no token. It sends a time and sign pair instead, and returns
     * whatever token string the token/get route answers with.
     */
    @Override
    public String getToken(long time, String sign) {
        String result = null;
        try {
            Map<String, Object> vars = new HashMap<String, Object>();
            // The long is boxed and printed in decimal during expansion, so a time of 1234 expands
            // to time=1234.
            vars.put("time", time);
            vars.put("sign", sign);

            ResponseEntity<String> responseEntity = restTemplate.exchange(apiUrl
                    .concat("?r=/token/get&appcode=YOUR_APP_CODE&time={time}&sign={sign}"),
                    HttpMethod.GET,
                    null,
                    String.class,
                    vars);
            result = responseEntity.getBody();
        } catch (NestedRuntimeException e) {
            if (errorHandler == null) {
                throw e;
            } else {
                errorHandler.onRestClientExceptionThrown(e);
            }
        }
        return result;
    }

    /**
     * Sends phone and seccode with the token to the account/vfsend route as a GET and returns the
     * body as is, for the caller to interpret.
     */
    @Override
    public String sendVerifyCode(String token, String phone, String seccode) {
        String result = null;
        try {
            Map<String, Object> vars = new HashMap<String, Object>();
            vars.put("phone", phone);
            vars.put("seccode", seccode);
            vars.put("token", token);
            ResponseEntity<String> responseEntity = restTemplate
                    .exchange(
                            apiUrl.concat("?r=/account/vfsend&appcode=YOUR_APP_CODE&token={token}&phone={phone}&seccode={seccode}"),
                            HttpMethod.GET,
                            null,
                            String.class, vars);
            result = responseEntity.getBody();
        } catch (NestedRuntimeException e) {
            if (errorHandler == null) {
                throw e;
            } else {
                errorHandler.onRestClientExceptionThrown(e);
            }
        }
        return result;
    }

    /**
     * The first of three POST calls. The password goes in a form body, while phone, vfcode,
     * hometel and token travel in the query, so only the password stays out of the URL.
     */
    @Override
    public String registerByPhone(String token, String phone, String vfcode,
                                  String password, String hometel) {
        String result = null;
        try {
            Map<String, Object> vars = new HashMap<String, Object>();
            // LinkedMultiValueMap keeps insertion order, and the form converter writes String
            // values like these as a url-encoded body such as password=abc.
            MultiValueMap<String, Object> form = new LinkedMultiValueMap<String, Object>();
            form.add("password", password);
            vars.put("phone", phone);
            vars.put("vfcode", vfcode);
            vars.put("hometel", hometel);
            vars.put("token", token);

            // The template still expands the query placeholders from vars even though the method
            // is POST; the form entity is sent separately as the body.
            ResponseEntity<String> responseEntity = restTemplate
                    .exchange(
                            apiUrl.concat("?r=/account/register_phone&appcode=YOUR_APP_CODE&token={token}&phone={phone}&vfcode={vfcode}&hometel={hometel}"),
                            HttpMethod.POST,
                            new HttpEntity<MultiValueMap<String, Object>>(form),
                            String.class,
                            vars);
            result = responseEntity.getBody();
        } catch (NestedRuntimeException e) {
            if (errorHandler == null) {
                throw e;
            } else {
                errorHandler.onRestClientExceptionThrown(e);
            }
        }
        return result;
    }

    /**
     * Uses the same split as registerByPhone: token and username are expanded into the query,
     * while the password is posted as a single-field form.
     */
    @Override
    public String login(String token, String username, String password) {
        String result = null;
        try {
            Map<String, Object> vars = new HashMap<String, Object>();
            MultiValueMap<String, Object> form = new LinkedMultiValueMap<String, Object>();
            form.add("password", password);
            vars.put("token", token);
            vars.put("username", username);
            ResponseEntity<String> responseEntity = restTemplate
                    .exchange(
                            apiUrl.concat("?r=/account/login&appcode=YOUR_APP_CODE&token={token}&username={username}"),
                            HttpMethod.POST,
                            new HttpEntity<MultiValueMap<String, Object>>(form),
                            String.class,
                            vars);
            result = responseEntity.getBody();
        } catch (NestedRuntimeException e) {
            if (errorHandler == null) {
                throw e;
            } else {
                errorHandler.onRestClientExceptionThrown(e);
            }
        }
        return result;
    }

    /**
     * Sends only the token to account/logout. This class holds no session state, so nothing local
     * changes; the outcome is only in the returned body.
     */
    @Override
    public String logout(String token) {
        String result = null;
        try {
            Map<String, Object> vars = new HashMap<String, Object>();

            vars.put("token", token);
            ResponseEntity<String> responseEntity = restTemplate
                    .exchange(
                            apiUrl.concat("?r=/account/logout&appcode=YOUR_APP_CODE&token={token}"),
                            HttpMethod.GET,
                            null,
                            String.class,
                            vars);
            result = responseEntity.getBody();
        } catch (NestedRuntimeException e) {
            if (errorHandler == null) {
                throw e;
            } else {
                errorHandler.onRestClientExceptionThrown(e);
            }
        }
        return result;
    }

    /**
     * A GET to catalog/hot with only the token; getMixedCatalog has the same shape and differs
     * only in the route.
     */
    @Override
    public String getHotCatalog(String token) {
        String result = null;
        try {

            Map<String, Object> vars = new HashMap<String, Object>();

            vars.put("token", token);

            ResponseEntity<String> responseEntity = restTemplate.exchange(apiUrl
                            .concat("?r=/catalog/hot&appcode=YOUR_APP_CODE&token={token}"),
                    HttpMethod.GET,
                    null,
                    String.class,
                    vars);
            result = responseEntity.getBody();
        } catch (NestedRuntimeException e) {
            if (errorHandler == null) {
                throw e;
            } else {
                errorHandler.onRestClientExceptionThrown(e);
            }
        }
        return result;
    }

    /**
     * A GET to member/info with only the token, under the same null-or-throw failure rule as every
     * call here.
     */
    @Override
    public String getMemberInfo(String token) {
        String result = null;
        try {
            Map<String, Object> vars = new HashMap<String, Object>();
            vars.put("token", token);
            ResponseEntity<String> responseEntity = restTemplate
                    .exchange(apiUrl.concat("?r=/member/info&appcode=YOUR_APP_CODE&token={token}"),
                            HttpMethod.GET,
                            null,
                            String.class,
                            vars);
            result = responseEntity.getBody();
        } catch (NestedRuntimeException e) {
            if (errorHandler == null) {
                throw e;
            } else {
                errorHandler.onRestClientExceptionThrown(e);
            }
        }
        return result;
    }

    /**
     * Lists sellers from seller/all with paging, sorting, location and keyword filters. The int
     * page is boxed and printed in decimal, so page 3 expands to page=3; the string arguments are
     * substituted as given.
     */
    @Override
    public String getSellers(String token, int page, String sort, String location, String kw) {
        String result = null;
        try {
            Map<String, Object> vars = new HashMap<String, Object>();
            vars.put("location", location);
            vars.put("page", page);
            vars.put("sort", sort);
            vars.put("kw", kw);
            vars.put("token", token);

            ResponseEntity<String> responseEntity = restTemplate
                    .exchange(
                            apiUrl.concat("?r=/seller/all&appcode=YOUR_APP_CODE&token={token}&page={page}&sort={sort}&location={location}&kw={kw}"),
                            HttpMethod.GET,
                            null,
                            String.class, vars);
            result = responseEntity.getBody();
        } catch (NestedRuntimeException e) {
            if (errorHandler == null) {
                throw e;
            } else {
                errorHandler.onRestClientExceptionThrown(e);
            }
        }
        return result;
    }

    /**
     * Hits the same seller/all route as getSellers and adds a catalog pair between location and
     * kw. The two templates are separate strings, so a parameter added to one is not picked up by
     * the other.
     */
    @Override
    public String getSellersByCatalog(String token, int page, String sort,
                                      String location, String catalog, String kw) {
        String result = null;
        try {
            Map<String, Object> vars = new HashMap<String, Object>();
            vars.put("catalog", catalog);
            vars.put("location", location);
            vars.put("page", page);
            vars.put("sort", sort);
            vars.put("kw", kw);
            vars.put("token", token);

            ResponseEntity<String> responseEntity = restTemplate
                    .exchange(
                            apiUrl.concat("?r=/seller/all&appcode=YOUR_APP_CODE&token={token}&page={page}&sort={sort}&location={location}&catalog={catalog}&kw={kw}"),
                            HttpMethod.GET,
                            null,
                            String.class,
                            vars);
            result = responseEntity.getBody();
        } catch (NestedRuntimeException e) {
            if (errorHandler == null) {
                throw e;
            } else {
                errorHandler.onRestClientExceptionThrown(e);
            }
        }
        return result;
    }

    /**
     * The same shape as getHotCatalog, against catalog/mixed.
     */
    @Override
    public String getMixedCatalog(String token) {
        String result = null;
        try {

            Map<String, Object> vars = new HashMap<String, Object>();
            vars.put("token", token);

            ResponseEntity<String> responseEntity = restTemplate.exchange(apiUrl
                            .concat("?r=/catalog/mixed&appcode=YOUR_APP_CODE&token={token}"),
                    HttpMethod.GET,
                    null,
                    String.class,
                    vars);
            result = responseEntity.getBody();
        } catch (NestedRuntimeException e) {
            if (errorHandler == null) {
                throw e;
            } else {
                errorHandler.onRestClientExceptionThrown(e);
            }
        }
        return result;
    }

    /**
     * Sends a location filter next to the token to the ad/d0 route and returns the raw body.
     */
    @Override
    public String getAds(String token, String location) {
        String result = null;
        try {

            Map<String, Object> vars = new HashMap<String, Object>();
            vars.put("location", location);
            vars.put("token", token);

            ResponseEntity<String> responseEntity = restTemplate.exchange(apiUrl
                            .concat("?r=/ad/d0&appcode=YOUR_APP_CODE&token={token}&location={location}"),
                    HttpMethod.GET,
                    null,
                    String.class,
                    vars);
            result = responseEntity.getBody();
        } catch (NestedRuntimeException e) {
            if (errorHandler == null) {
                throw e;
            } else {
                errorHandler.onRestClientExceptionThrown(e);
            }
        }
        return result;
    }

    /**
     * Looks up one product by its id through product/info; the id is sent as a string exactly as
     * passed.
     */
    @Override
    public String getProductInfo(String token, String id) {

        String result = null;
        try {

            Map<String, Object> vars = new HashMap<String, Object>();
            vars.put("id", id);
            vars.put("token", token);
            ResponseEntity<String> responseEntity = restTemplate.exchange(apiUrl
                            .concat("?r=/product/info&appcode=YOUR_APP_CODE&token={token}&id={id}"),
                    HttpMethod.GET,
                    null,
                    String.class, vars);
            result = responseEntity.getBody();
        } catch (NestedRuntimeException e) {
            if (errorHandler == null) {
                throw e;
            } else {
                errorHandler.onRestClientExceptionThrown(e);
            }
        }
        return result;
    }

    /**
     * The map keys differ from the argument names: product is sent as product_id and listAll as
     * listall. Renaming a placeholder therefore means renaming its key here too, or the expansion
     * throws before any request is made.
     */
    @Override
    public String getPayments(String token, String product, String order, String listAll) {
        String result = null;
        try {
            Map<String, Object> vars = new HashMap<String, Object>();
            vars.put("product_id", product);
            vars.put("listall", listAll);
            vars.put("token", token);
            vars.put("order", order);
            ResponseEntity<String> responseEntity = restTemplate
                    .exchange(
                            apiUrl.concat("?r=/payment/all&appcode=YOUR_APP_CODE&token={token}&product_id={product_id}&order={order}&listall={listall}"),
                            HttpMethod.GET,
                            null,
                            String.class, vars);
            result = responseEntity.getBody();
        } catch (NestedRuntimeException e) {
            if (errorHandler == null) {
                throw e;
            } else {
                errorHandler.onRestClientExceptionThrown(e);
            }
        }
        return result;
    }

    /**
     * The same shape as getProductInfo, against seller/info.
     */
    @Override
    public String getSellerInfo(String token, String id) {

        String result = null;
        try {

            Map<String, Object> vars = new HashMap<String, Object>();
            vars.put("id", id);
            vars.put("token", token);

            ResponseEntity<String> responseEntity = restTemplate.exchange(apiUrl
                            .concat("?r=/seller/info&appcode=YOUR_APP_CODE&token={token}&id={id}"),
                    HttpMethod.GET,
                    null,
                    String.class,
                    vars);
            result = responseEntity.getBody();
        } catch (NestedRuntimeException e) {
            if (errorHandler == null) {
                throw e;
            } else {
                errorHandler.onRestClientExceptionThrown(e);
            }
        }
        return result;
    }

    /**
     * Sends sellerId under the key sellerid, matching the lower-case placeholder in the
     * address/mine template.
     */
    @Override
    public String getAddresses(String token, String sellerId) {
        String result = null;
        try {
            Map<String, Object> vars = new HashMap<String, Object>();

            vars.put("sellerid", sellerId);
            vars.put("token", token);

            ResponseEntity<String> responseEntity = restTemplate
                    .exchange(
                            apiUrl.concat("?r=/address/mine&appcode=YOUR_APP_CODE&token={token}&sellerid={sellerid}"),
                            HttpMethod.GET,
                            null,
                            String.class,
                            vars);
            result = responseEntity.getBody();
        } catch (NestedRuntimeException e) {
            if (errorHandler == null) {
                throw e;
            } else {
                errorHandler.onRestClientExceptionThrown(e);
            }
        }
        return result;
    }

    /**
     * Every field, including name, phone and the address text, goes in the GET query, and
     * nowPosition is sent as now_position. With no id pair this uses the address/save template
     * that updateAddress extends with an id.
     */
    @Override
    public String saveAddress(String token, String name, String phone, String sex,
                              String latitude, String nowPosition, String address) {
        String result = null;
        try {

            Map<String, Object> vars = new HashMap<String, Object>();
            vars.put("address", address);
            vars.put("phone", phone);
            vars.put("sex", sex);
            vars.put("latitude", latitude);
            vars.put("name", name);
            // This key must spell now_position exactly as the template's placeholder, not as the
            // Java argument name.
            vars.put("now_position", nowPosition);
            vars.put("token", token);

            ResponseEntity<String> responseEntity = restTemplate
                    .exchange(
                            apiUrl.concat("?r=/address/save&appcode=YOUR_APP_CODE&token={token}&name={name}&phone={phone}&sex={sex}&latitude={latitude}&now_position={now_position}&address={address}"),
                            HttpMethod.GET,
                            null,
                            String.class,
                            vars);
            result = responseEntity.getBody();
        } catch (NestedRuntimeException e) {
            if (errorHandler == null) {
                throw e;
            } else {
                errorHandler.onRestClientExceptionThrown(e);
            }
        }
        return result;
    }

    /**
     * Sends the address id to address/delete; whether anything was removed is only visible in the
     * returned body.
     */
    @Override
    public String deleteAddress(String token, String id) {
        String result = null;
        try {
            Map<String, Object> vars = new HashMap<String, Object>();
            vars.put("id", id);
            vars.put("token", token);

            ResponseEntity<String> responseEntity = restTemplate
                    .exchange(
                            apiUrl.concat("?r=/address/delete&appcode=YOUR_APP_CODE&token={token}&id={id}"),
                            HttpMethod.GET,
                            null,
                            String.class,
                            vars);
            result = responseEntity.getBody();
        } catch (NestedRuntimeException e) {
            if (errorHandler == null) {
                throw e;
            } else {
                errorHandler.onRestClientExceptionThrown(e);
            }
        }
        return result;
    }

    /**
     * The int score is boxed and expanded in decimal, so score 5 gives score=5. anonymous is a
     * String passed through unchanged, so the caller decides how it is spelled in the query.
     */
    @Override
    public String saveComment(String token, String order, String anonymous, int score, String content) {
        String result = null;
        try {

            Map<String, Object> vars = new HashMap<String, Object>();
            vars.put("score", score);
            vars.put("anonymous", anonymous);
            vars.put("content", content);
            vars.put("token", token);
            vars.put("order", order);

            ResponseEntity<String> responseEntity = restTemplate
                    .exchange(
                            apiUrl.concat("?r=/comment/save&appcode=YOUR_APP_CODE&token={token}&order={order}&anonymous={anonymous}&score={score}&content={content}"),
                            HttpMethod.GET,
                            null,
                            String.class,
                            vars);
            result = responseEntity.getBody();
        } catch (NestedRuntimeException e) {
            if (errorHandler == null) {
                throw e;
            } else {
                errorHandler.onRestClientExceptionThrown(e);
            }
        }
        return result;
    }

    /**
     * Uses the same route and fields as saveAddress, plus an id taken from aid. The only
     * difference in the template is the id={id} pair right after the token.
     */
    @Override
    public String updateAddress(String token, String aid, String name,
                                String phone, String sex, String latitude, String nowPosition,
                                String address) {
        String result = null;
        try {

            Map<String, Object> vars = new HashMap<String, Object>();
            vars.put("address", address);
            vars.put("phone", phone);
            vars.put("sex", sex);
            vars.put("latitude", latitude);
            vars.put("name", name);
            vars.put("id", aid);
            vars.put("now_position", nowPosition);
            vars.put("token", token);

            ResponseEntity<String> responseEntity = restTemplate
                    .exchange(
                            apiUrl.concat("?r=/address/save&appcode=YOUR_APP_CODE&token={token}&id={id}&name={name}&phone={phone}&sex={sex}&latitude={latitude}&now_position={now_position}&address={address}"),
                            HttpMethod.GET,
                            null,
                            String.class,
                            vars);
            result = responseEntity.getBody();
        } catch (NestedRuntimeException e) {
            if (errorHandler == null) {
                throw e;
            } else {
                errorHandler.onRestClientExceptionThrown(e);
            }
        }
        return result;
    }

    /**
     * Passes wxcode to account/wechatlogin as a GET, like most calls here, and returns the body
     * unparsed.
     */
    @Override
    public String wechatLogin(String token, String wxcode) {
        String result = null;
        try {

            Map<String, Object> vars = new HashMap<String, Object>();
            vars.put("wxcode", wxcode);
            vars.put("token", token);

            ResponseEntity<String> responseEntity = restTemplate
                    .exchange(
                            apiUrl.concat("?r=/account/wechatlogin&appcode=YOUR_APP_CODE&token={token}&wxcode={wxcode}"),
                            HttpMethod.GET,
                            null,
                            String.class,
                            vars);
            result = responseEntity.getBody();
        } catch (NestedRuntimeException e) {
            if (errorHandler == null) {
                throw e;
            } else {
                errorHandler.onRestClientExceptionThrown(e);
            }
        }
        return result;
    }

    /**
     * Creates an order from a product, an address id sent as address_id, and attrs, cuts and
     * extmsg strings passed through unchanged; all six values ride in the GET query.
     */
    @Override
    public String createOrder(String token, String product, String addressId,
                              String attrs, String cuts, String extmsg) {
        String result = null;
        try {

            Map<String, Object> vars = new HashMap<String, Object>();
            vars.put("product", product);
            vars.put("address_id", addressId);
            vars.put("extmsg", extmsg);
            vars.put("token", token);
            vars.put("attrs", attrs);
            vars.put("cuts", cuts);

            ResponseEntity<String> responseEntity = restTemplate
                    .exchange(
                            apiUrl.concat("?r=/order/create&appcode=YOUR_APP_CODE&token={token}&product={product}&address_id={address_id}&attrs={attrs}&cuts={cuts}&extmsg={extmsg}"),
                            HttpMethod.GET,
                            null,
                            String.class,
                            vars);
            result = responseEntity.getBody();
        } catch (NestedRuntimeException e) {
            if (errorHandler == null) {
                throw e;
            } else {
                errorHandler.onRestClientExceptionThrown(e);
            }
        }
        return result;
    }

    /**
     * Reads one order through order/info; its map key and placeholder are both named order.
     */
    @Override
    public String getOrderInfo(String token, String order) {
        String result = null;
        try {
            Map<String, Object> vars = new HashMap<String, Object>();

            vars.put("token", token);
            vars.put("order", order);

            ResponseEntity<String> responseEntity = restTemplate
                    .exchange(
                            apiUrl.concat("?r=/order/info&appcode=YOUR_APP_CODE&token={token}&order={order}"),
                            HttpMethod.GET,
                            null,
                            String.class,
                            vars);
            result = responseEntity.getBody();
        } catch (NestedRuntimeException e) {
            if (errorHandler == null) {
                throw e;
            } else {
                errorHandler.onRestClientExceptionThrown(e);
            }
        }
        return result;
    }

    /**
     * Replaces the handler for all later calls on this instance, and passing null restores
     * rethrowing. A call that has already passed its catch is not affected.
     */
    @Override
    public void setRestErrorHandler(RestErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
    }

    /**
     * The map key is order, but the query parameter is named orderid: the template binds {order}
     * to orderid=, so the key must stay order even though the name sent on the wire differs.
     */
    @Override
    public String getOrderStatus(String token, String order) {
        String result = null;
        try {
            Map<String, Object> vars = new HashMap<String, Object>();

            vars.put("token", token);
            vars.put("order", order);

            ResponseEntity<String> responseEntity = restTemplate
                    .exchange(
                            apiUrl.concat("?r=/order/status&appcode=YOUR_APP_CODE&token={token}&orderid={order}"),
                            HttpMethod.GET,
                            null,
                            String.class,
                            vars);
            result = responseEntity.getBody();
        } catch (NestedRuntimeException e) {
            if (errorHandler == null) {
                throw e;
            } else {
                errorHandler.onRestClientExceptionThrown(e);
            }
        }
        return result;
    }

    /**
     * Asks payment/wallet to pay the given order. As with every call here, a handled failure and
     * an empty body both come back as null.
     */
    @Override
    public String payWithWallet(String token, String order) {
        String result = null;
        try {
            Map<String, Object> vars = new HashMap<String, Object>();

            vars.put("token", token);
            vars.put("order", order);

            ResponseEntity<String> responseEntity = restTemplate
                    .exchange(
                            apiUrl.concat("?r=/payment/wallet&appcode=YOUR_APP_CODE&token={token}&order={order}"),
                            HttpMethod.GET,
                            null,
                            String.class,
                            vars);
            result = responseEntity.getBody();
        } catch (NestedRuntimeException e) {
            if (errorHandler == null) {
                throw e;
            } else {
                errorHandler.onRestClientExceptionThrown(e);
            }
        }
        return result;
    }

    /**
     * Pages through order/mine; page 1 expands to page=1, and zero or negative values are sent as
     * they are, with no check here.
     */
    @Override
    public String getMyOrders(String token, int page) {
        String result = null;
        try {

            Map<String, Object> vars = new HashMap<String, Object>();
            vars.put("page", page);
            vars.put("token", token);
            ResponseEntity<String> responseEntity = restTemplate
                    .exchange(
                            apiUrl.concat("?r=/order/mine&appcode=YOUR_APP_CODE&token={token}&page={page}"),
                            HttpMethod.GET,
                            null,
                            String.class, vars);
            result = responseEntity.getBody();
        } catch (NestedRuntimeException e) {
            if (errorHandler == null) {
                throw e;
            } else {
                errorHandler.onRestClientExceptionThrown(e);
            }
        }
        return result;
    }

    /**
     * Sends openid and nickname next to the token to account/tencentlogin.
     */
    @Override
    public String tencentLogin(String token, String openid, String nickname) {
        String result = null;
        try {

            Map<String, Object> vars = new HashMap<String, Object>();
            vars.put("openid", openid);
            vars.put("nickname", nickname);
            vars.put("token", token);

            ResponseEntity<String> responseEntity = restTemplate
                    .exchange(
                            apiUrl.concat("?r=/account/tencentlogin&appcode=YOUR_APP_CODE&token={token}&openid={openid}&nickname={nickname}"),
                            HttpMethod.GET,
                            null,
                            String.class,
                            vars);
            result = responseEntity.getBody();
        } catch (NestedRuntimeException e) {
            if (errorHandler == null) {
                throw e;
            } else {
                errorHandler.onRestClientExceptionThrown(e);
            }
        }
        return result;
    }

    /**
     * The keys here are camel-case (signInPhone, signInDynamicCode, signInType) and must match
     * their placeholders exactly, because expansion looks values up by name.
     */
    @Override
    public String quickSignIn(String token, String signInPhone,
                              String signInDynamicCode, String signInType) {
        String result = null;
        try {

            Map<String, Object> vars = new HashMap<String, Object>();
            vars.put("signInType", signInType);
            vars.put("signInPhone", signInPhone);
            vars.put("signInDynamicCode", signInDynamicCode);
            vars.put("token", token);
            ResponseEntity<String> responseEntity = restTemplate
                    .exchange(
                            apiUrl.concat("?r=/account/quickSignIn&appcode=YOUR_APP_CODE&token={token}&signInPhone={signInPhone}&signInDynamicCode={signInDynamicCode}&signInType={signInType}"),
                            HttpMethod.GET,
                            null,
                            String.class,
                            vars);
            result = responseEntity.getBody();
        } catch (NestedRuntimeException e) {
            if (errorHandler == null) {
                throw e;
            } else {
                errorHandler.onRestClientExceptionThrown(e);
            }
        }
        return result;
    }

    /**
     * Sends a phone number with the token to account/phone and returns the raw answer.
     */
    @Override
    public String bindPhone(String token, String phone) {
        String result = null;
        try {

            Map<String, Object> vars = new HashMap<String, Object>();
            vars.put("phone", phone);
            vars.put("token", token);

            ResponseEntity<String> responseEntity = restTemplate
                    .exchange(
                            apiUrl.concat("?r=/account/phone&appcode=YOUR_APP_CODE&token={token}&phone={phone}"),
                            HttpMethod.GET,
                            null,
                            String.class,
                            vars);
            result = responseEntity.getBody();
        } catch (NestedRuntimeException e) {
            if (errorHandler == null) {
                throw e;
            } else {
                errorHandler.onRestClientExceptionThrown(e);
            }
        }
        return result;
    }

    /**
     * The third POST call. Only the token goes in the query, while scrap_password, fresh_password
     * and confi_password travel in the form body, which LinkedMultiValueMap writes in insertion
     * order: fresh, confi, then scrap.
     */
    @Override
    public String updatePassword(String token, String scrapPassword,
                                 String freshPassword, String confiPassword) {
        String result = null;
        try {
            Map<String, Object> vars = new HashMap<String, Object>();
            MultiValueMap<String, Object> form = new LinkedMultiValueMap<String, Object>();
            form.add("fresh_password", freshPassword);
            form.add("confi_password", confiPassword);
            form.add("scrap_password", scrapPassword);
            vars.put("token", token);

            // Without the form converter added in the constructor, this body could not be written
            // as form data.
            ResponseEntity<String> responseEntity = restTemplate
                    .exchange(
                            apiUrl.concat("?r=/member/updatepassword&appcode=YOUR_APP_CODE&token={token}"),
                            HttpMethod.POST,
                            new HttpEntity<MultiValueMap<String, Object>>(form),
                            String.class,
                            vars);
            result = responseEntity.getBody();
        } catch (NestedRuntimeException e) {
            if (errorHandler == null) {
                throw e;
            } else {
                errorHandler.onRestClientExceptionThrown(e);
            }
        }
        return result;
    }

    /**
     * Pages through comment/all for one product; the page is boxed and printed in decimal, as in
     * getMyOrders.
     */
    @Override
    public String getComments(String token, String product, int page) {
        String result = null;
        try {
            Map<String, Object> vars = new HashMap<String, Object>();

            vars.put("product", product);
            vars.put("page", page);
            vars.put("token", token);

            ResponseEntity<String> responseEntity = restTemplate
                    .exchange(
                            apiUrl.concat("?r=/comment/all&appcode=YOUR_APP_CODE&token={token}&product={product}&page={page}"),
                            HttpMethod.GET,
                            null,
                            String.class,
                            vars);
            result = responseEntity.getBody();
        } catch (NestedRuntimeException e) {
            if (errorHandler == null) {
                throw e;
            } else {
                errorHandler.onRestClientExceptionThrown(e);
            }
        }
        return result;
    }

    /**
     * Sends the order to order/trade_confirm; the result of the confirmation is only in the
     * returned body.
     */
    @Override
    public String confirmTrade(String token, String order) {
        String result = null;
        try {
            Map<String, Object> vars = new HashMap<String, Object>();

            vars.put("token", token);
            vars.put("order", order);

            ResponseEntity<String> responseEntity = restTemplate
                    .exchange(
                            apiUrl.concat("?r=/order/trade_confirm&appcode=YOUR_APP_CODE&token={token}&order={order}"),
                            HttpMethod.GET,
                            null,
                            String.class,
                            vars);
            result = responseEntity.getBody();
        } catch (NestedRuntimeException e) {
            if (errorHandler == null) {
                throw e;
            } else {
                errorHandler.onRestClientExceptionThrown(e);
            }
        }
        return result;
    }

    /**
     * Sends paymentId as payment_id and isMixed as is_mixed, both as strings, so the caller
     * chooses their exact textual form.
     */
    @Override
    public String putOrder(String token, String order, String paymentId, String isMixed) {
        String result = null;
        try {
            Map<String, Object> vars = new HashMap<String, Object>();
            vars.put("is_mixed", isMixed);
            vars.put("payment_id", paymentId);
            vars.put("token", token);
            vars.put("order", order);

            ResponseEntity<String> responseEntity = restTemplate
                    .exchange(
                            apiUrl.concat("?r=/order/put&appcode=YOUR_APP_CODE&token={token}&order={order}&payment_id={payment_id}&is_mixed={is_mixed}"),
                            HttpMethod.GET,
                            null,
                            String.class,
                            vars);
            result = responseEntity.getBody();
        } catch (NestedRuntimeException e) {
            if (errorHandler == null) {
                throw e;
            } else {
                errorHandler.onRestClientExceptionThrown(e);
            }
        }
        return result;
    }

    /**
     * Uses the signin/signin route with an id, which is separate from the account login routes
     * above.
     */
    @Override
    public String signIn(String token, String id) {
        String result = null;
        try {

            Map<String, Object> vars = new HashMap<String, Object>();
            vars.put("id", id);
            vars.put("token", token);

            ResponseEntity<String> responseEntity = restTemplate
                    .exchange(
                            apiUrl.concat("?r=/signin/signin&appcode=YOUR_APP_CODE&token={token}&id={id}"),
                            HttpMethod.GET,
                            null,
                            String.class,
                            vars);
            result = responseEntity.getBody();
        } catch (NestedRuntimeException e) {
            if (errorHandler == null) {
                throw e;
            } else {
                errorHandler.onRestClientExceptionThrown(e);
            }
        }
        return result;
    }

    /**
     * Adds a fixed linker=raw pair after the order; the body is returned as received, like every
     * other call here.
     */
    @Override
    public String getPaymentGateway(String token, String order) {
        String result = null;
        try {

            Map<String, Object> vars = new HashMap<String, Object>();

            vars.put("token", token);
            vars.put("order", order);

            ResponseEntity<String> responseEntity = restTemplate
                    .exchange(
                            apiUrl.concat("?r=/payment/gateway&appcode=YOUR_APP_CODE&token={token}&order={order}&linker=raw"),
                            HttpMethod.GET,
                            null,
                            String.class,
                            vars);
            result = responseEntity.getBody();
        } catch (NestedRuntimeException e) {
            if (errorHandler == null) {
                throw e;
            } else {
                errorHandler.onRestClientExceptionThrown(e);
            }
        }
        return result;
    }
}
