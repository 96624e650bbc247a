package com.yanzhenjie.nohttp;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Stand-in for NoHttp's Headers (NoHttp is not served): the response headers, name to values.
 */
public class Headers extends LinkedHashMap<String, List<String>> {
}
