package com.iflytek.domain.bean;

import java.io.Serializable;

/**
 * 作品文本的一段
 */
public class WorksTextPortion implements Serializable {
}
