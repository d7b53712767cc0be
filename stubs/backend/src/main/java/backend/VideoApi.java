/*
 * Stand-in for the video app's server API (part of the backend stand-in, see Backend): the routes that
 * the video app calls, each computed from the state seeded from seed.json ("video") and the request.
 */
package backend;

final class VideoApi {
    private VideoApi() {
    }

    static void register(Backend backend) {
    }
}
