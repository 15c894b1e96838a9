// Stand-in for rewards.RewardTracker, the ad instrumentation that is told when a rewarded video starts
// and completes. It records nothing.
package rewards;

public class RewardTracker {
    public static void onVideoStarted(Object provider, Object ad) {
    }

    public static void onVideoCompleted(Object provider, Object ad) {
    }
}
