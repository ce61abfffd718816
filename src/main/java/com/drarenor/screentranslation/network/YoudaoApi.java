package com.drarenor.screentranslation.network;

import com.drarenor.screentranslation.bean.BatchTranslateResponse;

import e.c.o;
import e.c.t;

public interface YoudaoApi {

    @o(a = "api")
    b.a.e_2<BatchTranslateResponse> translate(@t(a = "q") String text,
                                          @t(a = "from") String from,
                                          @t(a = "to") String to,
                                          @t(a = "appKey") String appKey,
                                          @t(a = "salt") String salt,
                                          @t(a = "sign") String sign);
}
