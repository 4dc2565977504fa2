/*
 * Success response that adds a Result of type S to the inherited Code; each entity's Res subclass
 * fixes S.
 */
package com.talvovio.android.network.base;

/**
 * 请求成功实体类
 *
 * @param <S> 泛型
 */

public class ResSuccess<S> extends ResBase {
    public S Result;

    @Override
    public String toString() {
        return "ResSuccess [Result=" + Result + ", Code=" + Code + "]";
    }

    public enum ResYN {
        Y, N, E, A;
    }

}//	class end
