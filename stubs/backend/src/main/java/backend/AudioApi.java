/*
 * Stand-in for the audio app's server API (part of the backend stand-in, see Backend): the routes that
 * the audio app calls, each computed from the state seeded from seed.json ("audio") and the request.
 */
package backend;

final class AudioApi {
    private AudioApi() {
    }

    static void register(Backend backend) {
    }
}
