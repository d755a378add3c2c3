package com.zenletix.videointerview.jobs;

import static com.zenletix.videointerview.AppDriver.*;
import static com.zenletix.videointerview.jobs.G3Interview.*;
import static org.junit.Assert.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenletix.videointerview.activity.MainActivity;
import com.zenletix.videointerview.util.DatabaseHelper;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UploadJobsTest {

    @Test
    public void job24UploadsVideosToS3AndSavesAnswersOnTheServer() throws Exception {
        MainActivity main = loginAsUser();
        // More than 5 MB in all, so the upload service compresses the second one; these bytes are
        // no video, so compression fails and the service uploads the original file.
        byte[] large = new byte[6 * 1024 * 1024];
        File[] videos = new File[2];
        takeNorthwindInterview(main, "common spoken answer".getBytes(), large, videos);
        runStartedServices();
        waitUntil("interview sent and removed from the device", () -> !new DatabaseHelper(app()).isInterviewAvailable("J100", 2));

        JsonArray common = backend().storedAnswers(USER, "INT-C1").getAsJsonArray("answers");
        assertArrayEquals("common spoken answer".getBytes(), Files.readAllBytes(s3Object(common.get(0).getAsJsonObject()).toPath()));
        assertEquals("I listen first.", common.get(1).getAsJsonObject().get("textAnswer").getAsString());
        JsonObject specific = backend().storedAnswers(USER, "INT-S100");
        assertEquals("Self-employed", specific.getAsJsonObject("applicationFieldsResponse").get("employCur").getAsString());
        JsonArray answers = specific.getAsJsonArray("answers");
        assertEquals(large.length, s3Object(answers.get(0).getAsJsonObject()).length());
        assertEquals("Sorry for the wrong bill.", answers.get(2).getAsJsonObject().get("textAnswer").getAsString());
        assertTrue(backend().applications(USER).contains("J100"));
        assertFalse(videos[0].exists());
    }

    private static File s3Object(JsonObject answer) {
        File file = new File(new File(backend().getS3Dir(), "videointerview-local"), answer.get("videoURL").getAsString());
        assertTrue("not in S3: " + file, file.isFile());
        return file;
    }
}
