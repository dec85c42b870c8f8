/*
 * A serializable wrapper around a list of pending OfflineQryParm entries.
 */
package com.iflytek.uvoice.create;

import com.iflytek.domain.bean.OfflineQryParm;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 离线合成作品待查询参数的缓存（由 CacheForEverHelper 存取）
 */
public class OfflineWorkParmCache implements Serializable {
    /**
     * A fixed serialVersionUID lets stored copies deserialize after unrelated changes to the
     * class.
     */
    private static final long serialVersionUID = 1L;

    public ArrayList<OfflineQryParm> list = new ArrayList<OfflineQryParm>();
}
