/*
 * Parses a paged video-works response into a VideoWorksListResult through the inherited parser,
 * which is given the result class to create.
 */
package com.iflytek.uvoice.http.parser.user;

import com.iflytek.domain.http.BaseResult;
import com.iflytek.domain.http.PagedResultParser;
import com.iflytek.uvoice.http.result.user.VideoWorksListResult;

import java.io.IOException;

public class VideoWorksListParser extends PagedResultParser {

	@Override
	public BaseResult parse(String content) throws IOException {
		
		VideoWorksListResult result = null;
		try {
			// If the result class cannot be created or accessed, an empty VideoWorksListResult is
			// returned in place of the exception, so callers still get a result object.
			result = (VideoWorksListResult) parser(content, VideoWorksListResult.class);
		} catch (IllegalAccessException e) {
			result = new VideoWorksListResult();
		} catch (InstantiationException e) {
			result = new VideoWorksListResult();
		}
		
		return result;
	}

}
