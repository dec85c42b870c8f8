/*
 * Fills a User_bind_recommenderResult from the response text via the inherited parser call;
 * reflection errors are replaced by a new User_bind_recommenderResult, so only IOException can
 * leave this method.
 */
package com.iflytek.uvoice.http.parser.user;

import com.iflytek.domain.http.BaseResult;
import com.iflytek.domain.http.BaseResultParser;
import com.iflytek.uvoice.http.result.user.User_bind_recommenderResult;

import java.io.IOException;

public class UserBindRecommenderParser extends BaseResultParser {

    @Override
    public BaseResult parse(String content) throws IOException {
        try {
            return parser(content, User_bind_recommenderResult.class);
        } catch (IllegalAccessException e) {
            return new User_bind_recommenderResult();
        } catch (InstantiationException e) {
            return new User_bind_recommenderResult();
        }
    }
}
