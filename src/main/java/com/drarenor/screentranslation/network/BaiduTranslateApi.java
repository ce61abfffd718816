package com.drarenor.screentranslation.network;

import com.drarenor.screentranslation.bean.TranslateResponse;

import e.c.o;
import e.c.t;

public interface BaiduTranslateApi {

    @o(a = "translate")
    b.a.e_2<TranslateResponse> translate(@t(a = "q") String text,
                                     @t(a = "from") String from,
                                     @t(a = "to") String to,
                                     @t(a = "appid") String appid,
                                     @t(a = "salt") String salt,
                                     @t(a = "sign") String md5);

}
