/*
 * Builds the SDK's API URLs and sends requests through the shared HttpRequestDispatcher.
 * fetchConfig posts a JSON envelope holding the id, data.appId and client info at High priority.
 * It then blocks on the returned Future and parses the reply, giving back its "data" object when
 * the state code starts with "200" and null otherwise. postAsync sends a caller-supplied JSON body
 * as text/plain and leaves the outcome to the NetCallback. Each URL carries a fresh random UUID as
 * the id query parameter and the same fixed sb value.
 */
package cn.alletia.nga.request;

import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

import cn.ninegame.library.util.log.Logger;
import cn.alletia.nga.net.codec.RequestParamBuilder;
import cn.alletia.nga.constant.UrlConstants;
import cn.alletia.nga.ad.AppConfig;
import cn.alletia.nga.ad.DeviceInfo;
import cn.alletia.nga.request.RequestDispatcher.Priority;
import cn.alletia.nga.net.request.ApiRequest.HttpMethod;
import cn.alletia.nga.net.request.ApiResponse;
import cn.alletia.nga.net.request.JsonRequest;
import cn.alletia.nga.net.request.PostRequest;

public class ApiRequests {
    private static final Logger log = Logger.getLogger(ApiRequests.class.getName());
    private static final String baseUrl = UrlConstants.BASE_URL;
    private static RequestDispatcher dispatcher = HttpRequestDispatcher
            .getInstance();

    public static JSONObject fetchConfig(String appId, AppConfig appInfo,
                                     DeviceInfo deviceInfo) {
        // The same UUID goes into the query string and into the body's "id" field, so both carry
        // one identifier per call.
        String id = UUID.randomUUID().toString();
        String url = new StringBuilder(baseUrl).append("sdk.sys.init")
                .append("?").append("id").append("=").append(id)
                .append("&").append("sb").append("=").append("171219141444")
                .toString();
        JSONObject requestJson = new JSONObject();

        // A JSONException here is only logged, and the request is still sent with whatever fields
        // were put before the failure.
        try {
            requestJson.put("id", id);
            JSONObject dataJson = new JSONObject();
            dataJson.put("appId", appId);
            requestJson.put("data", dataJson);

            JSONObject clientJson = RequestParamBuilder.buildClientInfo(appInfo, deviceInfo);
            requestJson.put("client", clientJson);
        } catch (JSONException e) {
            log.error(e);
        }

        JsonRequest jsonRequest = new JsonRequest(url, HttpMethod.POST,
                requestJson);
        Future<ApiResponse> future = dispatcher
                .dispatch(jsonRequest, Priority.High);
        try {
            // Blocks the calling thread until a dispatcher worker has run the HttpTask; a failure
            // inside the task arrives as ExecutionException.
            ApiResponse response = future.get();
            JSONObject retJson = new JSONObject(response.getContent());
            JSONObject state = retJson.getJSONObject("state");
            Long code = state.optLong("code", 0);

            // A prefix test on the decimal text: 200 passes, but so would 2001 or 20000; a missing
            // code defaults to 0, which gives "0" and fails.
            if (code.toString().indexOf("200") == 0) {
                return retJson.getJSONObject("data");
            } else {
                log.warn("code=" + code + " body=" + requestJson.toString());
            }
        } catch (JSONException e) {
            log.error(e);
        } catch (InterruptedException | ExecutionException e) {
            // Rethrown unchecked so callers see the original exception type without a throws
            // clause on fetchConfig.
            throw sneakyThrow(e);
        }

        // Reached when the state code does not start with "200" or the reply cannot be parsed as
        // JSON.
        return null;
    }

    public static void postAsync(String action, JSONObject requestBody,
                                 NetCallback responseCallback) {

        // Removes a single leading slash, so "/ad/get" is appended as "ad/get"; only one slash is
        // stripped.
        if (action.indexOf("/") == 0) {
            action = action.substring(1);
        }

        String id = UUID.randomUUID().toString();
        String url = new StringBuilder(baseUrl).append(action).append("?")
                .append("id").append("=").append(id)
                .append("&").append("sb").append("=").append("171219141444")
                .toString();

        PostRequest postRequest = new PostRequest(url, requestBody);
        postRequest.addHeader("Content-Type", "text/plain");

        // HttpRequestDispatcher runs this overload at Mid priority and calls the callback on its
        // worker thread.
        dispatcher.dispatch(postRequest, responseCallback);
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic erasure makes the cast a no-op, so the original throwable leaves unchanged; the
        // RuntimeException return type only lets callers write "throw sneakyThrow(e)".
        throw (T) thrown;
    }
}
