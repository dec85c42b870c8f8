/*
 * Holds a location list that starts empty. get returns the item at any position within
 * 0..locationSize-1, and null otherwise, including when the list was set to null.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.bean.Location;
import com.iflytek.domain.http.BaseResult;

import java.util.ArrayList;

/**
 * 获取地点列表
 *
 */
public class LocationQryResult extends BaseResult {
    public ArrayList<Location> locations=new ArrayList<>();

    public int locationSize() {
        return locations != null ? locations.size() : 0;
    }

    public Location get(int position){
        if(position >= 0 && position < locationSize()){
            return locations.get(position);
        }
        return null;
    }

}
