package selection;

/** Answer of a "watch an ad to unlock" prompt: the user chose the ad, or closed the prompt. */
public interface RewardCallback {

    void onWatchAd();

    void onCancel();
}
