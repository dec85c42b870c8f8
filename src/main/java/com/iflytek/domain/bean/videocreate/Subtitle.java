/*
 * Parses one subtitle line that may hold a "${id:default}" placeholder. It records the prefix up
 * to the first ']' as the frame, the placeholder text, its id, and the line with the placeholder
 * replaced by its default. getLine() prefers a set replacement text, then that default version,
 * then the raw line.
 */
package com.iflytek.domain.bean.videocreate;

import com.iflytek.common.util.StringUtils;

import java.io.Serializable;

public class Subtitle implements Serializable{
    public String original;
    public String frame="";
    public String targetStr;
    public String replaceStr;
    public String trimRStr;
    public String id;

    public Subtitle(String tam){
        if(StringUtils.isNotEmpty(tam)){
            this.original = tam;
            if(tam.contains("${")){
                int start = tam.indexOf("$");
                // With no ']' indexOf returns -1, so frame becomes the empty string.
                this.frame =  tam.substring(0,tam.indexOf("]")+1);
                int end = tam.lastIndexOf("}");
                if(start >= 0 && start < tam.length() && end>=0 && end < tam.length()){
                    this.replaceStr = tam.substring(start,end+1);
                    int pos = tam.indexOf(":", start);
                    if(pos>start+2){
                        this.id = tam.substring(start+2,pos);
                    }
                    // Example: "[0:01]${t1:Hi}" gives frame "[0:01]", replaceStr "${t1:Hi}", id
                    // "t1" and trimRStr "[0:01]Hi".
                    trimRStr = this.original.replace(replaceStr,this.original.substring(pos+1,end));
                }
            }
        }
    }

    public String getLine(){
        // The replacement text is prefixed with the frame so the line keeps its leading bracket
        // part.
        if(StringUtils.isNotEmpty(targetStr)){
            return frame+targetStr;
        }
        else if(StringUtils.isNotEmpty(trimRStr)){
            return trimRStr;
        }
        else{
            return  original;
        }
    }
}
