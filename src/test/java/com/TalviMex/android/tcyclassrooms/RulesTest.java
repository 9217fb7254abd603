package com.TalviMex.android.tcyclassrooms;

import static com.TalviMex.android.tcyclassrooms.AppHost.*;
import static org.junit.Assert.*;

import android.graphics.BitmapFactory;

import com.TalviMex.android.tcyclassrooms.utils.*;

import java.io.*;
import java.nio.file.Files;
import java.util.*;

import okio.Buffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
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
        assertEquals(List.of(100), percentages(0));
    }

    @Test
    public void compressedImagesAreJpegsNoLongerThan1280Px() throws IOException {
        CompressImageUtil.context = app();
        String compressed = CompressImageUtil.compressImage(sheet("1", 2000, 1500).getImage_url());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(compressed, bounds);
        assertEquals(List.of(1280, 960), List.of(bounds.outWidth, bounds.outHeight));
        assertEquals((byte) 0xd8, Files.readAllBytes(new File(compressed).toPath())[1]); // JPEG's start of image
    }

    @Test
    public void tokenFallsBackToTheSavedOneAndNoAnswerIsNoSuccess() {
        login("Asha", "saved-token");
        assertEquals("saved-token", CommonUtilities.getToken(app(), null));
        assertEquals("saved-token", CommonUtilities.getToken(app(), ""));
        assertFalse(CommonUtilities.checkSuccess("")); // what CallAddr hands on when the request failed
    }
}
