/*
 * A singleton RequestDispatcher runs ApiRequests on a thread pool through one shared Apache
 * HttpClient. Each dispatch wraps the request in an HttpTask, wraps that in a PriorityFutureTask,
 * and hands it to a ThreadPoolExecutor. The executor's work queue is a PriorityBlockingQueue, so
 * waiting tasks leave lowest Priority value first: High, then Mid, then Low. The Future overload
 * lets a caller block for the ApiResponse or the exception. The callback overload runs at Mid and
 * reports through NetCallback on the worker thread. HttpTask builds a GET or POST from the
 * request, copies its headers and timeout, executes it, reads and un-gzips a 200 body, and asks
 * the request to build the response.
 */
package cn.alletia.nga.request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

import cn.ninegame.library.util.log.Logger;
import cn.alletia.nga.net.request.ApiRequest;
import cn.alletia.nga.net.request.ApiResponse;

public class HttpRequestDispatcher implements RequestDispatcher {
    private static final Logger log = Logger.getLogger(HttpRequestDispatcher.class.getName());

    private static final RequestDispatcher INSTANCE = new HttpRequestDispatcher();

    /**
     * Shared by all pool threads; ThreadSafeClientConnManager lets concurrent tasks lease pooled
     * connections.
     */
    private static final HttpClient client;

    static {
        HttpParams params = new BasicHttpParams();
        // 10 s each to lease a pooled connection, to connect and to wait on a socket read;
        // per-request timeouts in applyHeaders can override the last two.
        ConnManagerParams.setTimeout(params, 10 * 1000);
        HttpConnectionParams.setConnectionTimeout(params, 10 * 1000);
        HttpConnectionParams.setSoTimeout(params, 10 * 1000);
        // At most 3 open connections per host route and 10 overall; extra tasks wait up to the 10
        // s lease timeout.
        ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(3));
        ConnManagerParams.setMaxTotalConnections(params, 10);

        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "UTF-8");
        HttpProtocolParams.setUserAgent(params,
                "SiriusNetClient-" + "[" + System.getProperty("http.agent") + "]");

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        // Only the plain http scheme is registered, on port 80.
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

        ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);

        client = new DefaultHttpClient(cm, params);
    }

    /**
     * Unbounded despite the initial capacity of 15. Elements must be Comparable, and every task
     * put here is a PriorityFutureTask.
     */
    private PriorityBlockingQueue<Runnable> queue = new PriorityBlockingQueue<Runnable>(15);

    /**
     * With an unbounded queue the executor never grows past its 5 core threads. The maximum of 10
     * and the 180 s keep-alive therefore have no effect, and priority ordering only matters while
     * all 5 are busy.
     */
    private final ExecutorService executor = new ThreadPoolExecutor(
            5, 10, 180,
            TimeUnit.SECONDS, queue);

    private HttpRequestDispatcher() {
    }

    public static RequestDispatcher getInstance() {
        return INSTANCE;
    }

    @Override
    public final Future<ApiResponse> dispatch(ApiRequest request, Priority priority) {
        PriorityFutureTask<ApiResponse> task = new PriorityFutureTask<ApiResponse>(
                new HttpTask(request), priority);
        // execute, not submit: submit would wrap the task in a plain FutureTask that is not
        // Comparable, and the priority queue would reject it.
        executor.execute(task);

        // Counts only tasks still waiting, not those running.
        log.debug("QueueSize= " + queue.size());

        // The task is its own Future: get() yields HttpTask's result or throws ExecutionException
        // wrapping its exception.
        return task;
    }

    @Override
    public final void dispatch(final ApiRequest request, NetCallback callback) {
        PriorityFutureTask<ApiResponse> task = new PriorityFutureTask<ApiResponse>(
                new HttpTask(request, callback), Priority.Mid);
        // With a callback, HttpTask swallows exceptions after calling onFailure, so no Future is
        // needed.
        executor.execute(task);

        log.debug("QueueSize= " + queue.size());

    }

    static final class PriorityFutureTask<T> extends FutureTask<T> implements
            Comparable {
        private final Priority priority;

        @Override
        public final int compareTo(Object obj) {
            PriorityFutureTask other = (PriorityFutureTask) obj;
            // Example: High(1) against Mid(2) gives -1, so High is taken first. Equal priorities
            // have no first-in-first-out guarantee in a PriorityBlockingQueue.
            return other == null ? 1 : this.priority.getValue()
                    - other.priority.getValue();
        }

        public PriorityFutureTask(Callable<T> callable, Priority priority) {
            super(callable);
            this.priority = priority;
        }


    }

    static final class HttpTask implements Callable<ApiResponse> {

        private ApiRequest request;
        private NetCallback callback;

        @Override
        public final ApiResponse call() throws Exception {
            return execute();
        }

        public HttpTask(ApiRequest request, NetCallback cb) {
            this.request = request;
            this.callback = cb;
        }

        public HttpTask(ApiRequest request) {
            this(request, null);
        }

        /**
         * The response is handed to the callback, or returned when there is none; an exception
         * goes to onFailure with a callback and is rethrown without one.
         */
        private ApiResponse execute() throws Exception {
            HttpUriRequest requestBase = null;
            ApiResponse response = null;
            try {
                if (request != null) {
                    switch (request.getMethod()) {
                        case POST:
                            HttpPost httpPost = new HttpPost(request.getFullUrl());
                            requestBase = httpPost;
                            applyHeaders(httpPost);
                            byte[] body = request.getBody();
                            // An empty or null body sends a POST without an entity.
                            if (body != null && body.length > 0) {
                                httpPost.setEntity(new ByteArrayEntity(body));
                            }
                            break;
                        case GET:
                            HttpGet httpGet = new HttpGet(request.getFullUrl());
                            requestBase = httpGet;
                            applyHeaders(httpGet);
                            break;
                        default:
                            break;
                    }
                }

                HttpResponse httpResp = client.execute(requestBase);
                // Null for any status other than 200.
                byte[] respBody = readBody(httpResp);

                if (request != null) {
                    // The status code is passed along so the response can tell a non-200 reply
                    // apart from a 200 with an empty body.
                    response = request.createResponse(requestBase,
                            respBody, httpResp.getStatusLine().getStatusCode());
                }

                if (callback != null) {
                    callback.onResponse(response);
                }
            } catch (Exception ex) {
                log.error(ex);
                if (callback != null) {
                    callback.onFailure(ex);
                } else {
                    // Rethrown only for the Future overload, where it surfaces from get() as
                    // ExecutionException.
                    throw ex;
                }
            } finally {
                if (response != null) {
                    response.close();
                }
            }
            return response;
        }

        private byte[] readBody(HttpResponse httpResp) throws IOException {
            byte[] body = null;
            // Non-200 bodies are closed unread; closing the content stream lets the connection
            // manager reuse the connection.
            if (HttpStatus.SC_OK == httpResp.getStatusLine().getStatusCode()) {
                InputStream content = httpResp.getEntity().getContent();
                Header contentEncoding = httpResp.getEntity()
                        .getContentEncoding();

                if (contentEncoding != null
                        && contentEncoding.getValue().contains("gzip")) {
                    content = new GZIPInputStream(content);
                }

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int len = 0;
                // read returns -1 at end of stream, so the loop ends there; each chunk is at most
                // 1024 bytes.
                while ((len = content.read(buf)) > 0) {
                    baos.write(buf, 0, len);
                }
                content.close();
                body = baos.toByteArray();
            } else if (httpResp.getEntity() != null) {
                httpResp.getEntity().getContent().close();
            }

            return body;
        }

        private void applyHeaders(HttpRequestBase httpRequest) {

            Map<String, String> requestHeaders = request.getHeaders();
            for (Map.Entry<String, String> header : requestHeaders.entrySet()) {
                httpRequest.setHeader(header.getKey(), header.getValue());
            }

            // setHeader runs after the copy loop, so it replaces any User-Agent the request
            // supplied.
            httpRequest.setHeader("User-Agent", "SiriusNetClient-"
                    + "[" + System.getProperty("http.agent") + "]");

            // addHeader appends, so a request that already set Accept-Encoding sends two such
            // headers.
            httpRequest.addHeader("Accept-Encoding", "gzip");
            
            HttpParams params = httpRequest.getParams();
            if (params == null) {
                params = new BasicHttpParams();
            }

            // Only a positive request timeout overrides the client's 10 s defaults; 0 or less
            // leaves them in place.
            if (request.getTimeout() > 0) {
                HttpConnectionParams.setConnectionTimeout(params, request.getTimeout());
            }
            
            if (request.getTimeout() > 0) {
                HttpConnectionParams.setSoTimeout(params, request.getTimeout());
            }
            httpRequest.setParams(params);
        }
    }

}
