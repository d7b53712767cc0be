/*
 * Stand-in for Amazon Cognito Identity and S3 (part of the backend stand-in, see Backend), which the
 * video app's tools.S3Utils reaches when its setting aws.host points here. Cognito speaks JSON over POST
 * with an X-Amz-Target header: GetId gives a new identity of the pool, GetCredentialsForIdentity hands
 * that identity generated temporary credentials. S3 is path-style: PUT /bucket/key stores the object
 * (plain or aws-chunked body) and answers its MD5 as ETag; GET serves it back (the public address that
 * S3Utils.getBucketUrl gives). Signatures are not checked; objects and identities live in memory for as
 * long as the stand-in runs.
 */
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class AwsApi {
    private static final String JSON = "application/x-amz-json-1.1";
    private static final String KEY_LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";

    /** Identity id to the pool it belongs to. */
    private final Map<String, String> identities = new HashMap<>();
    /** Objects by "bucket/key". */
    private final Map<String, S3Object> objects = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    private static final class S3Object {
        byte[] bytes;
        String contentType;
        String etag;
    }

    private AwsApi() {
    }

    /** Takes every path that no other route has: Cognito's calls by their header, S3's by /bucket/key. */
    static void register(Backend backend) {
        AwsApi api = new AwsApi();
        backend.route("/", r -> r.header("X-Amz-Target") != null ? api.cognito(r) : api.s3(r));
    }

    // ---- Cognito Identity

    private Backend.Response cognito(Backend.Request r) {
        String target = r.header("X-Amz-Target");
        JsonObject in = new JsonParser().parse(new String(r.body, StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject out = new JsonObject();
        // Only the part of X-Amz-Target after the dot is read, so any service prefix reaches these
        // operations, while Cognito itself takes them only under the AWSCognitoIdentityService
        // prefix.
        switch (target.substring(target.indexOf('.') + 1)) {
            case "GetId":
                String pool = in.has("IdentityPoolId") ? in.get("IdentityPoolId").getAsString() : "";
                // Any pool id of the right form gets an identity in this stub, unlike Cognito,
                // which answers ResourceNotFoundException for a pool that does not exist.
                if (!pool.matches("[\\w-]+:[0-9a-f-]+")) {
                    return cognitoError("InvalidParameterException", "1 validation error detected: Value '" + pool + "' at 'identityPoolId'");
                }
                String id = pool.substring(0, pool.indexOf(':')) + ":" + UUID.randomUUID();
                identities.put(id, pool);
                out.addProperty("IdentityId", id);
                break;
            case "GetCredentialsForIdentity":
                String identity = in.has("IdentityId") ? in.get("IdentityId").getAsString() : "";
                if (!identities.containsKey(identity)) {
                    return cognitoError("ResourceNotFoundException", "Identity '" + identity + "' not found.");
                }
                // Any Logins sent with the call are not read here, while Cognito checks them
                // before it hands out credentials for an authenticated identity.
                JsonObject credentials = new JsonObject();
                credentials.addProperty("AccessKeyId", "ASIA" + letters(16));
                credentials.addProperty("SecretKey", letters(40));
                credentials.addProperty("SessionToken", letters(120));
                credentials.addProperty("Expiration", System.currentTimeMillis() / 1000 + 3600);
                out.addProperty("IdentityId", identity);
                out.add("Credentials", credentials);
                break;
            default:
                return cognitoError("UnknownOperationException", target);
        }
        return Backend.Response.text(JSON, out.toString());
    }

    private static Backend.Response cognitoError(String type, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("__type", type);
        error.addProperty("message", message);
        Backend.Response response = Backend.Response.text(JSON, error.toString());
        response.status = 400;
        return response;
    }

    private String letters(int count) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < count; i++) {
            out.append(KEY_LETTERS.charAt(random.nextInt(KEY_LETTERS.length())));
        }
        return out.toString();
    }

    // ---- S3

    private Backend.Response s3(Backend.Request r) {
        String path;
        try {
            // Any bucket name is accepted, where S3 answers NoSuchBucket for one that does not
            // exist. The query string is dropped, so an upload of one part of a multipart upload
            // (PUT with partNumber and uploadId) is stored as the whole object.
            path = new URI("http://s3" + r.path).getPath().substring(1);
        } catch (URISyntaxException e) {
            path = "";
        }
        int slash = path.indexOf('/');
        // Only PUT and GET are served. HEAD, DELETE and S3's POST calls get 404 in this stub, and
        // so does a GET of a bare bucket, which S3 answers with a listing of its objects.
        if (slash <= 0 || slash == path.length() - 1 || !List.of("PUT", "GET").contains(r.method)) {
            Backend.Response response = Backend.Response.text("text/plain", "no such path: " + r.path);
            response.status = 404;
            return response;
        }
        if ("PUT".equals(r.method)) {
            S3Object object = new S3Object();
            object.bytes = chunked(r) ? unchunk(r.body) : r.body;
            object.contentType = r.header("Content-Type") == null ? "binary/octet-stream" : r.header("Content-Type");
            object.etag = "\"" + md5(object.bytes) + "\"";
            objects.put(path, object);
            Backend.Response stored = Backend.Response.text("text/plain", "");
            stored.headers.put("ETag", object.etag);
            return stored;
        }
        S3Object found = objects.get(path);
        if (found == null) {
            Backend.Response missing = Backend.Response.text("application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    + "<Error><Code>NoSuchKey</Code><Message>The specified key does not exist.</Message><Key>"
                    + path.substring(slash + 1) + "</Key></Error>");
            missing.status = 404;
            return missing;
        }
        Backend.Response response = new Backend.Response();
        response.contentType = found.contentType;
        response.body = found.bytes;
        response.headers.put("ETag", found.etag);
        return response;
    }

    private static boolean chunked(Backend.Request r) {
        String hash = r.header("x-amz-content-sha256");
        String encoding = r.header("Content-Encoding");
        return hash != null && hash.startsWith("STREAMING-") || encoding != null && encoding.contains("aws-chunked");
    }

    /** The data of an aws-chunked body: chunks "hex-size;chunk-signature=...\r\n" data "\r\n", up to the empty one. */
    private static byte[] unchunk(byte[] body) {
        byte[] out = new byte[body.length];
        int length = 0;
        for (int at = 0; at < body.length; ) {
            int end = at;
            while (end + 1 < body.length && !(body[end] == '\r' && body[end + 1] == '\n')) {
                end++;
            }
            String header = new String(body, at, end - at, StandardCharsets.US_ASCII);
            int size = Integer.parseInt(header.split(";")[0].trim(), 16);
            if (size == 0) {
                break;
            }
            System.arraycopy(body, end + 2, out, length, size);
            length += size;
            at = end + 2 + size + 2;
        }
        return Arrays.copyOf(out, length);
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
