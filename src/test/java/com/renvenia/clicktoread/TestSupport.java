package com.renvenia.clicktoread;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import apiserver.ApiServer;

/**
 * What the tests share: the server stand-in on 127.0.0.1 (started once, with the app's server
 * setting pointed at it), a page image to photograph, and waiting for the main thread.
 */
public class TestSupport {
    private static ApiServer server;

    public static synchronized String serverUrl() throws IOException {
        String url = System.getProperty("clicktoread.api.url");
        if (url == null) {
            server = ApiServer.start(0);
            url = server.baseUrl();
            System.setProperty("clicktoread.api.url", url);
        }
        return url;
    }

    /**
     * A white page with the given number of black text lines, 400 px wide.
     */
    public static File pageImage(File file, int lines) throws IOException {
        BufferedImage image = new BufferedImage(400, 60 + lines * 60, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(Color.BLACK);
        for (int i = 0; i < lines; i++) {
            g.fillRect(40, 40 + i * 60, 300, 20);
        }
        g.dispose();
        file.getParentFile().mkdirs();
        ImageIO.write(image, "png", file);
        return file;
    }

    /**
     * Runs the main looper until the condition holds (a server reply arrives on it), 10 s at most.
     */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out");
    }

    /**
     * Has the stand-in recognise a page, as the app's upload does; returns the result's "Data".
     */
    public static String recognise(File page) throws IOException {
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("imgfile", page.getName(), RequestBody.create(MediaType.parse("image/png"), page)).build();
        try (Response response = new OkHttpClient().newCall(new Request.Builder()
                .url(serverUrl() + "/ZhiDianYingYu/ClickToRead.json").post(body).build()).execute()) {
            return new com.google.gson.JsonParser().parse(response.body().string()).getAsJsonObject().get("Data").toString();
        }
    }
}
