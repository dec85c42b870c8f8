package com.iflytek.domain.bean;

import java.io.Serializable;

/**
 * 推荐充值奖励
 */
public class RechargeRecommend implements Serializable {
    /** The rewarded friend, who entered this user's recommend code. */
    public String nickname;
}
