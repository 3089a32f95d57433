/*
 * Launches RewardedAdActivity from a caller-supplied intent and reads back whether a reward was
 * earned.
 */
package ads.rewarded

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import org.draranor.cross_promo.activity.RewardedAdActivity

class RewardedAdContract : ActivityResultContract<Intent, Boolean>() {
    /**
     * True only for RESULT_OK with a KEY_EXTRA_DATA bundle whose KEY_IS_REWARDED is true; a cancel
     * or a missing intent or bundle gives false.
     */
    override fun parseResult(resultCode: Int, intent: Intent?): Boolean {
        var result = false
        val bundle = intent?.getBundleExtra("KEY_EXTRA_DATA")
        if (resultCode == Activity.RESULT_OK && bundle != null) {
            result = bundle.getBoolean("KEY_IS_REWARDED", false)
        }
        return result
    }

    /**
     * Copies the input intent, then targets RewardedAdActivity.
     */
    override fun createIntent(context: Context, input: Intent) =
        Intent(input).setClass(context, RewardedAdActivity::class.java)
}
