package base;

import android.app.Dialog;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import androidx.fragment.app.DialogFragment;

import com.draranor.audio_video_manager.dialog.common.DialogEnterAnimation;
import com.draranor.audio_video_manager.dialog.common.DialogExitAnimation;

/**
 * Common base of the app's dialog fragments (the merger's dialogs, the format dialog and the
 * ad-loading error dialog). Each subclass builds its own dialog in onCreateDialog.
 */
public class BaseDialog extends DialogFragment {
    private DialogEnterAnimation enterAnimation;
    private DialogExitAnimation exitAnimation;

    public void setEnterAnimation(DialogEnterAnimation enterAnimation) {
        this.enterAnimation = enterAnimation;
    }

    public void setExitAnimation(DialogExitAnimation exitAnimation) {
        this.exitAnimation = exitAnimation;
    }

    /** Slides the dialog's window in, as setEnterAnimation asked. */
    @Override
    public void onStart() {
        super.onStart();
        View content = getContentView();
        if (enterAnimation == null || content == null) {
            return;
        }
        switch (enterAnimation) {
            case SLIDE_IN_FROM_RIGHT:
                content.startAnimation(slide(1f, 0f, 0f, 0f));
                break;
            case SLIDE_IN_AND_BOUNCE_FROM_TOP:
                content.startAnimation(slide(0f, 0f, -1f, 0f));
                break;
            case SLIDE_UP_FROM_BOTTOM:
                content.startAnimation(slide(0f, 0f, 1f, 0f));
                break;
        }
    }

    /** Slides the dialog's window out, as setExitAnimation asked, and then closes it. */
    @Override
    public void dismiss() {
        View content = getContentView();
        if (exitAnimation == null || content == null) {
            super.dismiss();
            return;
        }
        Animation animation = exitAnimation == DialogExitAnimation.SLIDE_OUT_FROM_LEFT
                ? slide(0f, -1f, 0f, 0f) : slide(0f, 0f, 0f, 1f);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a) {
            }

            @Override
            public void onAnimationEnd(Animation a) {
                if (isAdded()) {
                    BaseDialog.super.dismiss();
                }
            }

            @Override
            public void onAnimationRepeat(Animation a) {
            }
        });
        content.startAnimation(animation);
    }

    /**
     * The dialog's content: a view animation runs only on a view whose parent draws it, which the
     * window's decor view, a root, does not have.
     */
    private View getContentView() {
        Dialog dialog = getDialog();
        return dialog == null ? null : dialog.findViewById(android.R.id.content);
    }

    private static Animation slide(float fromX, float toX, float fromY, float toY) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromX, Animation.RELATIVE_TO_PARENT, toX,
                Animation.RELATIVE_TO_PARENT, fromY, Animation.RELATIVE_TO_PARENT, toY);
        animation.setDuration(250);
        return animation;
    }
}
