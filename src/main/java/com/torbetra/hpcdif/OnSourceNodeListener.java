package com.torbetra.hpcdif;

import com.torbetra.model.CorsNode;

import java.util.List;

/**
 * 差分源查询监听接口
 */
public interface OnSourceNodeListener {
    /**
     * 差分源查询结果
     *
     * @param success       成功开失败
     * @param sourceNodes   差分源（节点）
     */
    void onSourceNodeResult(
            int success,
            List<CorsNode> sourceNodes);
}
