package app.dialog;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Gives a dialog the tag it was shown under in the activity's fragment manager; the dialogs send
 * it with their result events.
 */
public class DialogTagResolver {
    private final FragmentManager fragmentManager;

    public DialogTagResolver(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public String resolveTag(Fragment dialog) {
        return dialog.getTag();
    }

    public String getDialogTag(Fragment dialog) {
        return resolveTag(dialog);
    }

    public String resolve(Fragment dialog) {
        return resolveTag(dialog);
    }

    /** Shows the dialog under tag unless one with that tag is already shown. */
    public void show(androidx.fragment.app.DialogFragment dialog, String tag) {
        if (fragmentManager.findFragmentByTag(tag) == null && !fragmentManager.isStateSaved()) {
            dialog.show(fragmentManager, tag);
        }
    }
}
