/*
 * Stand-in for the reader API server (GalridexConstants.GALRIDEX_URL_ROOT), which can't be had
 * here. A small working replacement on 127.0.0.1, built on the JDK's HTTP server, for the paths
 * this part of the app posts to (under /readerapi/):
 *   users/emailVerify/sendEmail  makes a 5-digit code, "mails" it (see codeSentTo); 409 when the
 *                                email is another user's
 *   users/emailVerify/verifyCode 200 only for the code it sent to this session; the user's email
 *                                is then that email
 *   signup/mobile/sendotp        {"response":true,"otp":..} with an OTP it made (see otpSentTo), or
 *                                {"response":false,"message":..} for a number it can't take
 *   users/ID/profile             keeps userData for the session's own user
 *   fcm/token                    keeps the token
 *   users/library                keeps each addBook/addCourse/... item in the user's library
 *   GET files/NAME               a file of the folder it was given (images for notifications)
 * A request with a session id it does not hold, or none where a user is needed, gets
 * "Auth token do not match".
 */
package com.galridex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ReaderApiStub {

    private static final String AUTH_FAILED = "Auth token do not match";

    private final HttpServer mServer;
    private final File mFilesDir;
    private final SecureRandom mRandom = new SecureRandom();
    private final Map<String, String> mSessions = new HashMap<>();      // session id -> user id
    private final Map<String, String> mEmails = new HashMap<>();        // user id -> email
    private final Map<String, String[]> mPendingCodes = new HashMap<>(); // session id -> {email, code}
    private final Map<String, String> mOutbox = new HashMap<>();        // email -> last code sent
    private final Map<String, String> mOtps = new HashMap<>();          // phone -> last OTP sent
    private final Map<String, String> mProfiles = new HashMap<>();      // user id -> userData
    private final Map<String, List<String>> mLibraries = new HashMap<>(); // user id -> "label:id"
    private final List<String> mFcmTokens = new ArrayList<>();

    public ReaderApiStub(File filesDir) throws IOException {
        mFilesDir = filesDir;
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/readerapi/", this::handle);
    }

    public ReaderApiStub start() {
        mServer.start();
        return this;
    }

    public void stop() {
        mServer.stop(0);
    }

    /** The root that ApiClient is pointed at (the "galridex.url.root" property). */
    public String rootUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/readerapi/";
    }

    /** Signs a user in: registers the user (with an email, or null) and returns a new session id. */
    public synchronized String login(String userId, String email) {
        if (email != null) {
            mEmails.put(userId, email);
        }
        String sessionId = UUID.randomUUID().toString();
        mSessions.put(sessionId, userId);
        return sessionId;
    }

    /** The last code mailed to this address, or null: what the user reads in the inbox. */
    public synchronized String codeSentTo(String email) {
        return mOutbox.get(email);
    }

    /** The last OTP texted to this number, or null: what the user reads on the phone. */
    public synchronized String otpSentTo(String phone) {
        return mOtps.get(phone);
    }

    public synchronized String emailOf(String userId) {
        return mEmails.get(userId);
    }

    public synchronized String profileOf(String userId) {
        return mProfiles.get(userId);
    }

    public synchronized List<String> libraryOf(String userId) {
        return new ArrayList<>(mLibraries.getOrDefault(userId, new ArrayList<>()));
    }

    public synchronized List<String> fcmTokens() {
        return new ArrayList<>(mFcmTokens);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/readerapi/".length());
        if (exchange.getRequestMethod().equals("GET") && path.startsWith("files/")) {
            File file = new File(mFilesDir, path.substring("files/".length()));
            if (file.isFile() && file.getParentFile().equals(mFilesDir)) {
                send(exchange, 200, Files.readAllBytes(file.toPath()));
            } else {
                send(exchange, 404, "Not found");
            }
            return;
        }
        Map<String, String> params = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String sessionId = exchange.getRequestHeaders().getFirst("sessionId");
        String userId = sessionId == null ? null : mSessions.get(sessionId);
        if (sessionId != null && userId == null) {
            send(exchange, 200, AUTH_FAILED);
            return;
        }
        if (path.equals("signup/mobile/sendotp")) {
            String phone = params.getOrDefault("phone", "");
            if (!phone.matches("\\+\\d{8,15}")) {
                send(exchange, 200, "{\"response\":false,\"message\":\"Please enter a valid mobile number.\"}");
            } else {
                mOtps.put(phone, digits(6));
                send(exchange, 200, "{\"response\":true,\"otp\":\"" + mOtps.get(phone) + "\"}");
            }
            return;
        }
        if (path.equals("fcm/token")) {
            String token = params.get("token");
            if (token == null || token.isEmpty()) {
                send(exchange, 400, "{\"response\":false,\"message\":\"token is missing\"}");
            } else {
                mFcmTokens.add(token + "|" + params.get("platform") + "|" + userId);
                send(exchange, 200, "{\"response\":true}");
            }
            return;
        }
        if (userId == null) {
            send(exchange, 200, AUTH_FAILED);
            return;
        }
        if (path.equals("users/emailVerify/sendEmail")) {
            String email = params.getOrDefault("email", "");
            for (Map.Entry<String, String> entry : mEmails.entrySet()) {
                if (entry.getValue().equalsIgnoreCase(email) && !entry.getKey().equals(userId)) {
                    send(exchange, 409, "{\"response\":false,\"message\":\"Email already exists\"}");
                    return;
                }
            }
            String code = digits(5);
            mPendingCodes.put(sessionId, new String[]{email, code});
            mOutbox.put(email, code);
            send(exchange, 200, "{\"response\":true}");
        } else if (path.equals("users/emailVerify/verifyCode")) {
            String[] pending = mPendingCodes.get(sessionId);
            if (pending != null && pending[1].equals(params.get("code"))) {
                mPendingCodes.remove(sessionId);
                mEmails.put(userId, pending[0]);
                send(exchange, 200, "{\"response\":true}");
            } else {
                send(exchange, 400, "{\"response\":false,\"message\":\"Invalid code\"}");
            }
        } else if (path.matches("users/[^/]+/profile")) {
            if (!path.equals("users/" + userId + "/profile") || !params.containsKey("userData")) {
                send(exchange, 403, "{\"response\":false}");
            } else {
                mProfiles.put(userId, params.get("userData"));
                send(exchange, 200, params.get("userData"));
            }
        } else if (path.equals("users/library")) {
            List<String> library = mLibraries.computeIfAbsent(userId, k -> new ArrayList<>());
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getKey().startsWith("add") && !library.contains(entry.getKey() + ":" + entry.getValue())) {
                    library.add(entry.getKey() + ":" + entry.getValue());
                }
            }
            send(exchange, 200, "{\"response\":true}");
        } else {
            send(exchange, 404, "Not found");
        }
    }

    private String digits(int count) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < count; i++) {
            code.append(mRandom.nextInt(10));
        }
        return code.toString();
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        send(exchange, status, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
