package com.qualetor.facup;

import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

/** Reads the stand-in server of stubs/server, which the tests' runs talk to. */
public class StandIn {

    public static String get(String path) throws Exception {
        try (InputStream in = new URL("http://127.0.0.1:8080/" + path).openStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** The points the stand-in holds for the user: quizzes add to them across runs. */
    public static int points(String uid) throws Exception {
        return JsonParser.parseString(get("member/profile?uid=" + uid)).getAsJsonObject()
                .getAsJsonObject("data").get("points").getAsInt();
    }
}
