/*
 * Turns a server Result into typed values and guards required arguments. Each getter reads only
 * result.getData(), converts it to its string form and parses that as JSON into the requested
 * shape. When data is null a getter returns null rather than an empty object or list.
 * validateParams turns a null argument into a WzException with the MISSING_PARAM code.
 */
package com.qx.wz.pop.util;

import com.qx.wz.exception.WzException;
import com.qx.wz.external.fastjson.JSON;
import com.qx.wz.external.fastjson.JSONArray;
import com.qx.wz.pop.common.ServerErrorCode;
import com.qx.wz.pop.rpc.dto.Entity;
import com.qx.wz.pop.rpc.dto.EntityPoint;
import com.qx.wz.pop.rpc.dto.GLocationConfig;
import com.qx.wz.pop.rpc.result.Result;

import java.util.List;
import java.util.Map;

/**
 * @Title: ApiCommonUtils.java
 * @Package com.qx.wz.pop.util
 * @Description: 公共方法工具类
 */
public class ApiCommonUtils {

    /**
     *@Title: validateParams
     *@Description: 公参判断
     *@Return: void
     */
    public static void validateParams(Object object, String paramName) throws
            WzException {
        // Only null is rejected, so an empty string or empty collection passes. The message names
        // the argument: paramName "appKey" gives "appKey can't be null."
        if (object == null) {
            throw new WzException(ServerErrorCode.MISSING_PARAM.getCode(), paramName + " can't be null.");
        }
    }


    /**
     *@Title: getEnityFromResult
     *@Description: 获取单独实体方法
     *@Return: com.qx.wz.pop.rpc.dto.Entity
     */
    public static Entity getEnityFromResult(Result result) {
        Entity entity = null;
        // result itself must not be null. Only its data is checked, and null data makes the method
        // return null.
        if (result.getData() != null) {
            // Parsing works on the data's toString output, so that output must be JSON object
            // text.
            entity = JSON.parseObject(result.getData().toString(),
                    Entity.class);
        }
        return entity;
    }

    /**
     *@Title: getEntitiesFromResult
     *@Description: 获取实体集方法
     *@Return: java.util.List<com.qx.wz.pop.rpc.dto.Entity>
     */
    public static List<Entity> getEntitiesFromResult(Result result) {
        List<Entity> entities = null;
        if (result.getData() != null) {
            // Expects JSON array text. A data of "[]" yields an empty list, while null data yields
            // null.
            entities = JSONArray.parseArray(result.getData().toString(),
                    Entity.class);
        }
        return entities;
    }

    /**
     *@Title: getEntityPointsFromResult
     *@Description: 获取追点消息集合
     *@Return: java.util.List<com.qx.wz.pop.rpc.dto.EntityPoint>
     */
    public static List<EntityPoint> getEntityPointsFromResult(
            Result result) {
        List<EntityPoint> entityPoints = null;
        if (result.getData() != null) {
            entityPoints = JSONArray.parseArray(result.getData().toString(), EntityPoint.class);
        }
        return entityPoints;
    }

    /**
     *@Title: getAttributesFromResult
     *@Description: 获取实体属性Map
     *@Return: java.util.Map<java.lang.String,java.lang.Object>
     */
    public static Map<String, Object> getAttributesFromResult(Result result) {
        Map<String, Object> attributes = null;
        if (result.getData() != null) {
            // Parsed into a raw Map and returned as Map<String, Object>. Keys and values are
            // whatever the parser produced.
            attributes = JSON.parseObject(result.getData().toString(), Map.class);
        }
        return attributes;
    }

    /**
     *@Title: getConfigFromResult
     *@Description: 获取配置消息
     *@Return: com.qx.wz.pop.rpc.dto.GLocationConfig
     */
    public static GLocationConfig getConfigFromResult(Result result) {
        GLocationConfig gLocationConfig = null;
        if (result.getData() != null) {
            gLocationConfig = JSON.parseObject(result.getData().toString(), GLocationConfig.class);
        }
        return gLocationConfig;
    }

    /**
     *@Title: getIdFromResult
     *@Description: 获取id
     *@Return: java.lang.Long
     */
    public static Long getIdFromResult(Result result) {
        Long id = null;
        if (result.getData() != null) {
            // Data must be a JSON object with an id entry, and that entry's string form is parsed
            // as a long. For example {"id": 42} gives 42, while a non-numeric id makes
            // Long.parseLong throw NumberFormatException.
            Map m = JSON.parseObject(result.getData().toString(), Map.class);
            id = Long.parseLong(m.get("id").toString());
        }
        return id;
    }


}
