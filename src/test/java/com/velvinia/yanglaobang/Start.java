/*
 * Resolves the app's launcher activity through the package manager, starts it and waits until its
 * view flipper has children. It then walks the window's visible view tree and collects every
 * non-empty text, does the same for the latest dialog, which must be showing, and prints both
 * under headers.
 */
package com.velvinia.yanglaobang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * The start command (README): launches the manifest's MAIN/LAUNCHER activity against the stand-in
 * server and prints what its first screen shows.
 */
public class Start extends AppTest {
    @Test
    public void launcher() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        // Exactly one MAIN/LAUNCHER activity is required; with none the get(0) below would throw,
        // and with several the choice would be arbitrary.
        assertEquals(1, found.size());
        Activity first = start(main.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name));
        // The printed screen includes the flipper's pages only once the flipper has at least one
        // child.
        until(() -> ((ViewGroup) first.findViewById(R.id.view_flipper)).getChildCount() > 0);
        StringBuilder screen = new StringBuilder("== " + first.getClass().getSimpleName() + " ==\n");
        texts(first.getWindow().getDecorView(), screen);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog answers null when no dialog was shown, so this assertion runs before the
        // dialog's window is read.
        assertTrue("agreement dialog on first start", dialog != null && dialog.isShowing());
        screen.append("== dialog ==\n");
        texts(dialog.getWindow().getDecorView(), screen);
        System.out.println(screen);
    }

    /**
     * Depth-first and in child order, so texts print top to bottom as laid out; a view that is
     * INVISIBLE or GONE skips its whole subtree.
     */
    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit fields are TextViews too, so their labels and contents are printed;
        // empty texts are skipped so no blank lines appear.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
