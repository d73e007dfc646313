// Stand-in for the ad SDK's request, as MainActivity builds it for the AdView stand-in.
package unnamed;

public class AdRequest {

    public static class AdRequestBuilder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
