/*
 * Feeds `HttpDataManager.getVersion` server documents and checks the answer. Each document is a
 * JSON wrapper with a status, a messageLen and a base64 message holding the version JSON. The
 * answer is 0 on success, or else the string resource handed to `fail`. `answer()` collects the
 * callback's result on a blocking queue, so each check waits up to five seconds. `document()`
 * builds a well-formed wrapper around plain JSON.
 */
package com.ixberel.utils;

import com.ixberel.base.R;
import com.ixberel.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HttpDataManagerTest {
    @Test
    public void badDocumentsFailWithTheirMessage() throws Exception {
        // "e30=" is the base64 of {}
        assertEquals(R.string.http_exception, answer("{\"status\":1,\"messageLen\":4,\"message\":\"e30=\"}"));
        // Status is 0 here, but messageLen says 5 while the message has 4 characters; this gives
        // the same resource as a nonzero status.
        assertEquals(R.string.http_exception, answer("{\"status\":0,\"messageLen\":5,\"message\":\"e30=\"}"));
        // The length matches, but '@' is not a base64 character.
        assertEquals(R.string.web_fail, answer("{\"status\":0,\"messageLen\":4,\"message\":\"e3@=\"}"));
        // A well-formed wrapper whose JSON has no "data" field still fails.
        assertEquals(R.string.web_fail, answer(document("{\"version\":\"1\"}")));
    }

    @Test
    public void aDeviceWithoutAVersionStillSucceeds() throws Exception {
        assertEquals(0, answer(document("{\"version\":\"1\",\"data\":{\"app\":[{\"AppName\":\"ixberelDX\",\"AppCode\":1}],"
                + "\"device\":[{\"DeviceName\":\"IWT-AGS58\"}]}}")));
    }

    /** The server's wrapper around the version JSON. */
    private static String document(String json) {
        String message = Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
        return "{\"status\":0,\"messageLen\":" + message.length() + ",\"message\":\"" + message + "\"}";
    }

    private static int answer(String document) throws InterruptedException {
        final BlockingQueue<Integer> answers = new LinkedBlockingQueue<>();
        HttpDataManager.getInstance().getVersion(Host.app(), document, new HttpDataManager.HttpManagerCall() {
            @Override
            public void success() {
                answers.add(0);
            }

            @Override
            public void fail(int resId) {
                answers.add(resId);
            }
        });
        Integer answer = answers.poll(5, TimeUnit.SECONDS);
        // -1 means no callback came within five seconds.
        return answer == null ? -1 : answer;
    }
}
