/*
 * Builds a URL query string from a map, encoding each key and value as UTF-8 with URLEncoder;
 * Callback is a one-method hook that takes a single string result.
 */
package abcdefg.abcdefg.abcdefg.abcdefg;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class UrlUtils {
    public static final String TAG = "UrlUtils";

    public interface Callback {
        void onResult(String result);
    }

    /**
     * 拼接请求参数，如 "?k=v&k2=v2"；没有参数时返回 ""
     */
    public static String buildQuery(Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // The first pair gets "?" and each later pair gets "&". For example, {a=1, b=x y}
            // gives "?a=1&b=x+y", in the map's own iteration order.
            builder.append(builder.length() == 0 ? "?" : "&");
            builder.append(encode(entry.getKey())).append("=").append(encode(entry.getValue()));
        }
        return builder.toString();
    }

    /**
     * A null key or value becomes "", so a null value yields "k=". If the encoding is unsupported,
     * the raw text is returned unencoded.
     */
    private static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
