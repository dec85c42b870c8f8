/*
 * Pairs a favorited Works with the boolean mSelectDelete; it has no logic.
 */
package com.iflytek.domain.bean;

import java.io.Serializable;

/**
 * 收藏
 */
public class UserFavorites implements Serializable {
    public Works works;
    public boolean mSelectDelete;
}
