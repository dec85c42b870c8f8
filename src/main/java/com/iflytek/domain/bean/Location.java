/*
 * Home page section tied to a channel (Prog), holding whichever content lists that section shows.
 * getType takes its type from the channel's homepage program type, or -1 when there is no channel.
 * valid uses that type to choose the list that must be non-empty, and any other type counts as
 * invalid. containAllCategory checks whether any category carries Category.MORE_ID.
 */
package com.iflytek.domain.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class Location implements Serializable {
    public int location_id; /**< 位置Id。 */
    public String location_name; /**< 位置名称。 */
    public int area_id; /**< 展示区域。 */
    public int display_type; /**<展示类型。 */
    public Prog prog; /**< 关联频道信息。 */
    public ArrayList<Category> mCategorys;
    public ArrayList<Speaker> mSpeakers; /**< 主播列表。 */
    public ArrayList<Works> mWorks; /**< 作品列表。 */
    public ArrayList<VideoTemplate> mVideos;
    public ArrayList<Banner> mBanners; /**< Banner列表。 */

    public int getType(){
        if(prog != null){
            return prog.getHomepageProgType();
        }
        return -1;
    }

    public boolean valid(){
        int type = getType();
        boolean valid = true;
        switch (type){
            case 1:
            case 2:
                // Types 1 and 2 both need at least one work. For example, type 2 with an empty
                // mWorks is invalid.
                valid = mWorks != null && mWorks.size() > 0;
                break;
            case 17:
                valid = mVideos != null && mVideos.size() > 0;
                break;
            case 49:
                valid = mBanners != null && mBanners.size() > 0;
                break;
            case 65:
               valid = mSpeakers != null && mSpeakers.size() > 0;
                break;
            case 81:
                valid = mCategorys != null && mCategorys.size() > 0;
                break;
            default:
                // This also covers -1, so a location without a prog is never valid.
                valid = false;
                break;
        }
        return valid;
    }


    public boolean containAllCategory(){
        if(mCategorys != null && !mCategorys.isEmpty()){
            for(Category c : mCategorys){
                // Comparing the constant against the field keeps a null category_id from throwing.
                if(Category.MORE_ID.equals(c.category_id)){
                    return true;
                }
            }
        }
        return false;
    }
}
