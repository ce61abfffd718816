/*
 * OkHttp interceptor that writes requests and responses to DebugLog at a chosen verbosity.
 * intercept passes straight through at NONE. Otherwise it logs the request, times chain.proceed,
 * and hands the response to logResponse, which may replace it with a rebuilt response whose body
 * has been read into memory. Logging errors are caught and reported so they never stop the call,
 * while network failures are logged and rethrown.
 */
package com.drarenor.screentranslation.network;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Connection;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.internal.http.HttpHeaders;

import com.drarenor.screentranslation.log.DebugLog;

import okio.Buffer;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

public class LoggingInterceptor implements Interceptor {

    /**
     * Fallback charset for bodies whose content type names none.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private final String tag;
    public LoggingInterceptor(String tag) {
        this.tag = tag;
    }

    public enum LogLevel {
        /** 不打印任何日志，默认 */
        NONE,
        BASIC,
        /** 打印请求走完整个url，耗时，Request&Response Headers */
        HEADERS,
        /** 打印请求走完整个url，耗时，Request&Response Headers Body*/
        BODY
    }
    /**
     * Volatile so that a level set by setLevel on one thread is seen by requests running on
     * others. It starts at NONE, which makes the interceptor a pass-through.
     */
    private volatile LogLevel level = LogLevel.NONE;

    /**
     * 拦截处理，打印相关信息
     */

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();

        if (this.level == LogLevel.NONE) {
            return chain.proceed(request);
        }
        // 打印请求日志
        logRequest(request, chain.connection());
        // 打印响应日志

        long startNanos = System.nanoTime();
        Response response;
        try {
            // 执行请求
            response = chain.proceed(request);
        } catch (Exception e) {
            DebugLog.logError(tag, "HTTP FAILED: " + e);
            // Rethrown so the caller still sees the failure; the log line is only a side effect.
            throw e;
        }
        // The duration covers only chain.proceed, meaning the network and any later interceptors,
        // not the time spent logging the request.
        long durationMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNanos);
        // The returned response must be used: when the body was logged, the original body has been
        // consumed and only the rebuilt copy is readable.
        response = logResponse(response, durationMs);
        return response;
    }

    /**
     * 打印请求信息
     */

    private void logRequest(Request request, Connection connection) {
        // BODY implies HEADERS. At BASIC both flags are false, so this method logs nothing.
        boolean allowBody = this.level == LogLevel.BODY;
        boolean allowHeaders = allowBody || this.level == LogLevel.HEADERS;
        RequestBody requestBody = request.body();

        boolean hasRequestBody = requestBody != null;
        // For interceptors added with addInterceptor, as ServiceFactory does, connection is null,
        // so HTTP_1_1 is reported whatever protocol is actually used.
        Protocol protocol = connection != null ? connection.protocol() : Protocol.HTTP_1_1;
        String method = request.method();
        try {
            StringBuffer logSB = new StringBuffer("请求:");
            logSB.append(method).append(" ").append(protocol).append(" ");

            if (allowHeaders) {
                Headers headers = request.headers();
                for (int i = 0, count = headers.size(); i < count; i++) {
                    String name = headers.name(i);
                    logSB.append("\n").append(name).append(": ").append(headers.value(i));
                }

                String url = request.url().toString();
                logSB.append("\n").append(url);

                // Each request gets exactly one log line: here when no body will be printed,
                // otherwise in the body branch below.
                if (!allowBody || !hasRequestBody) {
                    DebugLog.logDebug(tag, logSB.toString());
                }

                if (allowBody && hasRequestBody) {
                    if (isPlaintext(requestBody.contentType())) {
                        logRequestBody(logSB, request);
                    } else {
                        logSB.append(" 可能是文件，参数过长无法打印，已忽略…");
                        DebugLog.logDebug(tag,
                                logSB.toString());
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.logError(tag, "网络日志拦截出错 : " + e.getMessage());
        }

    }

    /**
     * 打印请求参数
     */

    private void logRequestBody(StringBuffer logSB, Request request) {

        try {
            // The body is written into an in-memory okio Buffer and decoded with the content
            // type's charset, or UTF-8 when it declares none. The text follows the URL after a
            // '?', so a JSON body gives url?{...}. If this fails, the stack trace is printed and
            // no request line is logged.
            Request copy = request.newBuilder().build();
            Buffer buffer = new Buffer();
            copy.body().writeTo(buffer);
            Charset charset = UTF8;
            MediaType contentType = copy.body().contentType();

            if (contentType != null) {
                charset = contentType.charset(UTF8);
            }

            logSB.append("?").append(buffer.readString(charset));

            DebugLog.logDebug(tag, logSB.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After consume response stream(body), it generates a new stream(body)
     * copied from stream of chain.proceed(request)
     */

    private Response logResponse(Response response, long durationMs) {
        Response newResponse = response.newBuilder().build();
        ResponseBody responseBody = newResponse.body();

        try {
            boolean allowBody = this.level == LogLevel.BODY;
            boolean allowHeaders = allowBody || this.level == LogLevel.HEADERS;
            StringBuffer logSB = new StringBuffer("响应:");

            logSB.append(newResponse.request().url())
                    .append("\n")
                    .append(newResponse.code()).append(' ').append(newResponse.message()).append(' ')
                    .append("耗时:").append(durationMs).append("ms");

            if (allowHeaders) {
                Headers headers = newResponse.headers();

                for (int i = 0, count = headers.size(); i < count; i++) {
                    String name = headers.name(i);
                    logSB.append("\n").append(name).append(": ").append(headers.value(i));
                }

                // hasBody follows HTTP rules, so HEAD requests and 204 or 304 responses fall
                // through to the plain header log.
                if (allowBody && HttpHeaders.hasBody(newResponse)) {
                    if (isPlaintext(responseBody.contentType())) {
                        // string() reads the whole body and consumes the stream. That is why the
                        // text is wrapped in a fresh ResponseBody and a new Response is built to
                        // replace the original.
                        String bodyStr = responseBody.string();
                        // forward response stream with new body
                        responseBody = ResponseBody.create(responseBody.contentType(), bodyStr);
                        // The response is rebuilt before formatting, so if JsonFormatter throws
                        // (for example on an HTML page), the catch below logs an error and the
                        // caller still receives the readable body.
                        response = response.newBuilder().body(responseBody).build();
                        JsonFormatter jsonFormatter = new JsonFormatter();
                        logSB.append("\n").append(jsonFormatter.format(bodyStr));
                        DebugLog.logDebug(tag,
                                logSB.toString());
                    } else {
                        logSB.append("\n").append("请求结果可能带文件，过长无法打印，已忽略…");
                       DebugLog.logDebug(tag,
                                logSB.toString());
                    }
                } else {
                    // 非内容
                    DebugLog.logDebug(tag,
                            logSB.toString());
                }

            }
        } catch (Exception e) {
            DebugLog.logError(tag, "网络日志拦截出错 " + e.getMessage());
        }
        return response;
    }

    private static boolean isPlaintext(MediaType mediaType) {
        if (mediaType == null) { return false; }
        if (mediaType.type() != null && mediaType.type().equals("text")) {
            return true;
        }
        String subtype = mediaType.subtype();
        if (subtype != null) {
            subtype = subtype.toLowerCase();
            if (subtype.contains("x-www-form-urlencoded") ||
                    subtype.contains("json") ||
                    subtype.contains("xml") ||
                    subtype.contains("html")) {
                return true;
            }
        }
        return false;
    }

    /**
     * 设置日志级别
     */

    public void setLevel(LogLevel level) {
        // The level is read afresh by each intercept call and by both log methods.
        this.level = level;
    }

}
