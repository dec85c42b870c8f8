/*
 * Holds the VIP end time as the string end_at, which its getter returns unchanged.
 */
package com.iflytek.domain.bean;

import java.io.Serializable;

/**
 * VIP信息
 */
public class VipUser implements Serializable {
    public String end_at;

    public String getEnd_at() {
        return end_at;
    }
}
