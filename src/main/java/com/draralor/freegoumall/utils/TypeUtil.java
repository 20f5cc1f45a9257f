package com.draralor.freegoumall.utils;

/**
 * @ClassName: TypeUtil
 * @Description: 列表条目类型标记接口（RecyclerViewAdapter实现，条目类型码写在适配器中）
 */
public interface TypeUtil {
}
