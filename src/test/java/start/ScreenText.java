/*
 * Renders the current screen as indented text lines. of() walks the front activity's view tree,
 * then each dialog still showing, then adds the toasts shown since the last call. walk() goes
 * depth first and skips hidden subtrees. It labels the player view from PlayService's static
 * state, labels video covers found by cover() (which reads private fields through field()), and
 * prints texts and focused views. A list's children are flattened into one row each. toastsSeen is
 * the only state kept between calls.
 */
package start;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer2.ui.PlayerView;
import com.melsabex.play_module.PlayService;
import com.melsabex.twgtv4_special.MainActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import object.VideoLayout;

/**
 * The screen as text: the activity in front, every visible text, button and list row ("*" marks
 * the focused view, ">" the selected row), the video and what covers it, open dialogs and new toasts.
 */
public class ScreenText {
    /**
     * Index of the first toast not yet printed; of() moves it forward, so each toast is printed by
     * one call only.
     */
    int toastsSeen;

    public String of(Activity activity) {
        StringBuilder out = new StringBuilder("== " + (activity == null ? "(no activity)" : activity.getClass().getSimpleName()) + "\n");
        if (activity != null) {
            walk(activity.getWindow().getDecorView(), out, "  ");
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                out.append("-- dialog\n");
                walk(dialog.getWindow().getDecorView(), out, "  ");
            }
        }
        List<Toast> toasts = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        // With three toasts recorded and toastsSeen at 1, this prints toasts 1 and 2 and leaves
        // toastsSeen at 3.
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            out.append("-- toast: ").append(textOf(toasts.get(toastsSeen))).append("\n");
        }
        return out.toString();
    }

    static String textOf(Toast toast) {
        if (toast.getView() == null) {
            // A toast with no view of its own gets the text of the latest toast Robolectric
            // recorded.
            return ShadowToast.getTextOfLatestToast();
        }
        StringBuilder text = new StringBuilder();
        // walk() is an instance method, so a throwaway instance walks the toast's view; its lines
        // are trimmed as one string.
        new ScreenText().walk(toast.getView(), text, "");
        return text.toString().trim();
    }

    void walk(View view, StringBuilder out, String indent) {
        // A view that is not visible hides its whole subtree, so its children are not walked
        // either.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String mark = view.isFocused() ? "* " : "  ";
        // The player's own child views are not walked; one line stands for the video.
        if (view instanceof PlayerView) {
            out.append(indent).append(mark).append("[video ").append(PlayService.isPlaying("screen") > 0 ? "playing" : "not playing")
                    .append(PlayService.channelData == null ? "" : " " + PlayService.channelData.streamType + " " + PlayService.channelData.name)
                    .append("]\n");
            return;
        }
        // A cover replaces the view's own text or class label, but the walk still goes on into its
        // children.
        String cover = cover(view);
        if (cover != null) {
            out.append(indent).append(mark).append("[").append(cover).append("]\n");
        } else if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.append(indent).append(mark).append(text.toString().replace('\n', ' ')).append("\n");
            }
        } else if (view instanceof ImageView && view.isFocused()) {
            out.append(indent).append(mark).append("[image]\n");
        } else if (view.isFocused()) {
            out.append(indent).append(mark).append("[").append(view.getClass().getSimpleName()).append("]\n");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            boolean list = view instanceof AbsListView;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (list) {
                    // A list holds views only for the rows on screen, so the child index is
                    // offset: first visible position 10 and child 2 give position 12.
                    int position = ((AbsListView) view).getFirstVisiblePosition() + i;
                    boolean selected = position == ((AbsListView) view).getSelectedItemPosition();
                    StringBuilder row = new StringBuilder();
                    // Each row is walked into its own buffer without indent, then flattened into
                    // one line whose texts are joined by " | "; a visible row with no text prints
                    // as "[image]".
                    walk(child, row, "");
                    if (child.getVisibility() == View.VISIBLE) {
                        String text = row.length() > 0 ? row.toString().trim().replace("\n", " | ") : "[image]";
                        out.append(indent).append(selected ? "> " : "  ").append(text).append("\n");
                    }
                } else {
                    // Children outside lists go one space deeper per level.
                    walk(child, out, indent + " ");
                }
            }
        }
    }

    /** What covers the video where this view shows: the preview mask, the error image or the radio ad. */
    static String cover(View view) {
        if (view instanceof VideoLayout && ((VideoLayout) view).isShowMask()) {
            return "preview mask: " + ((VideoLayout) view).getAdultMask().getClass().getSimpleName();
        }
        // field() gives null when the field can't be read, so the comparison fails and no cover is
        // reported.
        if (view.getParent() instanceof VideoLayout && view == field(VideoLayout.class, view.getParent(), "radioImg")) {
            return "radio ad";
        }
        if (view.getContext() instanceof MainActivity && view == field(MainActivity.class, view.getContext(), "errorImage")) {
            return "error image: the channel does not play";
        }
        return null;
    }

    static Object field(Class<?> type, Object owner, String name) {
        try {
            // getDeclaredField looks only at the named class, not its superclasses; any reflective
            // failure gives null.
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
