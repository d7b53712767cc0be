/*
 * Uploads local files to the S3 bucket "vshow" through a chain of static singletons built on first
 * use: a Cognito caching credentials provider, an S3 client using those credentials, and a
 * TransferUtility on that client. upload starts a transfer, attaches the caller's listener and
 * records the object key under the transfer id, so getUploadUrl can still answer after the
 * transfer record is gone. When ConfigurationTools gives an aws.host, both the Cognito and S3
 * clients talk to that host over plain http, and S3 uses path-style addressing. cancelUpload does
 * nothing until an upload has built the TransferUtility.
 */
package com.solrorel.me.tools;

import android.content.Context;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AnonymousAWSCredentials;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.cognitoidentity.AmazonCognitoIdentityClient;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class S3Utils {

    /**
     * Each of these three is built once, on first need, and then shared by every later call
     * whatever Context those calls pass.
     */
    private static CognitoCachingCredentialsProvider credentialsProvider;
    private static AmazonS3Client s3Client;
    private static TransferUtility transferUtility;
    private static String uploadTag = "newUpload";
    /** The key of each transfer id: TransferUtility drops a completed transfer once its listeners have been told. */
    private static final Map<Integer, String> uploadKeys = new HashMap<>();

    private static CognitoCachingCredentialsProvider getCredentialsProvider(Context context) {
        if (credentialsProvider == null) {
            // Only the first call creates the provider, and it keeps that call's application
            // context. Its Cognito client may point at a custom host (see getCognitoClient).
            credentialsProvider = new CognitoCachingCredentialsProvider(
                    context.getApplicationContext(), null,
                    "us-east-1:00000000-0000-0000-0000-000000000000",
                    null, null, getCognitoClient(), null);
        }
        return credentialsProvider;
    }

    /** The Cognito identity service of us-east-1, or the one at the setting aws.host (ConfigurationTools). */
    private static AmazonCognitoIdentityClient getCognitoClient() {
        // Anonymous credentials: the provider uses this client to obtain the Cognito identity and
        // credentials, so the client cannot itself depend on them.
        AmazonCognitoIdentityClient client = new AmazonCognitoIdentityClient(new AnonymousAWSCredentials(), new ClientConfiguration());
        client.setRegion(Region.getRegion(Regions.US_EAST_1));
        if (ConfigurationTools.getAwsHost() != null) {
            // Set after the region, so the custom host replaces the regional endpoint.
            client.setEndpoint("http://" + ConfigurationTools.getAwsHost());
        }
        return client;
    }

    public static AmazonS3Client getS3Client(Context context) {
        if (s3Client == null) {
            s3Client = new AmazonS3Client(getCredentialsProvider(context.getApplicationContext()));
            if (ConfigurationTools.getAwsHost() != null) {
                s3Client.setEndpoint("http://" + ConfigurationTools.getAwsHost());
                // Path style keeps the bucket in the path (host/vshow/key) rather than in the host
                // name. This matches the address that getBucketUrl builds.
                s3Client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
            }
        }
        return s3Client;
    }

    private static void initTransferUtility(Context context) {
        if (transferUtility == null) {
            transferUtility = new TransferUtility(getS3Client(context.getApplicationContext()),
                    context.getApplicationContext());
        }
    }

    /**
     * Returns the transfer id, or 0 when uploadPath is null or no file exists there; in that case
     * no transfer starts. The type picks the key prefix in buildObjectKey.
     */
    public static int upload(String uploadPath, TransferListener listener, int type, Context context) {
        if (transferUtility == null) {
            // Builds the credentials, S3 client and TransferUtility chain from this context if no
            // earlier call has.
            initTransferUtility(context);
        }
        int uploadId = 0;
        if (uploadPath != null && new File(uploadPath).exists()) {
            File file = new File(uploadPath);
            String key = buildObjectKey(uploadPath, type);
            Logger.d(uploadTag, "AmazonUtils " + uploadPath + "  KEY  " + key);
            TransferObserver observer = transferUtility.upload("vshow", key, file);
            observer.setTransferListener(listener);
            uploadId = observer.getId();
            // Recorded so that getUploadUrl can still return the key after TransferUtility has
            // forgotten this id.
            uploadKeys.put(uploadId, key);
        }
        return uploadId;
    }

    /**
     * Key is the type prefix, then the current milliseconds, then the user id, then the file's
     * extension, with no separators. Example: type 3, "/sd/a.jpg", time 1000 and user id 7 give
     * "picture10007.jpg". A type other than 1, 2 or 3 gives no prefix.
     */
    private static String buildObjectKey(String uploadPath, int type) {
        String pathPrefix = "";
        switch (type) {
            case 3:
                pathPrefix = "picture";
                break;
            case 1:
                pathPrefix = "file";
                break;
            case 2:
                pathPrefix = "music";
                break;
        }

        String name = new File(uploadPath).getName();
        // A file name without a dot gives an empty extension.
        int index = name.lastIndexOf(".");
        if (index < 0) {
            index = name.length();
        }
        String prefix = name.substring(0, index);
        String suffix = name.substring(index);

        String ret = pathPrefix + System.currentTimeMillis() + AppSettings.getInstance().getUser().getUser_id() + suffix;
        return ret;
    }

    /**
     * Returns the object key, not a full address: first from the live transfer, then from
     * uploadKeys. It returns null if neither knows the id.
     */
    public static String getUploadUrl(int uploadId, Context context) {
        if (transferUtility == null) {
            initTransferUtility(context);
        }
        String url = null;
        TransferObserver observer = transferUtility.getTransferById(uploadId);
        if (observer != null) {
            url = observer.getKey();
        } else {
            url = uploadKeys.get(uploadId);
        }
        return url;
    }

    /**
     * The address that the bucket's objects are read from, ending in "/": the given public one, or
     * with the setting aws.host, the bucket at that S3 endpoint (path style).
     */
    public static String getBucketUrl(String publicUrl) {
        return ConfigurationTools.getAwsHost() == null ? publicUrl : "http://" + ConfigurationTools.getAwsHost() + "/vshow/";
    }

    public static void cancelUpload(int uploadId) {
        // Before the first upload there is no TransferUtility and so no transfer to cancel.
        if (transferUtility != null) {
            transferUtility.cancel(uploadId);
        }
    }

}
