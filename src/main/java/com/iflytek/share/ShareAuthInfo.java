/*
 * Holds third-party account data that ShareManager fills after a Sina Weibo or QQ profile lookup
 * and then passes to ShareCallback.onSuccess. Each field is written through its own setter with no
 * validation, so any of them may be null.
 */
package com.iflytek.share;

/**
 * 分享认证信息
 */
public class ShareAuthInfo {
  /**
   * 第三方用户id
   */
  private String userId;

  private String accessToken;

  private String refreshToken;

  /**
   * 第三方用户头像路径（缩略）
   */
  private String avatarUrl;

  /**
   * 第三方用户头像路径（原图）
   */
  private String largeAvatarUrl;

  private String nickname;

  public void setUserId(String userId) {
    this.userId = userId;
  }

  public void setAccessToken(String accessToken) {
    this.accessToken = accessToken;
  }

  public void setRefreshToken(String refreshToken) {
    this.refreshToken = refreshToken;
  }

  public void setAvatarUrl(String avatarUrl) {
    this.avatarUrl = avatarUrl;
  }

  public void setLargeAvatarUrl(String largeAvatarUrl) {
    this.largeAvatarUrl = largeAvatarUrl;
  }

  public void setNickname(String nickname) {
    this.nickname = nickname;
  }
}
