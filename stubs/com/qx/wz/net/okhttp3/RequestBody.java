// Stands in for the SDK's shaded OkHttp: hands on to okhttp3 (com.squareup.okhttp3:okhttp).
package com.qx.wz.net.okhttp3;

public final class RequestBody {

    final okhttp3.RequestBody real;

    RequestBody(okhttp3.RequestBody real) {
        this.real = real;
    }

    public static RequestBody create(MediaType contentType, String content) {
        return new RequestBody(okhttp3.RequestBody.create(contentType == null ? null : contentType.real, content));
    }

    /** A form body (application/x-www-form-urlencoded) of the given fields. */
    public static RequestBody form(java.util.Map<String, String> fields) {
        okhttp3.FormBody.Builder b = new okhttp3.FormBody.Builder();
        if (fields != null) {
            for (java.util.Map.Entry<String, String> e : fields.entrySet()) {
                // A null value is sent as an empty field here, where OkHttp's FormBody.Builder
                // throws on null; a null map gives an empty form.
                b.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
            }
        }
        return new RequestBody(b.build());
    }
}
