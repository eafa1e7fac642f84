/*
 * Writes the version document that the update server stand-in (UpdateServer) publishes, from the files put in its
 * folder, with their real lengths and MD5s: {"status":0,"messageLen":n,"message":base64 of
 * {"version":"1","data":{"app":[..],"device":[..]}}}.
 */
package com.ixberel.stub.update;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

/**
 * Each app or device call reads the named file's current length and MD5 (32 lowercase hex digits,
 * zero-padded) from the served folder and appends an entry, so the files must be in place before
 * those calls; write then wraps all entries gathered so far.
 */
public class VersionDocument {
    public static final String NAME = "ixberelDX.json";
    private final UpdateServer server;
    private final JsonArray app = new JsonArray();
    private final JsonArray device = new JsonArray();

    public VersionDocument(UpdateServer server) {
        this.server = server;
    }

    public VersionDocument app(String file, int code, String version, String message) throws IOException {
        JsonObject entry = new JsonObject();
        entry.addProperty("AppName", "ixberelDX");
        entry.addProperty("AppVersion", version);
        entry.addProperty("AppCode", code);
        entry.addProperty("AppVerify", md5(server.file(file)));
        entry.addProperty("AppFileLength", server.file(file).length());
        entry.addProperty("AppFilePath", server.url(file));
        entry.addProperty("AppUpdataMsg", message);
        app.add(entry);
        return this;
    }

    public VersionDocument device(String name, String version, String file, String message) throws IOException {
        JsonObject entry = new JsonObject();
        entry.addProperty("DeviceName", name);
        entry.addProperty("DeviceVersion", version);
        entry.addProperty("SetupFileLength", server.file(file).length());
        entry.addProperty("SetupFileVerify", md5(server.file(file)));
        entry.addProperty("SetupFilePath", server.url(file));
        entry.addProperty("UpdataMsg", message);
        device.add(entry);
        return this;
    }

    /** Writes the document into the served folder, under the name NetPath points at. */
    public void write() throws IOException {
        JsonObject data = new JsonObject();
        data.add("app", app);
        data.add("device", device);
        JsonObject inner = new JsonObject();
        inner.addProperty("version", "1");
        inner.add("data", data);
        String message = Base64.getEncoder().encodeToString(inner.toString().getBytes(StandardCharsets.UTF_8));
        JsonObject wrapper = new JsonObject();
        wrapper.addProperty("status", 0);
        wrapper.addProperty("messageLen", message.length());
        wrapper.addProperty("message", message);
        Files.write(server.file(NAME).toPath(), wrapper.toString().getBytes(StandardCharsets.UTF_8));
    }

    public static String md5(File file) throws IOException {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
