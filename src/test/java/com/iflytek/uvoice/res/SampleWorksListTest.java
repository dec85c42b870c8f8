package com.iflytek.uvoice.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.iflytek.domain.bean.Works;
import com.iflytek.stubserver.AppCalls;
import com.iflytek.stubserver.TestServer;
import com.iflytek.uvoice.http.request.WorksListRequest;
import com.iflytek.uvoice.http.result.WorksRequestResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The sample works lists the home tab and a tag's works page (TagWorksListPage) ask for, through
 * the app's WorksListRequest: a tag's list pages by 20, the speaker type narrows it, an unused tag
 * answers an empty list.
 */
@RunWith(RobolectricTestRunner.class)
public class SampleWorksListTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
    }

    @Test
    public void tagListPagesByTwentyAndSpeakerTypeNarrowsIt() throws Exception {
        WorksRequestResult first = AppCalls.run(cb -> new WorksListRequest("1", "Popular", 0, 20, cb));
        assertEquals(20, first.worksSize());
        assertTrue(first.hasMore());
        WorksRequestResult second = AppCalls.run(cb -> new WorksListRequest("1", "Popular", 1, 20, cb));
        assertEquals(2, second.worksSize());
        for (Works w : first.works) {
            assertEquals("1", w.speaker_type);
        }
        WorksRequestResult real = AppCalls.run(cb -> new WorksListRequest("2", "", 0, 5, cb));
        assertEquals(5, real.worksSize());
        assertEquals("2", real.works.get(0).speaker_type);
    }

    @Test
    public void unusedTagAnswersAnEmptyList() throws Exception {
        WorksRequestResult none = AppCalls.run(cb -> new WorksListRequest("1", "New", 0, 20, cb));
        assertTrue(none.requestSuccess());
        assertTrue(none.isEmpty());
        assertFalse(none.hasMore());
    }
}
