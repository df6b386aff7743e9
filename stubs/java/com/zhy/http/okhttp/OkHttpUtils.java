// Small working replacement for the outside library okhttputils (com.zhy.http.okhttp), file download only, over okhttp3.
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.builder.GetBuilder;

public class OkHttpUtils {

    public static GetBuilder get() {
        return new GetBuilder();
    }
}
