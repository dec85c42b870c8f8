/*
 * Holds one pickable image with its media id, name and file paths; once isCroped is set, the path
 * shown switches to the crop output.
 */
package com.iflytek.commonbizhelper.photosel;

import com.iflytek.common.system.StorageDirs;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

/**
 * @ClassName: Photo
 */
public class Photo implements Serializable
{
    public int    id;
    public String title;
    public String originalPath;
    public String destCropPath;
    public boolean isCroped;
    public boolean selected;

    public String getShowPath()
    {
        return isCroped ? destCropPath : originalPath;
    }
    
    public void initDestCropPath() {
        File f = StorageDirs.getInstance().newCropImageFile();
        
        if(!f.exists()) {
            // A failed create is only printed; destCropPath is still set to the file's absolute
            // path.
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        
        destCropPath = f.getAbsolutePath();
    }
}
