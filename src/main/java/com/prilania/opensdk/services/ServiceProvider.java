package com.prilania.opensdk.services;

import android.content.Context;

/**
 * name is the simple class name of the requested service interface.
 */
interface ServiceProvider {
    /**
     * 获取服务
     *
     * @param ctx  上下文
     * @param name 名字
     * @return 所需要服务，需要自行强转
     */
    Object get(Context ctx, String name);
}
