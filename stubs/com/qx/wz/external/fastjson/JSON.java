// Stands in for the SDK's shaded fastjson: hands on to com.alibaba.fastjson.
package com.qx.wz.external.fastjson;

public abstract class JSON extends com.alibaba.fastjson.JSON {
}
