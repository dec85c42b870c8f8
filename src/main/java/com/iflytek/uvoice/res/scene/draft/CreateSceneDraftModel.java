/*
 * Serializable holder for the user's drafts; a null or empty list hides the draft module.
 */
package com.iflytek.uvoice.res.scene.draft;

import com.iflytek.domain.bean.UserDrafts;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 场景选择页的草稿箱
 */
public class CreateSceneDraftModel implements Serializable {
    public ArrayList<UserDrafts> userDraftsList;
}
