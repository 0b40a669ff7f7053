/*
 * Keeps a bounded, synchronized list of reusable objects. get takes the oldest pooled object, or
 * builds a new one by reflection from the class passed in when the list is empty. release puts an
 * object back and evicts the oldest when the pool is full. The constructor also looks for a
 * concrete type argument in the generic superclass chain; for a direct ObjectPool instance the
 * superclass is Object, not a parameterized type, so mClass stays null.
 */
package com.qx.wz.cloudlog.common;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

// 缓存池
public class ObjectPool<T> {

    // 缓存池默认大小
    private static final int FIX = 20;

    // 记录缓存对象的Class对象
    private Class<T> mClass;
    // 缓存池最大缓存对象个数
    private int      mSize;
    // 保存缓存对象的列表
    private List<T>  mPoolList;

    public ObjectPool() {
        this(FIX);
    }

    public ObjectPool(int size) {

        // A size of 0 or below falls back to the default of 20.
        if (size <= 0) {
            this.mSize = FIX;
        } else {
            this.mSize = size;
        }

        mPoolList = Collections.synchronizedList(new LinkedList<T>());

        Class clazz = this.getClass();

        for (; clazz != Object.class; clazz = clazz.getSuperclass()) {
            Type type = clazz.getGenericSuperclass();
            if (!(type instanceof ParameterizedType))
                continue;
            Type[] types = ((ParameterizedType) type).getActualTypeArguments();
            if (types[0] instanceof Class) {
                this.mClass = (Class) types[0];
                return;
            }
        }
    }

    public T get(Class<T> t) {
        T intance = null;
        if (0 == mPoolList.size()) {
            // 如果没有可以缓存对象，直接创建一个对象返回
            try {
                intance = getIntance(t);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        } else {
            // 缓存池中还有可用的对象，移除第一个对象
            intance = mPoolList.remove(0);
        }
        return intance;
    }

    private T getIntance(Class<T> t) throws IllegalAccessException, InstantiationException {
        // Needs an accessible no-argument constructor; get wraps any failure in a
        // RuntimeException.
        return t.newInstance();
    }

    // 释放对象，将对象保存到缓存池队列中
    public void release(T obj) {
        if (null == obj)
            return;

        // 缓存池已满，将第一个对象移除
        if (mPoolList.size() >= mSize) {
            // With mSize 20 and 20 objects pooled, releasing one more removes index 0 first, so
            // the list never grows past 20.
            mPoolList.remove(0);
        }

        // 将这个对象加入到缓存池中
        mPoolList.add(obj);

    }

    List<T> getPoolList() {
        return mPoolList;
    }

}
