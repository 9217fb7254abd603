/*
 * Checks CustomRequestBody's progress rule: reported percentages rise strictly and end at 100, and
 * an empty file reports just 100. percentages writes a file of zeros, sends it into an okio Buffer
 * and checks every byte arrived.
 */
package com.TalviMex.android.tcyclassrooms;

import static org.junit.Assert.*;

import com.TalviMex.android.tcyclassrooms.utils.CustomRequestBody;

import java.io.*;
import java.nio.file.Files;
import java.util.*;

import okio.Buffer;

import org.junit.Test;

public class RulesTest {
    static List<Integer> percentages(int bytes) throws IOException {
        File file = File.createTempFile("body", ".bin");
        Files.write(file.toPath(), new byte[bytes]);
        List<Integer> reported = new ArrayList<>();
        Buffer sent = new Buffer();
        new CustomRequestBody(file, "image/jpg", reported::add).writeTo(sent);
        assertEquals(bytes, sent.size());
        return reported;
    }

    @Test
    public void percentagesSentRiseTo100() throws IOException {
        List<Integer> reported = percentages(10000);
        for (int i = 1; i < reported.size(); i++)
            assertTrue(reported.get(i) > reported.get(i - 1));
        assertEquals(100, (int) reported.get(reported.size() - 1));
        // A zero-byte body still reports 100, once.
        assertEquals(List.of(100), percentages(0));
    }
}
