package com.lorsalin.base.lchttp.cache;

/**
 * 请求的缓存策略
 */
public enum Level {
    /**
     * 不读缓存, 也不写缓存
     */
    NO_LOAD_NO_CACHE,
    /**
     * 不读缓存, 请求结果写入缓存
     */
    NO_LOAD_CACHE,
    /**
     * 先读缓存, 再请求网络并写入缓存
     */
    LOAD_CACHE,
    /**
     * 只读缓存
     */
    ONLY_CACHE
}
