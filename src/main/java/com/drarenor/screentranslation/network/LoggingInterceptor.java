package com.drarenor.screentranslation.network;

import c.aa;
import c.ab;
import c.ac;
import c.ad;
import c.i;
import c.s;
import c.u;
import c.v;
import c.y;

import com.drarenor.screentranslation.log.DebugLog;

import d.c_2;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

public class LoggingInterceptor implements u {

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
    private volatile LogLevel level = LogLevel.NONE;

    /**
     * 拦截处理，打印相关信息
     */

    @Override
    public ac a(u.a_2 chain) throws IOException {
        aa request = chain.a();

        if (this.level == LogLevel.NONE) {
            return chain.a(request);
        }
        // 打印请求日志
        logRequest(request, chain.b());
        // 打印响应日志

        long startNanos = System.nanoTime();
        ac response;
        try {
            // 执行请求
            response = chain.a(request);
        } catch (Exception e) {
            DebugLog.logError(tag, "HTTP FAILED: " + e);
            throw e;
        }
        long durationMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNanos);
        response = logResponse(response, durationMs);
        return response;
    }

    /**
     * 打印请求信息
     */

    private void logRequest(aa request, i connection) {
        boolean allowBody = this.level == LogLevel.BODY;
        boolean allowHeaders = allowBody || this.level == LogLevel.HEADERS;
        ab requestBody = request.d();

        boolean hasRequestBody = requestBody != null;
        y protocol = connection != null ? connection.b() : y.HTTP_1_1;
        String method = request.b();
        try {
            StringBuffer logSB = new StringBuffer("请求:");
            logSB.append(method).append(" ").append(protocol).append(" ");

            if (allowHeaders) {
                s headers = request.c();
                for (int i = 0, count = headers.a(); i < count; i++) {
                    String name = headers.a(i);
                    logSB.append("\n").append(name).append(": ").append(headers.b(i));
                }

                String url = request.a().toString();
                logSB.append("\n").append(url);

                if ("GET".equals(method)) {
                    DebugLog.logDebug(tag, logSB.toString());
                }

                if (allowBody && hasRequestBody) {
                    if (isPlaintext(requestBody.a())) {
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

    private void logRequestBody(StringBuffer logSB, aa request) {

        try {
            aa copy = request.e().a();
            c_2 buffer = new c_2();
            copy.d().a(buffer);
            Charset charset = UTF8;
            v contentType = copy.d().a();

            if (contentType != null) {
                charset = contentType.a(UTF8);
            }

            logSB.append("?").append(buffer.a(charset));

            DebugLog.logDebug(tag, logSB.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After consume response stream(body), it generates a new stream(body)
     * copied from stream of chain.proceed(request)
     */

    private ac logResponse(ac response, long durationMs) {
        ac newResponse = response.i().a();
        ad responseBody = newResponse.h();

        try {
            boolean allowBody = this.level == LogLevel.BODY;
            boolean allowHeaders = allowBody || this.level == LogLevel.HEADERS;
            StringBuffer logSB = new StringBuffer("响应:");

            logSB.append(newResponse.a().a())
                    .append("\n")
                    .append(newResponse.c()).append(' ').append(newResponse.e()).append(' ')
                    .append("耗时:").append(durationMs).append("ms");

            if (allowHeaders) {
                s headers = newResponse.g();

                for (int i = 0, count = headers.a(); i < count; i++) {
                    String name = headers.a(i);
                    logSB.append("\n").append(name).append(": ").append(headers.b(i));
                }

                if (allowBody && c.a.c.e_2.d(newResponse)) {
                    if (isPlaintext(responseBody.a())) {
                        String bodyStr = responseBody.e();
                        // forward response stream with new body
                        responseBody = ad.a(responseBody.a(), bodyStr);
                        response = response.i().a(responseBody).a();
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

    private static boolean isPlaintext(v mediaType) {
        if (mediaType == null) { return false; }
        if (mediaType.a() != null && mediaType.a().equals("text")) {
            return true;
        }
        String subtype = mediaType.b();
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
        this.level = level;
    }

}
