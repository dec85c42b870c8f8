/*
 * Holds a page of Works plus the server's total count, and lets pages be merged for paged loading.
 * ResponseParser fills it from the response text, falling back to an empty instance on either
 * reflection exception.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.bean.Works;
import java.util.ArrayList;
import com.iflytek.domain.http.BaseResult;
import com.iflytek.domain.http.BaseResultParser;

import java.io.IOException;

public class WorksRequestResult extends BaseResult {
    public ArrayList<Works> works;
    public int total_count;

    public int worksSize() {
        return works != null ? works.size() : 0;
    }

    /**
     * Appends another page; a null page is ignored and the list is created on first use.
     */
    public void addWorksList(ArrayList<Works> list) {
        if (list == null) {
            return;
        }
        if (works == null) {
            works = new ArrayList<Works>();
        }
        works.addAll(list);
    }

    public boolean isEmpty() {
        return worksSize() == 0;
    }

    /**
     * True while fewer works are held than total_count, e.g. 20 of 45 gives true; with total_count
     * at 0 it is always false.
     */
    public boolean hasMore() {
        return worksSize() < total_count;
    }

    public static class ResponseParser extends BaseResultParser {

        @Override
        public BaseResult parse(String content) throws IOException {
            try {
                return parser(content, WorksRequestResult.class);
            } catch (IllegalAccessException e) {
                return new WorksRequestResult();
            } catch (InstantiationException e) {
                return new WorksRequestResult();
            }
        }
    }
}
